/*
 * Calls Lizensierung's static download methods directly against the test FTP server and checks
 * what they report and store. A listener lambda records the ok flag and message passed to it.
 * setUp starts the server and takes licensed preferences before each test. The assertions follow
 * the calls at once, so they rely on the listener having been called before the method returns.
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config and category downloads, behind the licence check, from the sample place. */
@RunWith(RobolectricTestRunner.class)
public class LizensierungTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private boolean ok;
    private String meldung;
    /**
     * The lambda's parameter names shadow the fields, so this. is needed to store them. The name,
     * card and place arguments are ignored.
     */
    private final Lizenz_listener listener = (ok, name, karte, ort, meldung) -> {
        this.ok = ok;
        this.meldung = meldung;
    };

    @Before
    public void setUp() throws Exception {
        TestHost.startFtp();
        prefs = TestHost.licensed();
    }

    @Test
    public void configLinesUpToTheLastAreStored() throws Exception {
        Lizensierung.getConfig(context, prefs, "musterdorf", listener);
        assertTrue(ok);
        // The message counts the lines read. The two names then show that config values landed
        // under the hegemeister_name and grvorl1_name keys.
        assertEquals("Config gelesen 3 Zeilen", meldung);
        assertEquals("Hans Hegemeister", prefs.getString("hegemeister_name", ""));
        assertEquals("Georg Vorleger", prefs.getString("grvorl1_name", ""));
    }

    @Test
    public void aPlaceWithoutConfigIsReportedEmpty() throws Exception {
        Lizensierung.getConfig(context, prefs, "nirgendwo", listener);
        assertFalse(ok);
        assertEquals("Config ist Leer !", meldung);
    }

    @Test
    public void categoryFileIsStoredAsWildkateg() throws Exception {
        Lizensierung.getWildkat(context, prefs, "musterdorf", listener);
        String stored = prefs.getString("Wildkateg", "");
        assertTrue(stored.startsWith("Nr,Wild-Art,"));
        // The message embeds the stored string's length, so it is built from what was saved rather
        // than from a fixed number.
        assertEquals(stored.length() + " Zeichen aus musterdorf wildkateg.csv gelesen und gespeichert ", meldung);
    }

    @Test
    public void aShortCategoryFileIsNotStored() throws Exception {
        // Points the category download at another file, which the test expects to be read but
        // judged too short. Wildkateg is cleared first so that an unchanged empty value proves
        // nothing was stored.
        prefs.edit().putString("ftp_wild_file", "lizenzen.csv").putString("Wildkateg", "").commit();
        Lizensierung.getWildkat(context, prefs, "musterdorf", listener);
        assertEquals("", prefs.getString("Wildkateg", ""));
        assertTrue(meldung, meldung.contains("nicht gespeicert da zu kurz"));
    }
}
