/*
 * Looks up a place, a license, a configuration and a game category file on an FTP server whose
 * address, port, user and password come from the given preferences. Each outcome is reported
 * through a Lizenz_listener. Every public method first stores the listener and place in static
 * fields, then fetches through one shared VomFTPServer instance, so the calls share state. Results
 * reach the caller only through the callback, which carries a success flag, license, card number,
 * place and message. Most failures become a false callback with the exception message instead of
 * being thrown.
 */
package com.renvovio.abschusssmeldung;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public final class Lizensierung
{
    private static final String TAG = "Lizensierung";
    /**
     * Card number and place from the most recent call; each call overwrites them.
     */
    static String _kartennummer = "";
    static String _ortschaft = "";
    static Lizenz_listener _listener;
    /**
     * One-element array holding the text of the last downloaded license file.
     */
    static String  ergebnis[]={""};
    static VomFTPServer ftp = new VomFTPServer();
    static List<String> dirs;
    private static String info = "";
    /**
     * Fetches the directory list and reports success when an entry equals the place, ignoring
     * case, so "abc" matches "ABC". The port preference is parsed as an int with "21" as default;
     * a non-numeric value ends in the catch with a false callback.
     */
    public static void getOrtschaft(Context c, SharedPreferences einstellung, final String ortschaft,final  Lizenz_listener listener) throws UnsupportedEncodingException {
        _listener = listener;
        _ortschaft = ortschaft;
        try {

            dirs = ftp.Holedirs(c, einstellung.getString("ftp_adresse", ""),
                    Integer.parseInt(einstellung.getString("ftp_port", "21")), einstellung.getString("ftp_user", ""),
                    einstellung.getString("ftp_passwort", ""));
            // Stops at the first match; if nothing matches, exactly one false callback follows.
            for (int i=0;i<dirs.size();i++)
            {
                if (dirs.get(i).equalsIgnoreCase(_ortschaft)){
                    if (_listener != null) {
                        _listener.LizenzErgebnis(true, "","", _ortschaft, "Ort gefunden." );
                    }
                    return;
                }
            }
            if (_listener != null) {
                _listener.LizenzErgebnis(false, "","", _ortschaft, "Ort nicht gefunden!" );
            }
        }

        catch (Exception e)
        {
            if (_listener != null) {
                _listener.LizenzErgebnis(false, "","", _ortschaft, "ERROR "+e.getMessage() );
            }
        }
    }

    /**
     * Downloads lizenzen.csv from the place's directory and searches for the line whose first
     * field equals the card number, ignoring case.
     */
    public static void getLizenz(Context c,SharedPreferences einstellung, final String kartennummer,final String ortschaft,final  Lizenz_listener listener) throws UnsupportedEncodingException
    {
        try {
            _listener = listener;
            _kartennummer = kartennummer;
            _ortschaft = ortschaft;
            ergebnis[0] = ftp.Holedaten(c,einstellung.getString("ftp_adresse","")
                    ,Integer.parseInt(einstellung.getString("ftp_port","21"))
                    ,einstellung.getString("ftp_user","")
                    ,einstellung.getString("ftp_passwort","")
                    ,_ortschaft,"lizenzen.csv");
            String[] lines;
            String[] tmpzeile;
            // Lines are split on CRLF only.
            lines = ergebnis[0].split("\r\n");

            info = "Keine Lizenz gefunden!";
            // A text of five characters or fewer counts as empty and produces the "Keine Lizenz
            // gefunden!" callback.
            if (lines.length>0 && ergebnis[0].length()>5) {
                for (int i = 0; i < lines.length; i++) {
                    // Removes the first `"",` and then treats commas as semicolons: `"",123,ABC`
                    // becomes `123;ABC`, which yields card number "123" and license "ABC".
                    tmpzeile = lines[i].replaceFirst("\"\",", "").replace(",",";").split(";");
                    if (tmpzeile.length > 1) {
                        if (tmpzeile[0].equalsIgnoreCase(_kartennummer)) {
                            try {
                                // This local variable hides the static field, so the reported card
                                // number is spelled as it appears in the file.
                                String _kartennummer = tmpzeile[0];
                                String _Lizenz = tmpzeile[1];

                                info = "Lizenz gefunden alles OK";
                                Log.i(TAG,"" + _kartennummer +" "+ _Lizenz);

                                if (_listener != null) {
                                    // Only the success path passes a license, card number and
                                    // place; the failure callbacks leave them empty.
                                    _listener.LizenzErgebnis(true, _Lizenz,_kartennummer, ortschaft, info);
                                }
                                return;
                            } catch (Exception e) {
                                info = "ERRO "+e.getMessage();
                            }
                        }
                    }

                }
                // Reached when no line matched; info still holds the not-found text unless
                // handling a match threw.
                if (_listener != null) {
                    _listener.LizenzErgebnis(false, "","", "", info);
                }

            }
            else {
                if (_listener != null) {
                    _listener.LizenzErgebnis(false, "", "", "", info);
                }

            }
        }
        catch (Exception e)
        {
            if (_listener != null) {
                _listener.LizenzErgebnis(false, "","", "", "ERROR "+e.getMessage() );
            }
        }
    }
    /**
     * Downloads configuration.csv and writes each name/value pair into the preferences as a
     * string.
     */
    public static void getConfig(Context c,SharedPreferences einstellung, final String ortschaft,final  Lizenz_listener listener) throws UnsupportedEncodingException
    {
        _listener = listener;
        _ortschaft = ortschaft;
        try {
            String[] lines = ftp.Holedaten(c,einstellung.getString("ftp_adresse","")
                    ,Integer.parseInt(einstellung.getString("ftp_port","21"))
                    ,einstellung.getString("ftp_user","")
                    ,einstellung.getString("ftp_passwort","")
                    ,_ortschaft,"configuration.csv").split("\n");

            // Fewer than two lines means there is no data below the header.
            if (lines == null || lines.length <2) {
                if (_listener != null) {
                    _listener.LizenzErgebnis(false, "","", _ortschaft, "Config ist Leer !");
                }
                return;
            }
            String Bez[];
            // first line is the header; each further line holds ;name;value
            if (lines[0].contains("Bezeichnung")) {
                // If the header does not contain "Bezeichnung", nothing is stored and no callback
                // is made.
                int zeilen = lines.length;
                for (int i = 1; i < zeilen; i++) {
                    String Bezeichnung ="";String wert ="";
                    // Example: ";farbe;rot\r" splits into "", "farbe" and "rot\r", which stores
                    // key "farbe" with value "rot"; a missing field becomes "".
                    Bez = lines[i].split(";");
                    try {
                        Bezeichnung = Bez[1];
                    }
                    catch (Exception ig)
                    {Bezeichnung ="";}
                    try {
                        wert = Bez[2].replace("\r","");
                    }
                    catch (Exception ig)
                    {wert ="";}

                    // Lines without a name are skipped; commit writes each pair synchronously
                    // before the next line is read.
                    if (!Bezeichnung.isEmpty()){
                        Log.i("SEPP"," "+i+" "+Bezeichnung+" "+wert);
                        SharedPreferences.Editor def_preferenc = einstellung.edit();
                        def_preferenc.putString(Bezeichnung, wert);
                        def_preferenc.commit();
                    }
                }
                if (_listener != null) {
                    // The reported count includes the header line.
                    _listener.LizenzErgebnis(true, "","", _ortschaft, "Config gelesen "+lines.length+" Zeilen");
                }
            }
        } catch (Exception e) {
            if (_listener != null) {
                _listener.LizenzErgebnis(false, "","", _ortschaft, "ERROR "+e.getMessage() );
            }
        }


    }
    /**
     * Downloads the file named by ftp_wild_file, default wildkateg.csv, and stores its whole text
     * under the key "Wildkateg".
     */
    public static void getWildkat(Context c,SharedPreferences einstellung, final String ortschaft,final  Lizenz_listener listener) throws UnsupportedEncodingException
    {
        _listener = listener;
        _ortschaft = ortschaft;
        String dat;
        boolean gelesen = true;
        try {
            dat = ftp.Holedaten(c,einstellung.getString("ftp_adresse","")
                    ,Integer.parseInt(einstellung.getString("ftp_port","21"))
                    ,einstellung.getString("ftp_user","")
                    ,einstellung.getString("ftp_passwort","")
                    ,_ortschaft,einstellung.getString("ftp_wild_file","wildkateg.csv"));
                        // Only texts longer than 50 characters are stored; a shorter text leaves
                        // the stored value unchanged and still reports success.
                        if (dat.length() > 50) {
                            SharedPreferences.Editor def_preferenc = einstellung.edit();
                            def_preferenc.putString("Wildkateg",dat);
                            def_preferenc.commit();
                            info = dat.length()+" Zeichen aus "+ _ortschaft + " wildkateg.csv gelesen und gespeichert ";
                        }
                        else
                        {
                            info = dat.length()+" Zeichen aus "+ _ortschaft + " wildkateg.csv gelesen und nicht gespeicert da zu kurz ! ";
                        }

        } catch (IOException e) {
            // Only IOException is caught here; the message then shows the configured address and
            // port, with "??" for unset values.
            dat = einstellung.getString("ftp_adresse","??")+":"+einstellung.getString("ftp_port","??")+" ERROR \n" + e.getMessage();
            info = dat;
            gelesen = false;
        }
        try {
            Log.i("SEPP",dat);
            // gelesen is false only after the IOException.
            if (_listener != null) {
                _listener.LizenzErgebnis(gelesen, "","", "", info);
            }
        }
        catch (Exception e)
        {
            Log.i("SEPP",dat);
            // If the listener throws, it is called a second time with true and the error message.
            if (_listener != null) {
                _listener.LizenzErgebnis(true, "","", "", "ERROR "+e.getMessage());
            }

        }
    }
}
