/*
 * Opens MeldenActivity the way MainActivity's report button does and fills it in as a user would.
 * The tests check the values the form leaves in MainActivity's static fields and the Pruefung
 * activity it starts. openForm() and fill() are static and are reused by PruefungTest. Each
 * spinner selection is followed by idling the main looper, because the selection callbacks, and
 * any dialog they open, arrive through it.
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The report form, as MainActivity's "ABSCHUSS MELDEN" starts it. */
@RunWith(RobolectricTestRunner.class)
public class MeldenTest {

    /**
     * The licence and connection are needed for the report button to be enabled. Started
     * activities are cleared first, so the intent taken next is the form's, and the form is then
     * built from that intent.
     */
    static MeldenActivity openForm() {
        TestHost.licensed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.network(NetworkInfo.State.CONNECTED);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.button_abschuss).performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MeldenActivity.class, form).setup().get();
    }

    /** Fills the form as the hunter does and presses "Weiter"; gives what it started, or null. */
    static Intent fill(MeldenActivity form, int abschussart, int wildart, boolean mann, String alter, String gewicht, String name) {
        ((Spinner) form.findViewById(R.id.spabschuss)).setSelection(abschussart);
        ((Spinner) form.findViewById(R.id.spwildart)).setSelection(wildart);
        // Lets the spinners' selection callbacks run before the rest of the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the checkbox for the chosen sex is clicked.
        form.findViewById(mann ? R.id.cb_Mann : R.id.cb_Weib).performClick();
        ((EditText) form.findViewById(R.id.ed_alter)).setText(alter);
        ((EditText) form.findViewById(R.id.ed_gewicht)).setText(gewicht);
        ((EditText) form.findViewById(R.id.edname)).setText(name);
        // Because getNextStartedActivity also consumes the intent, each call of fill sees only
        // what its own Weiter press started.
        form.findViewById(R.id.bt_weiter).performClick();
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void formTakesTheReportAndOpensPruefung() {
        MeldenActivity form = openForm();
        // Two-digit day, month and year joined by hyphens, matching the text the date button is
        // expected to show.
        String today = new SimpleDateFormat("dd-MM-yy").format(new Date());
        form.findViewById(R.id.btdatum).performClick();
        // Confirming the date dialog without changing it leaves today's date on the button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btok).performClick();
        assertEquals(today, ((TextView) form.findViewById(R.id.btdatum)).getText().toString());

        ((Spinner) form.findViewById(R.id.spabschuss)).setSelection(3);
        // Index 3 opens a further dialog. Its sixth radio button sets Abschussart as soon as OK is
        // pressed, before Weiter.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog totart = ShadowDialog.getLatestDialog();
        totart.findViewById(R.id.radioButton6).performClick();
        totart.findViewById(R.id.btauswahlok).performClick();
        assertFalse(totart.isShowing());
        assertEquals("Räude", MainActivity.Abschussart);

        ((Spinner) form.findViewById(R.id.spwildart)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.cb_Weib).performClick();
        ((EditText) form.findViewById(R.id.ed_alter)).setText("1");
        ((EditText) form.findViewById(R.id.ed_gewicht)).setText("60");
        form.findViewById(R.id.bt_weiter).performClick();

        Intent pruefung = shadowOf(form).getNextStartedActivity();
        assertEquals(Pruefung.class.getName(), pruefung.getComponent().getClassName());
        assertEquals("Räude", MainActivity.Abschussart);
        // Spinner index 1 is expected to map to the code RO and the name Rotwild.
        assertEquals("RO", MainActivity.Wildart);
        assertEquals("Rotwild", MainActivity.Wildart_name);
        assertEquals("W", MainActivity.Wildsex);
        assertEquals(1, MainActivity.Alter);
        assertEquals(60, MainActivity.Gewicht);
        // The name field is never touched here, so the shooter and card number come from the
        // licence.
        assertEquals("Max Mustermann", MainActivity.Schueze);
        assertEquals("4711-0815", MainActivity.Kartennummer);
        assertEquals(today, MainActivity.Abschussdatum);
    }

    @Test
    public void outOfRangeInputGivesItsToastAndStaysOnTheForm() {
        MeldenActivity form = openForm();
        // Age must be 0 to 99 and weight 1 to 300: 100, -1, 0 kg and 301 kg are each refused with
        // their toast. " Max Must " and "Max Muster" are both ten characters long, so refusing the
        // first shows the surrounding spaces do not count. Eight characters fail and ten pass.
        assertNull(fill(form, 0, 0, true, "100", "20", "Max Mustermann"));
        assertEquals("Alter von 0 bis 99 !", ShadowToast.getTextOfLatestToast());
        assertNull(fill(form, 0, 0, true, "-1", "20", "Max Mustermann"));
        assertEquals("Alter von 0 bis 99 !", ShadowToast.getTextOfLatestToast());
        assertNull(fill(form, 0, 0, true, "3", "0", "Max Mustermann"));
        assertEquals("Gewicht von 1 bis 300 !", ShadowToast.getTextOfLatestToast());
        assertNull(fill(form, 0, 0, true, "3", "301", "Max Mustermann"));
        assertEquals("Gewicht von 1 bis 300 !", ShadowToast.getTextOfLatestToast());
        assertNull(fill(form, 0, 0, true, "3", "20", " Max Must "));
        assertEquals("Name des Schützen ist zu kurz! !", ShadowToast.getTextOfLatestToast());
        // Both limits are inclusive: age 0 and weight 300 are accepted, and the male checkbox sets
        // the sex to M.
        Intent ok = fill(form, 0, 0, true, "0", "300", "Max Muster");
        assertEquals(Pruefung.class.getName(), ok.getComponent().getClassName());
        assertEquals("M", MainActivity.Wildsex);
    }

    @Test
    public void longPressOnEndeDeletesTheBackupFile() throws Exception {
        MeldenActivity form = openForm();
        // The backup is named after the card number with a .csv ending, in the app's files
        // directory.
        File backup = new File(form.getFilesDir(), "4711-0815.csv");
        assertTrue(backup.createNewFile());

        // The long press asks for confirmation. The file is deleted only after the positive
        // button, and the looper is idled so that deletion has run.
        form.findViewById(R.id.btende).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backup.exists());
        assertEquals(" " + backup + " gelöscht!\n", ((TextView) form.findViewById(R.id.tvergebnis)).getText().toString());
    }
}
