/*
 * Declares one callback taking a validity flag, error text, error code, user and secret.
 */
package com.renvovio.abschusssmeldung;

import java.io.UnsupportedEncodingException;

public interface PruefeLizenz_listener {
    public void PruefeLizenzErgebnis(boolean gueltig, String fehler_text, String error_code, String user, String secret) throws UnsupportedEncodingException;
}
