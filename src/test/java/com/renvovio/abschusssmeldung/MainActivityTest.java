package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startSeedsFtpPrefsAsksPermissionsAndShowsNoLicence() {
        SharedPreferences prefs = TestHost.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Abschussmeldung 3.05", main.getTitle().toString());
        assertEquals("localhost", prefs.getString("ftp_adresse", ""));
        assertEquals("2121", prefs.getString("ftp_port", ""));
        assertEquals("jaeger", prefs.getString("ftp_user", ""));
        assertEquals("waidmannsheil", prefs.getString("ftp_passwort", ""));
        assertEquals("wildkateg.csv", prefs.getString("ftp_wild_file", ""));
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

        TestHost.network(NetworkInfo.State.CONNECTED);
        assertEquals("Max Mustermann", ((TextView) main.findViewById(R.id.textView_jaeger)).getText().toString());
        assertEquals("4711-0815\nWIFI CONNECTED", status.getText().toString());
        assertEquals("ABSCHUSS MELDEN", report.getText().toString());
        assertTrue(report.isEnabled());

        TestHost.network(NetworkInfo.State.CONNECTING);
        assertEquals(" z.Z. Kein NETZ !", report.getText().toString());
        assertFalse(report.isEnabled());
    }

    @Test
    public void withoutLicenceTheReportButtonStaysDisabledOnNetwork() {
        TestHost.reset().edit().putString("kartennummer", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TestHost.network(NetworkInfo.State.CONNECTED);
        assertFalse(main.findViewById(R.id.button_abschuss).isEnabled());
        assertEquals("---\nWIFI CONNECTED", ((Button) main.findViewById(R.id.button_status)).getText().toString());
    }
}
