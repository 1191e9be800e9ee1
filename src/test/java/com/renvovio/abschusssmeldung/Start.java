/*
 * Walks through a first start rather than asserting anything: starts FTP, builds MainActivity,
 * brings up WIFI, types the place and card number into the licence dialog and presses its button.
 * After each step show() prints the title, the hunter's name, the status and report buttons, the
 * licence dialog's fields while it is showing, and any toasts not printed before. The output is
 * the screen as text, one block per step.
 */
package com.renvovio.abschusssmeldung;

import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app the way its host does (mvn -q test -Dtest=Start) and prints what the
 * screen shows. The FTP server serves stubs/ftp; the network comes up after the first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private MainActivity main;
    /**
     * Number of toasts already printed, so each show() prints only the ones that came since the
     * last call.
     */
    private int toasts;

    @Test
    public void start() throws Exception {
        TestHost.startFtp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show("Start, no network yet");
        // The network comes up only after the first screen has been printed without it.
        TestHost.network(NetworkInfo.State.CONNECTED);
        show("Network connected");
        TestHost.enter(MainActivity.lizenz.ed_ort, "MUSTERDORF");
        show("Place typed, Enter");
        TestHost.enter(MainActivity.lizenz.ed_kartennummer, "4711-0815");
        show("Card number typed, Enter");
        MainActivity.lizenz.cancel_Button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        show("Dialog button pressed");
        // Stopped at the end so the server does not stay bound after the run.
        TestHost.stopFtp();
    }

    private void show(String step) {
        System.out.println("== " + step);
        System.out.println("title:          " + main.getTitle());
        System.out.println("hunter:         " + ((android.widget.TextView) main.findViewById(R.id.textView_jaeger)).getText());
        android.widget.Button status = main.findViewById(R.id.button_status);
        android.widget.Button report = main.findViewById(R.id.button_abschuss);
        System.out.println("status button:  " + status.getText().toString().replace("\n", " | "));
        System.out.println("report button:  " + report.getText() + (report.isEnabled() ? " (enabled)" : " (disabled)"));
        Lizenz l = MainActivity.lizenz;
        // lizenz is static and may be null when no licence dialog was created.
        if (l != null && l.alertDialog.isShowing()) {
            System.out.println("licence dialog: " + l.tv_name.getText() + " | place " + l.ed_ort.getText()
                    + " | card " + l.ed_kartennummer.getText() + " | button " + l.cancel_Button.getText());
            System.out.println("  " + l.anztext.getText().toString().trim().replace("\n", "\n  "));
        }
        java.util.List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast:          " + ShadowToast.getTextOfLatestToast());
        }
    }
}
