/*
 * Walks the password-change screen from a registered terminal. A user id that does not match
 * TERMINAL_ID is refused, and the matching id opens the reset panel with the old password filled
 * from the "pwd" extra. New and confirm passwords that differ are refused. A matching pair is
 * saved and closes the screen, and a later 1001 request with the new password is checked.
 */
package com.drataza.esbpools;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PasswordActivityTest extends AppTest {

    @Test
    public void checksTheUserIdThenChangesThePassword() throws Exception {
        register();
        // The screen compares the typed user id with TERMINAL_ID, so "0" plus id fails while the
        // bare id passes.
        ware.TERMINAL_ID = id;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("pwd", PASSWORD);
        PasswordActivity screen = Robolectric.buildActivity(PasswordActivity.class, start).setup().get();
        ((EditText) screen.findViewById(R.id.input_userid)).setText("0" + id);
        assertEquals(screen.getString(R.string.login_valuser), dialogAfter(click(screen, R.id.ok_btn)));

        ((EditText) screen.findViewById(R.id.input_userid)).setText(id);
        screen.findViewById(R.id.ok_btn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pwd_reset).getVisibility());
        assertEquals(PASSWORD, ((TextView) screen.findViewById(R.id.editText1)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText2)).setText("xyz789");
        ((EditText) screen.findViewById(R.id.editText3)).setText("xyz780");
        // "xyz789" against "xyz780" differ only in the last character, which is enough for the
        // mismatch message.
        assertEquals(screen.getString(R.string.pass_val3), dialogAfter(click(screen, R.id.ok_btn)));

        ((EditText) screen.findViewById(R.id.editText3)).setText("xyz789");
        assertEquals("Your password was changed", dialogAfter(click(screen, R.id.ok_btn)));
        pressOk();
        assertTrue(screen.isFinishing());
        // A 1001 request carrying the new password gets a reply starting "0~". In
        // RegisterActivityTest an unregistered number gets "1~" from the same request, so this
        // shows the server took the change.
        assertTrue(server.answer("1001 " + id + "~70~xyz789~1.0~Android,x~0").startsWith("0~"));
    }
}
