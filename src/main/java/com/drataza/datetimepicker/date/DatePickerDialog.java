/*
 * Wraps a platform DatePicker in an AlertDialog fragment. Date and range values set before the
 * dialog exists are kept in fields and applied in onCreateDialog. Values set later go straight to
 * the live picker, which onDestroyView drops. OK reads the picker and calls the listener, and
 * cancel closes without calling it.
 */
package com.drataza.datetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import com.drataza.esbpools.R;

/**
 * A date picker dialog. The date and range may be set before or after show(); OK hands the picked
 * date to the listener.
 */
public class DatePickerDialog extends DialogFragment {

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private OnDateSetListener mListener;
	private int mYear, mMonth, mDay;
	/**
	 * -1 means no range has been set.
	 */
	private long mMinDate = -1, mMaxDate = -1;
	private boolean mVibrate;
	/**
	 * Non-null only between onCreateDialog and onDestroyView.
	 */
	private DatePicker mPicker;

	/**
	 * The month is zero-based, as DatePicker expects.
	 */
	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day, boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.mListener = listener;
		dialog.mYear = year;
		dialog.mMonth = month;
		dialog.mDay = day;
		dialog.mVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate) {
		mVibrate = vibrate;
	}

	/**
	 * The picker stays between the two instants; the years follow from them.
	 */
	public void setDateRange(long minMillis, long maxMillis, int minYear, int maxYear) {
		mMinDate = minMillis;
		mMaxDate = maxMillis;
		applyRange();
	}

	public void onsetInitDate(int year, int month, int day) {
		mYear = year;
		mMonth = month;
		mDay = day;
		if (mPicker != null) {
			mPicker.updateDate(year, month, day);
		}
	}

	private void applyRange() {
		// Does nothing until both a range and a picker exist. Because onCreateDialog calls it too,
		// the range can be set in either order.
		if (mPicker != null && mMinDate != -1) {
			mPicker.setMaxDate(mMaxDate);
			mPicker.setMinDate(mMinDate);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mPicker = new DatePicker(getActivity());
		applyRange();
		mPicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (mVibrate) {
					// A haptic tick on each change, only when vibrate is on.
					view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
			}
		});
		return new AlertDialog.Builder(getActivity())
				.setView(mPicker)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Needs a listener from newInstance, since mListener is not checked for
						// null.
						mListener.onDateSet(DatePickerDialog.this, mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth());
					}
				})
				.setNegativeButton(getString(R.string.cancel), null)
				.create();
	}

	@Override
	public void onDestroyView() {
		mPicker = null;
		super.onDestroyView();
	}
}
