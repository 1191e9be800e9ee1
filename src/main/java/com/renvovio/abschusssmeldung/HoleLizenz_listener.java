/*
 * Callback for a license lookup: success flag, license, card number and message.
 */
package com.renvovio.abschusssmeldung;

import java.io.UnsupportedEncodingException;

public interface HoleLizenz_listener {
    void HoleLizenzErgebnis (boolean erfolg,String lizenz,String kartennummer,String meldung) throws UnsupportedEncodingException;
}
