/*
 * Extends an AppCompat EditText so its text cannot be selected. It also wraps the keyboard's input
 * connection so that a one-character backspace reaches the view as DEL key presses, while every
 * other deletion passes through unchanged.
 */
package com.drataza.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class GIEditText extends AppCompatEditText {

	public GIEditText(Context context) {
		super(context);
		try {
			init();
		} catch (Exception e) {}
	}

	public GIEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			init();
		} catch (Exception e) {
		}
	}

	public GIEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			init();
		} catch (Exception e) {
		}
	}

	/**
	 * Every constructor calls this after super, and any exception is swallowed, so the view is
	 * still created.
	 */
	private void init() {
		setTextIsSelectable(false);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Passing mutable as true lets the wrapper's target be replaced later through setTarget.
		return new GIInputConnection(super.onCreateInputConnection(outAttrs), true);
	}

	private class GIInputConnection extends InputConnectionWrapper {

		GIInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			// a single backspace arrives as deleteSurroundingText(1, 0); send it as DEL key events
			if (beforeLength == 1 && afterLength == 0) {
				// Returns true only if both events are accepted. Because && short-circuits, the
				// key-up is not sent when the key-down fails.
				return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
						sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
			}

			// Any other length, such as a selection or a multi-character delete, goes to the
			// wrapped connection as is.
			return super.deleteSurroundingText(beforeLength, afterLength);
		}
	}

}
