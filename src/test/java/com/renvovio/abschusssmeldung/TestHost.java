package com.renvovio.abschusssmeldung;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Comparator;
import java.util.stream.Stream;

/** What the host gives the app, for the start and the tests: FTP and mail servers, SMS service, network. */
public final class TestHost {
    /** The copy of stubs/ftp that the server serves, so that uploads leave the sample tree as it is. */
    public static final File FTP_ROOT = new File("target/ftp-root");
    private static FtpServer ftp;

    /** Serves a fresh copy of stubs/ftp at the address, port and user of the string resources. */
    public static void startFtp() throws Exception {
        if (ftp != null && !ftp.isStopped()) {
            return;
        }
        copy(Paths.get("stubs/ftp"), FTP_ROOT.toPath());
        Context c = RuntimeEnvironment.getApplication();
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(c.getString(R.string.ftp_adresse));
        listener.setPort(Integer.parseInt(c.getString(R.string.ftp_port)));
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(c.getString(R.string.ftp_user));
        user.setPassword(c.getString(R.string.ftp_passwort));
        user.setHomeDirectory(FTP_ROOT.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        server.getUserManager().save(user);
        NativeFileSystemFactory files = new NativeFileSystemFactory();
        files.setCaseInsensitive(true);
        server.setFileSystem(files);
        ftp = server.createServer();
        ftp.start();
    }

    /** The FTP connections still open, after those closing have had up to two seconds. */
    public static int ftpConnections() throws InterruptedException {
        FtpStatistics stats = ((DefaultFtpServer) ftp).getServerContext().getFtpStatistics();
        for (int i = 0; i < 20 && stats.getCurrentConnectionNumber() > 0; i++) {
            Thread.sleep(100);
        }
        return stats.getCurrentConnectionNumber();
    }

    public static void stopFtp() {
        if (ftp != null) {
            ftp.stop();
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        if (Files.exists(to)) {
            try (Stream<Path> old = Files.walk(to)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        try (Stream<Path> all = Files.walk(from)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
    }

    /**
     * GreenMail serves SMTPS on port 465 at this machine, with one user (login jaeger, password
     * geheim). The test JVM trusts GreenMail's certificate, as a phone trusts a real server's.
     */
    public static GreenMail startMail() throws Exception {
        File trust = new File("target/greenmail.p12");
        try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
            Files.copy(in, trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        GreenMail mail = new GreenMail(new ServerSetup(465, null, ServerSetup.PROTOCOL_SMTPS));
        mail.setUser("max@musterdorf.test", "jaeger", "geheim");
        mail.start();
        return mail;
    }

    /** Types the text into the field and presses Enter. */
    public static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the view's text holds the expected part, for at most ten seconds. */
    public static String await(TextView view, String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !view.getText().toString().contains(expected); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    /** A fresh app on a phone that sends SMS: no dialog open, no network, static state as at a cold start. */
    public static SharedPreferences reset() {
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> {
                    // the phone's SMS service: subscription 1, nothing else to tell
                    Class<?> type = method.getReturnType();
                    return type == IBinder.class ? new Binder() : type == int.class ? 1 : type == boolean.class ? false : null;
                }));
        MainActivity.Netzda = false;
        MainActivity.Netzzustand = "Kein Netz !";
        MainActivity.HoleLizenzLaueft = false;
        MainActivity.lizenz = null;
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.renvovio.abschusssmeldung_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Behind the licence check: the FTP prefs as the first start seeds them, and name, card and
     * place as the licence dialog's JA leaves them.
     */
    public static SharedPreferences licensed() {
        SharedPreferences prefs = reset();
        Context c = RuntimeEnvironment.getApplication();
        prefs.edit().putString("ftp_adresse", c.getString(R.string.ftp_adresse))
                .putString("ftp_port", c.getString(R.string.ftp_port))
                .putString("ftp_user", c.getString(R.string.ftp_user))
                .putString("ftp_passwort", c.getString(R.string.ftp_passwort))
                .putString("ftp_wild_file", "wildkateg.csv")
                .putString("jaeger_name", "Max Mustermann").putString("kartennummer", "4711-0815")
                .putString("ortschaft", "musterdorf").commit();
        return prefs;
    }

    /**
     * The network changes to the given state, or goes away for null, and the system says so with
     * CONNECTIVITY_ACTION.
     */
    public static void network(NetworkInfo.State state) {
        Context c = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (state != null) {
            info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
            ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
        c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, state != NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
