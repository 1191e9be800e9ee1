/*
 * Static reference data for the hunting report: a CSV table of game classes per species and sex
 * with age ranges, planned and actual counts and a presentation flag. It also holds fixed option
 * lists for use, kill type, species and cause of death, a plain record type whose fields mirror
 * the table columns, and a case-insensitive lookup from column name to index in a fixed name list.
 */
package com.renvovio.abschusssmeldung;

import java.util.Arrays;
import java.util.List;

public final class WildDaten {
    // CSV-Tabelle der Wildklassen: Wildart, Geschlecht, RF, Name, Klasse, Klasse B, Alter von/bis, Plan, Ist, Vorlage
    public static String von_franz =
            "Wild-Art,Geschlecht,RF,Name,KLASSE,KLASSEB,Alter VON,ALTER Bis,Abschuss - Plan,IST,VORLAG\n" +
            "GA,M,1,Bockkitze,3,0,0,0,0,0,\n" +
            "GA,M,2,Jährling,3,0,1,1,0,0,\n" +
            "GA,M,3,Jungböcke,3,0,2,3,1,1,\n" +
            "GA,M,4,Hauptböcke,2,0,4,7,0,0,\n" +
            "GA,M,5,Altböcke,1,0,8,99,1,0,\n" +
            "GA,W,1,Geisskitz,3,0,0,0,1,0,\n" +
            "GA,W,2,Jährlingsgeiss,3,0,1,1,1,0,\n" +
            "GA,W,3,Junggeissen,3,0,2,3,3,1,\n" +
            "GA,W,4,Hauptgeissen,2,0,4,9,0,0,\n" +
            "GA,W,5,Altgeissen,1,0,10,99,1,0,\n" +
            "RE,M,1,Bockkitze,3,0,0,0,10,7,\n" +
            "RE,M,2,Jährlingsböcke,3,0,1,1,10,12,\n" +
            "RE,M,3,Jungböcke,2,0,2,4,20,28,\n" +
            "RE,M,4,Altböcke,1,0,5,99,26,18,\n" +
            "RE,W,1,Geißkitze,3,0,0,0,25,8,\n" +
            "RE,W,2,Schmalgeissen,3,0,1,1,37,23,\n" +
            "RE,W,3,Altgeissen,1,0,2,99,42,26,\n" +
            "RO,M,1,Hirschkälber,3,0,0,0,7,4,\n" +
            "RO,M,2,Schmalspiesser,3,0,1,1,3,3,J\n" +
            "RO,M,3,Junghirsche,3,0,2,4,9,4,\n" +
            "RO,M,4,Mittelhirsche,2,0,5,9,2,2,\n" +
            "RO,M,5,Reife Hirsche,1,0,10,99,1,0,\n" +
            "RO,W,1,Tierkälber,3,0,0,0,9,6,J\n" +
            "RO,W,2,Schmaltiere,3,0,1,2,10,10,J\n" +
            "RO,W,3,Alttiere,1,0,3,99,14,7,J\n";

    /**
     * Twelve names with an extra first entry, so WILDART sits at index 1 although it is the first
     * CSV column; getPosition returns indices into this list.
     */
    private static final List<String> NamenVonFranz = Arrays.asList("WEIßGOTT", "WILDART", "WILDSEX", "RF", "WILDNAME", "KLASSE", "KLASSEB", "ALTVON", "ALTBIS", "PLAN", "IST", "VORLAGE");

    public static String[] Verwertung = {"Eigenverbrauch", "Fremdverbrauch", "Nicht verwertbar"};
    public static String[] Abschussart = {"Strecke", "Hegeschuss", "Fallwild Verkehr", "Fallwild Sonstiges", "§ 40 Nachtabschuss", "$ 52 Klassenloser Abschuss"};
    public static String[] Wildart = {"Rehwild", "Rotwild", "Gams", "Murmeltier"};
    public static String[] Totart =  {"Mähtod", "Lawienenopfer" , "Räude", "Blindheid", "Schussverletzung", "Sonstiges"};

    /**
     * Mutable holder for one table row; VORLAGE is a boolean while the CSV's last column holds "J"
     * or nothing.
     */
    public static class Wildeintrag {
        public String WILDART ="";
        public String WILDSEX ="";
        public String WILDNAME ="";
        public int RF;
        public int PLAN;
        public int IST;
        public int KLASSE;
        public int KLASSEB;
        public int ALTVON;
        public int ALTBIS;
        public boolean VORLAGE;
    }

    // Spaltenindex zum Namen (ohne Beachtung der Groß-/Kleinschreibung), -1 wenn unbekannt
    public static int getPosition(String str)
    {
        // Only reached when no name matches, e.g. "plan" returns 9 from inside the loop and "xyz"
        // falls through to -1.
        int pos = -1;

        for (int i = 0; i < NamenVonFranz.size(); i++) {
            if (NamenVonFranz.get(i).equalsIgnoreCase(str)) {
                return i;
            }
        }
    return pos;
    }
}
