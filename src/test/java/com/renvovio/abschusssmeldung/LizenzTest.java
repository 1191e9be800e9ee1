/*
 * Builds MainActivity under Robolectric and inspects the licence dialog it leaves in the static
 * MainActivity.lizenz. Each test controls network state and the FTP server through TestHost. Text
 * goes into the dialog's place and card fields through TestHost.enter. Each step is judged by the
 * dialog's status text and by the background colours of the place and card labels, read through
 * colour().
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The licence dialog, as MainActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class LizenzTest {

    /**
     * Restarts the server after every test, so a test that stopped it does not leave the following
     * tests without one.
     */
    @After
    public void ftpUp() throws Exception {
        TestHost.startFtp();
    }

    /**
     * Throws ClassCastException if the view's background is not a plain ColorDrawable.
     */
    private static int colour(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void withoutNetworkTheDialogReportsNoInternet() {
        // Fresh preferences and no connection: the dialog is expected to exist but not be showing,
        // with the toast naming the missing internet.
        TestHost.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Kein Internet !", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.lizenz.alertDialog.isShowing());
    }

    @Test
    public void placeIsFoundInAnyCaseButEveryCardIsRefused() throws Exception {
        TestHost.startFtp();
        android.content.SharedPreferences prefs = TestHost.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The connection is reported only after setup, and the assertions that follow expect the
        // dialog to be showing and to have already failed the place lookup.
        TestHost.network(NetworkInfo.State.CONNECTED);
        Lizenz dialog = MainActivity.lizenz;
        assertTrue(dialog.alertDialog.isShowing());
        assertEquals("Ort nicht gefunden!\n", dialog.anztext.getText().toString());
        assertEquals(Color.RED, colour(dialog.tv_ort));

        // An unknown place keeps the not-found text. The stored place is in lower case, so finding
        // MUSTERDORF shows the match ignores case.
        TestHost.enter(dialog.ed_ort, "Nirgendwo");
        assertEquals("Ort nicht gefunden!\n", dialog.anztext.getText().toString());
        TestHost.enter(dialog.ed_ort, "MUSTERDORF");
        assertTrue(dialog.anztext.getText().toString().endsWith("Ort gefunden.\n"));
        assertEquals(Color.GREEN, colour(dialog.tv_ort));

        // The sample card is refused. The label turns red and the cancel button is relabelled.
        TestHost.enter(dialog.ed_kartennummer, "4711-0815");
        assertTrue(dialog.anztext.getText().toString().endsWith("Keine Lizenz gefunden!\n"));
        assertEquals(Color.RED, colour(dialog.tv_kartennr));
        assertEquals("Abbrechen!", dialog.cancel_Button.getText().toString());

        // Cancelling closes the dialog, and the empty kartennummer preference afterwards shows
        // nothing was saved.
        dialog.cancel_Button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.alertDialog.isShowing());
        assertEquals("Lizenz Speichern ?", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("kartennummer", ""));
    }

    @Test
    public void longPressOnStatusChecksTheStoredLicenceAgain() throws Exception {
        TestHost.startFtp();
        TestHost.licensed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.network(NetworkInfo.State.CONNECTED);
        // With a stored licence, start-up opens no dialog and the static field stays null.
        assertEquals(null, MainActivity.lizenz);

        // The long press opens the dialog again for the stored licence. The place is found, but
        // the card is refused by the test server.
        main.findViewById(R.id.button_status).performLongClick();
        Lizenz dialog = MainActivity.lizenz;
        assertTrue(dialog.alertDialog.isShowing());
        assertEquals("Ort gefunden.\n", dialog.anztext.getText().toString());
        assertEquals("Keine Lizenz gefunden!", dialog.tv_name.getText().toString());
        assertEquals(Color.RED, colour(dialog.tv_kartennr));
    }

    @Test
    public void aServerThatIsNotRunningGivesTheErrorLine() {
        // The server is stopped before start-up, so the lookup fails and its status line is
        // expected to begin with ERROR. The @After method restarts the server.
        TestHost.stopFtp();
        TestHost.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.network(NetworkInfo.State.CONNECTED);
        assertTrue(MainActivity.lizenz.anztext.getText().toString().startsWith("ERROR "));
    }
}
