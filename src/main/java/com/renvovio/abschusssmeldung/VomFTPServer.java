/*
 * Moves hunting report data between the app's private files and an FTP server using Apache Commons
 * Net, one connection per call. Holedaten downloads a file as text, and Holedirs lists the
 * server's top-level names that have no dot. SendeDaten appends a CSV line to a local per-user
 * file, creating it with a header row first, and uploads the whole file into the
 * "Abschussmeldungen" subfolder. It reports the outcome through the Lizenz_listener. saveFile,
 * loadFile and loescheFile do the local append, read and delete of those files in the app's files
 * directory.
 */
package com.renvovio.abschusssmeldung;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class VomFTPServer {

    /**
     * Returns the downloaded file as text, or "" if connecting or downloading fails; errors are
     * logged rather than thrown from the transfer itself.
     */
    public String Holedaten(Context context, String server, int port, String user, String pass, String wd, String csvFileName) throws IOException {
        FTPClient ftp = null;
        String content="";

        try {
            ftp = new FTPClient();
            // Two seconds to establish the connection; after that, an unreachable server surfaces
            // as an exception in the catch below.
            ftp.setConnectTimeout(2000);
            ftp.connect(server, port);

            Log.d("SEPP", "Connected. Reply: " + ftp.getReplyString());

            ftp.login(user, pass);
            Log.d("SEPP", "Logged in");

            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            ftp.enterLocalPassiveMode();

            if (!wd.isEmpty()) {
                // The directory is lower-cased with the root locale, e.g. "Revier1" becomes
                // "revier1", while the status query below uses wd unchanged.
                ftp.changeWorkingDirectory(wd.toLowerCase(Locale.ROOT));
            }
            Log.i("SEPP", "status für " + wd + " ist " + ftp.getStatus(wd));
            boolean done = false;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                done = ftp.retrieveFile(csvFileName, out);
                // ISO-8859-1 maps each byte to one char, so any byte sequence decodes without
                // error; bytes from a failed transfer still end up here.
                content = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
                Log.d("SEPP", "retrieveFile? " + csvFileName + " ergebnis " + ftp.getReplyCode());
            } catch (Exception e) {
                Log.d("SEPP", "ERROR " + e.getMessage());
            }
            Log.d("SEPP", "Downloading success = " + done);
        } catch (Exception e) {
            Log.d("SEPP", e.getMessage());
        } finally {
            if (ftp != null) {
                ftp.logout();
                ftp.disconnect();
            }
        }

        return content;
    }


    /**
     * Unlike Holedaten, failures while connecting or logging in are not caught here and reach the
     * caller after the finally block closes the connection.
     */
    public List<String> Holedirs(Context context, String server, int port, String user, String pass) throws IOException {
        FTPClient ftp = null;

        List<String> dirs = new ArrayList<String>();

        try {
            ftp = new FTPClient();
            ftp.setConnectTimeout(2000);
            ftp.connect(server, port);

            Log.d("SEPP", "Connected. Reply: " + ftp.getReplyString());
            ftp.login(user, pass);
            Log.d("SEPP", "Logged in");
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            ftp.enterLocalPassiveMode();

            // nur Einträge ohne Punkt gelten als Verzeichnisse
            try {
                for (FTPFile f : ftp.listFiles()) {
                    String name = f.getName();
                    // E.g. "revier1" is kept while "daten.csv" is skipped; a directory whose name
                    // contains a dot is skipped too.
                    if (!name.contains(".")) {
                        Log.d("SEPP", name);
                        dirs.add(name);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } finally {
            if (ftp != null) {
                ftp.logout();
                ftp.disconnect();
            }
        }

        return dirs;
    }


    public void SendeDaten(Context context, String server, int port, String user, String pass, String wd, String UserDir, String csvData, Lizenz_listener lis) throws IOException {
        FTPClient ftp = null;

        // Lets this thread do network and disk work without StrictMode flagging it, because the
        // FTP calls below run on the calling thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);

        try {
            ftp = new FTPClient();
            ftp.setConnectTimeout(2000);
            ftp.connect(server, port);

            Log.d("SEPP", "Connected. Reply: " + ftp.getReplyString());
        } catch (Exception e) {
            // ftp can still be null if the constructor itself threw.
            if (ftp != null && ftp.isConnected()) {
                    ftp.logout();
                    ftp.disconnect();
            }
            Log.e("SEPP", String.valueOf(e.getMessage()));
            String ergebnis = "FTP server " + e.getMessage();
            // Each failure path calls the listener with false, three empty strings and a message
            // in the last argument, then returns without uploading.
            if(lis != null) lis.LizenzErgebnis(false, "" , "" , "" , ergebnis);
            return;
        }


        try {
            ftp.login(user, pass);
            Log.d("SEPP", "Logged in");
            Log.i("SEPP", "ReplyString = " + ftp.getReplyString());

            int replyCode = ftp.getReplyCode();

            // login's boolean is not checked; the reply code of the login exchange decides, and
            // any code outside 2xx stops here.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                ftp.disconnect();
                Log.e("SEPP", "FTP server refused connection.");
                if(lis != null) lis.LizenzErgebnis(false, "" , "" , "" , "FTP server refused connection.");
                return;
            }
        } catch (Exception e) {
            // ftp cannot be null here, because the block above returned on every failure before
            // reaching this point.
            if (ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
            Log.e("SEPP", String.valueOf(e.getMessage()));
            String ergebnis = "FTP server " + e.getMessage();
            if(lis != null) lis.LizenzErgebnis(false, "" , "" , "" , ergebnis);
            return;
        }

        // store file on server
        boolean done = false;
        try {
            // One local file per user, e.g. UserDir "meier" gives "meier.csv", collecting every
            // report sent so far.
            String fileName = UserDir + ".csv";
            try {
                File datei = new File(context.getApplicationContext().getFilesDir(), fileName);
                String header = "Abschussdatum;Kartennummer;Jägername;Abschussart;Wildart;Geschlecht;Alter;Gewicht;Verwertung;Vorlagedatum;Vorlageperson;\n";
                // The header is written only when the file is new; saveFile appends, so writing it
                // every time would repeat it.
                if (!datei.exists()) {
                    saveFile(context, fileName, header);
                }
            } catch (Exception e) {
                Log.e("SEPP", String.valueOf(e.getMessage()));
                if(lis != null) lis.LizenzErgebnis(false, "" , "" , "" , "ERROR " + e.getMessage());
                return;
            }
            // Each report becomes one line; the file keeps growing across calls and is uploaded
            // whole each time.
            String csv = csvData + "\n";
            saveFile(context, fileName, csv);
            loadFile(context,fileName);
            ftp.changeWorkingDirectory(wd + "/Abschussmeldungen/");

            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            // Active mode is used for this upload, while the two download methods use passive
            // mode.
            ftp.enterLocalActiveMode();

            try (FileInputStream source = context.openFileInput(fileName)) {
                done = ftp.storeFile(fileName, source);
            }
            Log.i("SEPP", "storeFile Ergebnis = " + done);
            ftp.logout();
            ftp.disconnect();

            String ergebnis = "Abschussmeldungen gesendet" + "\n" + "Erfolg = " + done;
            // true means the upload step ran without an exception; whether the server accepted the
            // file is carried only in the "Erfolg" text.
            if(lis != null) lis.LizenzErgebnis(true, "", "", "", ergebnis);
            return;

        } catch (Exception e) {
            if (ftp != null && ftp.isConnected()) {
                ftp.logout();
                ftp.disconnect();
            }
            Log.e("SEPP", String.valueOf(e.getMessage()));
            String ergebnis = "FTP server " +  e.getMessage();
            if(lis != null) lis.LizenzErgebnis(false, "" , "" , "" , ergebnis);
            return;
        }
    }

    /**
     * Returns a message instead of throwing; a missing file yields the "gibt es nicht!" text.
     */
    public String loescheFile(Context context, String name) throws FileNotFoundException {
        File datei = null;
        String antwort="";
        try {
            datei = new File(context.getApplicationContext().getFilesDir(), name);
            if (datei.exists()) {
                datei.delete();
                antwort = datei.toString() + " gelöscht!";
            } else {
                antwort = datei.toString() + " gibt es nicht!";
            }
        } catch (Exception e) {
            antwort = datei.toString() + " nicht gelöscht!";
        }
        return antwort;
    }

    /**
     * Appends and never truncates. getBytes uses Android's default UTF-8, so each umlaut takes two
     * bytes. A failed write is thrown to the caller.
     */
    public void saveFile(Context context, String fileName, String text) throws IOException {

        try (FileOutputStream content = context.openFileOutput(fileName, Context.MODE_APPEND)) {
            content.write(text.getBytes());
        }
    }





    /**
     * Reads the whole file into one string; any failure is printed and gives "".
     */
    public String loadFile(Context context, String fileName)
    {
        String content = "";

        try {
            FileInputStream is = context.openFileInput(fileName);
            BufferedInputStream bis = new BufferedInputStream(is);
            content = convertStreamToString(bis);

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    static String convertStreamToString(java.io.InputStream is) {
        // "\A" matches only at the start of input, so the first token is the entire stream; an
        // empty stream has no token and gives "".
        java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

}
