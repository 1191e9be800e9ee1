/*
 * Runs the Pruefung activity on the intent that MeldenTest.fill produces. Before that, a category
 * table and the Hegemeister and Vorlage names are written into the default preferences. Each test
 * checks the one-line classification and its background colour, and which trophy, Enden and
 * Vorlage controls are visible. It also checks the rows of the spinner and summary adapters, read
 * out as strings through items().
 */
package com.renvovio.abschusssmeldung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Check and classify, as the report form's "Weiter" starts it. */
@RunWith(RobolectricTestRunner.class)
public class PruefungTest {

    /**
     * The preferences are written after openForm and before Weiter is pressed, so Pruefung finds
     * them when it starts. Weight and shooter name are fixed at 60 and the licence name. An empty
     * table makes Pruefung use its built-in one.
     */
    static Pruefung pruefung(String wildkateg, int abschussart, int wildart, boolean mann, String alter) {
        MeldenActivity form = MeldenTest.openForm();
        form.getSharedPreferences("com.renvovio.abschusssmeldung_preferences", 0).edit()
                .putString("Wildkateg", wildkateg).putString("hegemeister_name", "Hans Hegemeister")
                .putString("grvorl1_name", "Georg Vorleger").putString("grvorl3_name", "Anna Vorlage").commit();
        return Robolectric.buildActivity(Pruefung.class,
                MeldenTest.fill(form, abschussart, wildart, mann, alter, "60", "Max Mustermann")).setup().get();
    }

    /**
     * Collects each adapter item's toString in position order, so list comparisons check both
     * content and order.
     */
    static List<String> items(Adapter adapter) {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            all.add(adapter.getItem(i).toString());
        }
        return all;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int colour(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void classifiesFromBuiltInTableAndShowsTheSummary() {
        // Built-in table, Strecke, Rotwild, female, one year old: classed as Schmaltiere Kl.3 on a
        // yellow background. There is no trophy box, and the Grünvorlage row is shown.
        Pruefung p = pruefung("", 0, 1, false, "1");
        assertEquals("Rotwild Schmaltiere Kl.3 Weibl. 1 Jahre 60 Kg", text(p, R.id.tvanzeige));
        assertEquals(Color.YELLOW, colour(p, R.id.tvanzeige));
        assertEquals(View.INVISIBLE, p.findViewById(R.id.cbtr).getVisibility());
        assertEquals("Grünvorlage", text(p, R.id.tvgruenvorlage));
        assertEquals(View.VISIBLE, p.findViewById(R.id.btdatum2).getVisibility());
        Spinner vorlage = p.findViewById(R.id.spvorlage);
        // Only grvorl1 and grvorl3 are set, and exactly those two names are offered, in that
        // order.
        assertEquals(List.of("Georg Vorleger", "Anna Vorlage"), items(vorlage.getAdapter()));

        View ok = p.findViewById(R.id.btokweiter);
        // OK stays disabled until ENTER is pressed in the note field.
        assertFalse(ok.isEnabled());
        p.findViewById(R.id.edNotiz).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(ok.isEnabled());
        ok.performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        String today = new SimpleDateFormat("dd-MM-yy").format(new Date());
        // The last summary row puts the Vorlage date and the person on two lines of one item.
        assertEquals(List.of("Abschussart:Strecke", "Verwertung: Eigenverbrauch", "Wildart:    Rotwild",
                "Wildname:   Schmaltiere Kl.3", "Geschlecht: Weiblich", "Gewicht:    60 Kg.", "Alter:      1 Jahre",
                "Vorlage am: " + today + "\nVor.Person: Georg Vorleger"),
                items(((ListView) summary.findViewById(R.id.lvtext)).getAdapter()));
        summary.findViewById(R.id.btcancel).performClick();
        assertFalse(summary.isShowing());

        // Zurück finishes the activity with RESULT_CANCELED.
        p.findViewById(R.id.btzurueck).performClick();
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
    }

    @Test
    public void aStoredCategoryTableIsUsedInsteadOfTheBuiltInOne() throws Exception {
        // Reads the sample place's table from the project directory as ISO-8859-1. The same input
        // then classes as Tier Kl.3 with a different background colour, which shows the stored
        // table took precedence.
        String stored = new String(Files.readAllBytes(Paths.get("stubs/ftp/musterdorf/wildkateg.csv")), StandardCharsets.ISO_8859_1);
        Pruefung p = pruefung(stored, 0, 1, false, "1");
        assertEquals("Rotwild Tier Kl.3 Weibl. 1 Jahre 60 Kg", text(p, R.id.tvanzeige));
        assertEquals(0xFF308801, colour(p, R.id.tvanzeige));
    }

    @Test
    public void trophyAndEndenForMaleRehwildAndRotwildTrophyOnlyForGams() {
        // A three-year-old male Rehwild gets a checked, visible trophy box and the Enden field,
        // and the Grünvorlage label is hidden. Unchecking the trophy hides Enden again.
        Pruefung bock = pruefung("", 0, 0, true, "3");
        assertEquals("Rehwild Jungböcke Kl.2 Männl. 3 Jahre 60 Kg", text(bock, R.id.tvanzeige));
        CheckBox trophy = bock.findViewById(R.id.cbtr);
        assertTrue(trophy.isChecked());
        assertEquals(View.VISIBLE, trophy.getVisibility());
        assertEquals(View.VISIBLE, bock.findViewById(R.id.edenden).getVisibility());
        assertEquals(View.INVISIBLE, bock.findViewById(R.id.tvgruenvorlage).getVisibility());
        trophy.performClick();
        assertEquals(View.INVISIBLE, bock.findViewById(R.id.edenden).getVisibility());

        // Gams (index 2) shows the trophy box but never the Enden field.
        Pruefung gams = pruefung("", 0, 2, false, "5");
        assertEquals(View.VISIBLE, gams.findViewById(R.id.cbtr).getVisibility());
        assertEquals(View.INVISIBLE, gams.findViewById(R.id.edenden).getVisibility());

        // A female Rehwild gets no trophy box.
        Pruefung geiss = pruefung("", 0, 0, false, "5");
        assertEquals(View.INVISIBLE, geiss.findViewById(R.id.cbtr).getVisibility());

        // Index 3, Murmeltier, has no entry in the built-in table, and the summary says so.
        Pruefung murmel = pruefung("", 0, 3, true, "5");
        assertEquals("kein Eintrag für Murmeltier", text(murmel, R.id.tvanzeige));
    }

    @Test
    public void hegeschussShowsTheHegemeister() {
        // Abschussart index 1 switches the label to Hegemeister and offers only the Hegemeister
        // name.
        Pruefung p = pruefung("", 1, 0, true, "3");
        assertEquals("Hegemeister", text(p, R.id.tvgruenvorlage));
        assertEquals(View.VISIBLE, p.findViewById(R.id.tvgruenvorlage).getVisibility());
        assertEquals(List.of("Hans Hegemeister"), items(((Spinner) p.findViewById(R.id.spvorlage)).getAdapter()));
    }
}
