/*
 * Callback through which the settings dialog reports a success flag and a text.
 */
package com.renvovio.abschusssmeldung;

import java.io.UnsupportedEncodingException;

public interface Einstellungen_listener {
    void mEinstellungErgebnis (boolean erfolg,String ergebnis) throws UnsupportedEncodingException;

}
