/*
 * Exercises MainActivity's start-up, network handling, tear-down and category-file import under
 * Robolectric. Preferences come from TestHost.reset() or TestHost.licensed(), and network changes
 * are fed in with TestHost.network. Each test reads back the title, button texts and background
 * colours, stored preferences, requested permissions or registered receivers. The nested Documents
 * provider and choose() answer the activity's chooser request the way the system picker does. They
 * supply a content URI whose type comes from its ending and whose bytes are registered on the
 * shadow content resolver.
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSeedsFtpPrefsAsksPermissionsAndShowsNoLicence() {
        // Starts from reset preferences. After setup, the FTP settings are expected to have been
        // written into them.
        SharedPreferences prefs = TestHost.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Abschussmeldung 3.05", main.getTitle().toString());
        assertEquals("localhost", prefs.getString("ftp_adresse", ""));
        assertEquals("2121", prefs.getString("ftp_port", ""));
        assertEquals("jaeger", prefs.getString("ftp_user", ""));
        assertEquals("waidmannsheil", prefs.getString("ftp_passwort", ""));
        assertEquals("wildkateg.csv", prefs.getString("ftp_wild_file", ""));
        // assertArrayEquals compares in order, so SMS must be requested before phone state.
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals("keine Lizenz !", ((TextView) main.findViewById(R.id.textView_jaeger)).getText().toString());
        Button status = main.findViewById(R.id.button_status);
        assertEquals(Color.RED, ((ColorDrawable) status.getBackground()).getColor());
    }

    @Test
    public void networkBroadcastEnablesReportingOnlyWhenConnectedWithLicence() {
        TestHost.licensed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button report = main.findViewById(R.id.button_abschuss);
        Button status = main.findViewById(R.id.button_status);

        // On a connection, the status button shows the card number over the network type and
        // state, and reporting is enabled.
        TestHost.network(NetworkInfo.State.CONNECTED);
        assertEquals("Max Mustermann", ((TextView) main.findViewById(R.id.textView_jaeger)).getText().toString());
        assertEquals("4711-0815\nWIFI CONNECTED", status.getText().toString());
        assertEquals("ABSCHUSS MELDEN", report.getText().toString());
        assertTrue(report.isEnabled());

        // CONNECTING counts as no network: the report button changes its text and is disabled.
        TestHost.network(NetworkInfo.State.CONNECTING);
        assertEquals(" z.Z. Kein NETZ !", report.getText().toString());
        assertFalse(report.isEnabled());

        // Connecting again and then passing null shows the no-network text beside the card number,
        // with reporting disabled.
        TestHost.network(NetworkInfo.State.CONNECTED);
        TestHost.network(null);
        assertEquals("4711-0815\nKein Netz !", status.getText().toString());
        assertFalse(report.isEnabled());
    }

    @Test
    public void closingTheAppReleasesItsReceivers() {
        TestHost.licensed();
        // Runs the whole lifecycle to destroy. Then none of the connectivity, SENT or DELIVERED
        // actions may still find a receiver on the application.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        for (String action : new String[]{ConnectivityManager.CONNECTIVITY_ACTION, MainActivity.SENT, MainActivity.DELIVERED}) {
            assertFalse(action, shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action)));
        }
    }

    /** A document provider that names each file's type by its ending, as the system's does. */
    public static class Documents extends ContentProvider {
        /**
         * The type is chosen by the path's ending: kateg.csv and anders.csv give
         * text/comma-separated-values, while kateg.txt gives text/plain.
         */
        @Override public String getType(Uri uri) {
            return uri.getPath().endsWith(".csv") ? "text/comma-separated-values" : "text/plain";
        }
        /**
         * Returning true lets Robolectric register the provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void choose(MainActivity main, String name, String content) {
        // The authority must match the one the provider is registered under in the test below.
        Uri file = Uri.parse("content://documents/" + name);
        // Registers the bytes that the activity will get when it opens this URI through its
        // content resolver. The string is encoded with the platform default charset.
        shadowOf(main.getContentResolver()).registerInputStream(file, new ByteArrayInputStream(content.getBytes()));
        // getNextStartedActivityForResult consumes the pending request, so each call of choose
        // needs a fresh long press to start the chooser first. The result is delivered as
        // RESULT_OK with the URI as data.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    @Test
    public void longPressOnLogoImportsTheCategoryFileFromTheChooser() {
        SharedPreferences prefs = TestHost.licensed();
        // The provider is registered before the activity is built, so that getType answers for the
        // documents authority.
        Robolectric.setupContentProvider(Documents.class, "documents");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button report = main.findViewById(R.id.button_abschuss);

        main.findViewById(R.id.textView).performLongClick();
        // peek leaves the request in place, so choose can still consume it.
        Intent chooser = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        assertEquals(4711, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        // A CSV whose first line starts with the expected header is stored byte for byte, and the
        // report button takes the colour asserted below.
        choose(main, "kateg.csv", "Nr,Wild-Art,Geschlecht\n1,RE,M\n");
        assertEquals("File gelesen ! OK.", ShadowToast.getTextOfLatestToast());
        assertEquals("Nr,Wild-Art,Geschlecht\n1,RE,M\n", prefs.getString("Wildkateg", ""));
        assertEquals(0xFF308801, ((ColorDrawable) report.getBackground()).getColor());

        main.findViewById(R.id.textView).performLongClick();
        // A CSV without that header is rejected. The default "x" in the read-back proves Wildkateg
        // was written as empty rather than left unset, and the button turns yellow.
        choose(main, "anders.csv", "a,b,c\n");
        assertEquals("File ERROR.", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("Wildkateg", "x"));
        assertEquals(Color.YELLOW, ((ColorDrawable) report.getBackground()).getColor());

        // Seeds a previous table to show what a rejected non-CSV file does to it.
        prefs.edit().putString("Wildkateg", "vorher").commit();
        main.findViewById(R.id.textView).performLongClick();
        // The content has the header, but the URI ends in .txt and so has type text/plain. This
        // file is also rejected, yet the previous value survives, unlike the CSV case above, which
        // cleared it.
        choose(main, "kateg.txt", "Nr,Wild-Art\n");
        assertEquals("File ERROR.", ShadowToast.getTextOfLatestToast());
        assertEquals("vorher", prefs.getString("Wildkateg", ""));
    }

    @Test
    public void withoutLicenceTheReportButtonStaysDisabledOnNetwork() {
        // An empty card number means no licence, even with a connection.
        TestHost.reset().edit().putString("kartennummer", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TestHost.network(NetworkInfo.State.CONNECTED);
        assertFalse(main.findViewById(R.id.button_abschuss).isEnabled());
        // The status button shows three dashes where the card number would be.
        assertEquals("---\nWIFI CONNECTED", ((Button) main.findViewById(R.id.button_status)).getText().toString());
    }
}
