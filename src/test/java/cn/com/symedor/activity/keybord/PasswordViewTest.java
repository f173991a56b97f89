/*
 * Drives the PasswordView keypad on a bare activity. Digit keys put mask dots in the field, delete
 * removes the last one, and input stops at twelve digits while getPsw returns the plain digits.
 * The abc key shows the activity's letter keyboard, and pressing confim must make the listener's
 * onCancelPay run.
 */
package cn.com.symedor.activity.keybord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import cn.com.symedor.R;

@RunWith(RobolectricTestRunner.class)
public class PasswordViewTest {

    @Test
    public void typesMaskedDigitsDeletesAndConfirms() {
        // A plain Activity is enough, because the layout set next supplies the keyboard_view that
        // the abc key shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.bindingequipment); // a screen with the letter keyboard
        EditText field = new EditText(activity);
        // A one-element array lets the anonymous listener set a flag that the test reads
        // afterwards.
        final boolean[] confirmed = { false };
        PasswordView pad = PasswordView.getInstance(activity, new PasswordView.OnPayListener() {
            @Override
            public void onSurePay(String password) {
            }

            @Override
            public void onCancelPay() {
                confirmed[0] = true;
            }
        }, field);
        View keys = pad.getView();
        for (int id : new int[] { R.id.keyboard_one, R.id.keyboard_two, R.id.keyboard_three, R.id.keyboard_zero }) {
            keys.findViewById(id).performClick();
        }
        // Four presses give four mask dots; the field never holds the digits themselves.
        assertEquals("●●●●", field.getText().toString());
        keys.findViewById(R.id.keyboard_del).performClick();
        assertEquals("●●●", field.getText().toString());
        // After the delete, three digits remain (123). Twelve presses of nine would make fifteen,
        // so nine are accepted and three are ignored.
        for (int i = 0; i < 12; i++) {
            keys.findViewById(R.id.keyboard_nine).performClick();
        }
        assertEquals("at most twelve digits", 12, field.getText().length());
        // The plain digits are 123 followed by nine nines, twelve characters in total.
        assertEquals("123999999999", pad.getPsw());
        keys.findViewById(R.id.keyboard_abc).performClick();
        // keyboard_view belongs to the activity's layout, not to the pad's view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_view).getVisibility());
        keys.findViewById(R.id.confim).performClick();
        assertTrue(confirmed[0]);
    }
}
