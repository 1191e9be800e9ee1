/*
 * Opens SettingsActivity from the Intent that MainActivity.SettingsOpen() starts for result code
 * 4712, and checks that the preference screen has exactly the keys the app reads. It also checks
 * how the edit dialogs behave, that a value saved through a dialog ends up in the prefs
 * TestHost.licensed returns, and that the array prefs helpers round-trip. dialog() and edit()
 * reach the entries through the fragment manager, the same way a user tapping them would.
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The settings screen, as MainActivity.SettingsOpen() opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The preference library shows an entry's edit dialog as a DialogFragment under this tag; null
     * means no dialog is open.
     */
    private static AlertDialog dialog(SettingsActivity screen) {
        DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return shown == null ? null : (AlertDialog) shown.getDialog();
    }

    /** Taps the entry and gives its edit dialog's field, as the user sees it. */
    private static EditText edit(SettingsActivity screen, PreferenceFragmentCompat fragment, String key) {
        // Any open dialog is cancelled first, so dialog(screen) afterwards finds the one this tap
        // opens and not an earlier one.
        if (dialog(screen) != null) {
            dialog(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Preference pref = fragment.findPreference(key);
        pref.performClick();
        // Idling lets the dialog fragment's transaction commit, so the dialog exists before its
        // field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog(screen).findViewById(android.R.id.edit);
    }

    @Test
    public void settingsScreenEditsWhatTheAppReads() {
        android.content.SharedPreferences prefs = TestHost.licensed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the activities started during setup, so the next started activity is the one
        // SettingsOpen() launches.
        shadowOf(main).clearNextStartedActivities();
        main.SettingsOpen();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4712, started.requestCode);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
        ActionBar bar = screen.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Thirteen named keys plus grvorl1_name to grvorl10_name make 23 entries; the count check
        // fails on any extra entry as well as a missing one.
        List<String> keys = new ArrayList<>(List.of("jaeger_name", "mail1", "mail2", "mail3", "mailhost", "mailusername",
                "mailpasswort", "ftp_adresse", "ftp_port", "ftp_user", "ftp_passwort", "ftp_wild_file", "hegemeister_name"));
        for (int i = 1; i <= 10; i++) {
            keys.add("grvorl" + i + "_name");
        }
        assertEquals(keys.size(), fragment.getPreferenceScreen().getPreferenceCount());
        for (String key : keys) {
            assertNotNull(key, fragment.findPreference(key));
        }

        // The hunter's name is set by the licence step, so its field is shown but cannot be edited
        // here.
        assertFalse(edit(screen, fragment, "jaeger_name").isEnabled());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit(screen, fragment, "ftp_passwort").getInputType());
        EditText passwort = edit(screen, fragment, "mailpasswort");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, passwort.getInputType());
        passwort.setText("geheim");
        // Only the positive button persists the typed text; the check reads it back from the
        // shared prefs.
        dialog(screen).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("geheim", prefs.getString("mailpasswort", ""));

        screen.finish();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void arrayPrefsReadBackWhatWasStored() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // Storing a shorter list over a longer one must leave no third element behind.
        SettingsActivity.setArrayPrefs("orte", new ArrayList<>(List.of("musterdorf", "nebenan", "weiter")), c);
        SettingsActivity.setArrayPrefs("orte", new ArrayList<>(List.of("musterdorf", "nebenan")), c);
        assertEquals(List.of("musterdorf", "nebenan"), SettingsActivity.getArrayPrefs("orte", c));
        // A key never stored reads back as an empty list, not null.
        assertEquals(List.of(), SettingsActivity.getArrayPrefs("nichts", c));
    }
}
