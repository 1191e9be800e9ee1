/*
 * Drives one report from the filled form through the summary's OK, then checks each channel:
 * GreenMail's SMTPS server for the mail entries, the shadow SmsManager for the phone number, and
 * the FTP root for the uploaded CSV. report() stores the settings, starts Pruefung and confirms;
 * the tests vary mailhost, mail password and FTP port to reach the error paths. The result text
 * grows in the form's tvergebnis after the click returns, so the tests poll it with
 * TestHost.await. TestHost.startFtp does nothing while its server runs, so the tree under FTP_ROOT
 * is copied fresh only after a test has stopped it.
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

/**
 * Sending the report from the summary's OK: mail, SMS and FTP upload. Java's own TLS, as
 * GreenMail's server socket asks for cipher suites that Conscrypt refuses.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = CopiedBroadcasts.class)
public class SendenTest {
    /**
     * Fresh SMTPS server for each test; its received messages show what actually went out by mail.
     */
    private GreenMail mail;
    /**
     * The form report() opened; result() reads its tvergebnis, where sending reports its progress.
     */
    private MeldenActivity form;
    /**
     * The Intent that started Pruefung, kept so a test can hand Pruefung's result back to the
     * form.
     */
    private Intent started;
    /**
     * Port written into the prefs; it is seeded here from the string resource and may be
     * overwritten by a test before it calls report(), as with the empty string below.
     */
    private String ftpPort;

    @Before
    public void setUp() throws Exception {
        // The server stays up between tests; startFtp copies and starts only when it is not
        // running.
        TestHost.startFtp();
        mail = TestHost.startMail();
        ftpPort = RuntimeEnvironment.getApplication().getString(R.string.ftp_port);
    }

    @After
    public void tearDown() throws Exception {
        // tearDown calls startFtp rather than stopFtp, so a test that stopped the server leaves it
        // running again for the next one.
        mail.stop();
        TestHost.startFtp();
    }

    /** From MainActivity to the summary's OK, with mail1..mail3 set as given. */
    private Pruefung report(String mailhost, String passwort) {
        form = MeldenTest.openForm();
        // commit writes synchronously, so the settings are in place before the form is filled;
        // mail1 and mail3 are addresses and mail2 is a phone number, which splits the report
        // between mail and SMS.
        form.getSharedPreferences("com.renvovio.abschusssmeldung_preferences", 0).edit()
                .putString("mail1", "anna@musterdorf.test").putString("mail2", "+4917612345678")
                .putString("mail3", "bert@musterdorf.test").putString("mailhost", mailhost)
                .putString("mailusername", "jaeger").putString("mailpasswort", passwort)
                .putString("ftp_port", ftpPort).commit();
        started = MeldenTest.fill(form, 0, 1, false, "1", "60", "Max Mustermann");
        Pruefung p = Robolectric.buildActivity(Pruefung.class, started).setup().get();
        p.findViewById(R.id.edNotiz).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // OK on the summary opens a dialog, and its btok starts sending; idling the main looper
        // then runs what the click posted.
        p.findViewById(R.id.btokweiter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private TextView result() {
        return form.findViewById(R.id.tvergebnis);
    }

    @Test
    public void reportGoesOutByMailSmsAndFtp() throws Exception {
        Pruefung p = report("localhost", "geheim");
        String shown = TestHost.await(result(), " Mail gesendet ! ");
        // Only the two address entries are listed for mail; the phone entry appears on its own SMS
        // line.
        assertTrue(shown, shown.startsWith(" Mail an\n anna@musterdorf.test\n bert@musterdorf.test\n\n"));
        assertTrue(shown, shown.contains(" SMS an +4917612345678\n"));
        assertTrue(shown, shown.contains(" WIFI CONNECTED\n Abschussmeldung gesichert !\n"));
        assertTrue(shown, shown.contains(" Mail gesendet ! \n"));

        MimeMessage[] received = mail.getReceivedMessages();
        // GreenMail keeps one copy per recipient, so one message with two TO addresses gives two
        // received messages.
        assertEquals(2, received.length);
        assertEquals("Abschussmeldung von Max Mustermann", received[0].getSubject());
        assertEquals(2, received[0].getRecipients(Message.RecipientType.TO).length);
        assertTrue(((String) received[0].getContent()).contains("--> Schmaltiere Kl.3"));

        // The report goes out as a multipart SMS, so the parts are joined before the text is
        // checked.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+4917612345678", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).startsWith("Abschussmeldung von Max Mustermann\n\nDatum: "));

        String line = ";4711-0815;Max Mustermann;Strecke;Rotwild;weiblich;60;1;Eigenverbrauch;";
        // The local CSV is named after the card number and begins with a header line before the
        // record.
        String local = new String(Files.readAllBytes(new File(p.getFilesDir(), "4711-0815.csv").toPath()), StandardCharsets.UTF_8);
        assertTrue(local, local.startsWith("Abschussdatum;Kartennummer;Jägername;"));
        assertTrue(local, local.contains(line));
        // The upload lands under the place folder and must match the local file byte for byte.
        File uploaded = new File(TestHost.FTP_ROOT, "musterdorf/Abschussmeldungen/4711-0815.csv");
        assertEquals(local, new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
        // ftpConnections waits up to two seconds, so zero means the app closed its FTP session.
        assertEquals(0, TestHost.ftpConnections());

        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Handing RESULT_OK back to the form switches it from layout1 to layout2.
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.layout1).getVisibility());
    }

    @Test
    public void smsSentAndDeliveredResultsReachTheResultText() throws Exception {
        report("localhost", "geheim");
        // Fires the static PendingIntents MainActivity keeps for SMS sent and delivered, as the
        // radio would after a send.
        MainActivity.sentPI.send(form, Activity.RESULT_OK, null);
        MainActivity.deliveredPI.send(form, Activity.RESULT_OK, null);
        String shown = TestHost.await(result(), " SMS gesendet ");
        assertTrue(shown, shown.contains(" Sende SMS \n"));
        assertTrue(shown, shown.contains(" SMS gesendet \n"));
    }

    @Test
    public void aWrongMailPasswordShowsTheMailError() throws Exception {
        // GreenMail's user has password geheim, so login fails and nothing is stored.
        report("localhost", "falsch");
        String shown = TestHost.await(result(), " Mail ERROR ");
        assertTrue(shown, shown.contains(" Mail ERROR "));
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    public void withoutMailhostTheMailAppGetsTheReport() {
        // Registers an activity answering ACTION_SENDTO with mailto, so that with an empty
        // mailhost the report is handed to this app instead of going out by SMTPS.
        android.content.ComponentName app = new android.content.ComponentName("de.post", "de.post.Schreiben");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        android.content.IntentFilter mailto = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, mailto);

        report("", "");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The two addresses arrive as one comma-joined string, not as two array entries.
        assertArrayEquals(new String[]{"anna@musterdorf.test,bert@musterdorf.test"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Abschussmeldung von Max Mustermann", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutMailhostAndMailAppTheToastSaysSo() {
        // No mailto handler is registered in this test, so the app can only show its toast.
        report("", "");
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Es gibt kein Mailprogramm das diese Funktion Unterstüzt.!"));
    }

    @Test
    public void withTheFtpServerDownTheReportIsNotSaved() throws Exception {
        // Stopped before sending; tearDown's startFtp brings the server back.
        TestHost.stopFtp();
        Pruefung p = report("localhost", "geheim");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Berechtigung fehlt !", shadowOf(alert).getTitle().toString());
        assertTrue(TestHost.await(result(), "nicht gesichert").contains(" WIFI CONNECTED\n Abschussmeldung nicht gesichert !\n"));
        // The positive button of the missing-permission alert leads Pruefung to finish.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
    }

    @Test
    public void aPortThatIsNoNumberGivesNotSaved() throws Exception {
        // An empty port cannot be parsed as a number, so the upload fails and the result says not
        // saved.
        ftpPort = "";
        Pruefung p = report("localhost", "geheim");
        assertTrue(TestHost.await(result(), "nicht gesichert").contains(" WIFI CONNECTED\n Abschussmeldung nicht gesichert !\n"));
        assertTrue(p.isFinishing());
    }

    @Test
    public void testMailFromTheSettingsDialogGoesToTheFirstAddress() throws Exception {
        // Here mail1 holds a phone number, and the test mail goes to mail2, the first entry that
        // is an address.
        TestHost.licensed().edit().putString("mail1", "+4917612345678").putString("mail2", "anna@musterdorf.test")
                .putString("mail3", "bert@musterdorf.test").putString("mailhost", "localhost")
                .putString("mailusername", "jaeger").putString("mailpasswort", "geheim").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Einstellungen dialog = EinstellungenTest.open(main);
        dialog.bttestemail.performClick();
        assertEquals(" Mail gesendet ! ", TestHost.await(dialog.tvAnzeige, " Mail gesendet ! "));

        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("anna@musterdorf.test", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("Testmail von Max Mustermann", received[0].getSubject());
        // The body carries the place in capitals and the version string; trim drops the trailing
        // line break.
        assertEquals("TEST-Mail aus MUSTERDORF  Version 3.05", ((String) received[0].getContent()).trim());
    }
}
