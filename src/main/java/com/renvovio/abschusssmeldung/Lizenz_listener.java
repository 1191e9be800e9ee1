/*
 * Callback carrying a verdict, three text values and a display message.
 */
package com.renvovio.abschusssmeldung;

import java.io.UnsupportedEncodingException;

public interface Lizenz_listener {
    void LizenzErgebnis(boolean ok,String name,String kartennummer,String Ortschaft,String meldung) throws UnsupportedEncodingException;
}
