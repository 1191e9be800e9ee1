/*
 * Drives MainActivity's settings dialog under Robolectric. open() taps the hunter's name view
 * until the dialog exists and returns it. The single test then presses the dialog's test-mail,
 * test-SMS, settings and end buttons in turn. After each press it checks what that button leaves
 * behind: the status text, the SMS handed to SmsManager, the activity started for a result, and
 * the closed dialog.
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings dialog, opened by seven taps on the hunter's name. */
@RunWith(RobolectricTestRunner.class)
public class EinstellungenTest {

    /**
     * After the sixth tap, the toast ends in 1 and main.einstellungen is still null. The seventh
     * tap brings the toast to 0 and creates the dialog object that is returned.
     */
    static Einstellungen open(MainActivity main) {
        TextView hunter = main.findViewById(R.id.textView_jaeger);
        for (int tap = 1; tap <= 6; tap++) {
            hunter.performClick();
        }
        assertEquals("Enter in settings 1", ShadowToast.getTextOfLatestToast());
        assertNull(main.einstellungen);
        hunter.performClick();
        assertEquals("Enter in settings 0", ShadowToast.getTextOfLatestToast());
        return main.einstellungen;
    }

    @Test
    public void sevenTapsOpenTheDialogWithTestSmsSettingsAndEnde() {
        // The three mail slots hold two numbers with an empty middle slot. The SMS check below
        // expects only the two filled slots, joined by a semicolon.
        TestHost.licensed().edit().putString("mail1", "+4917612345678").putString("mail2", "")
                .putString("mail3", "+4915112345678").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Einstellungen dialog = open(main);
        assertTrue(dialog.alertDialog.isShowing());
        assertEquals("musterdorf", dialog.btortschaft.getText().toString());

        dialog.bttestemail.performClick();
        assertEquals("Es gibt keinen Maileintrag !", dialog.tvAnzeige.getText().toString());

        dialog.bttestesms.performClick();
        assertEquals("SMS an +4917612345678;+4915112345678 gesendet!", dialog.tvAnzeige.getText().toString());
        // The parts are joined because the shadow records the text as a multipart message. The
        // expected text carries the place in upper case and the version.
        assertEquals("TEST-SMS aus MUSTERDORF  Version 3.05", String.join("",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));

        // Clearing first makes the next started activity the one this button launches, not
        // something started during setup.
        shadowOf(main).clearNextStartedActivities();
        dialog.bteinstellungen.performClick();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        dialog.btende.performClick();
        // Lets the dismissal queued on the main looper run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.alertDialog.isShowing());
    }
}
