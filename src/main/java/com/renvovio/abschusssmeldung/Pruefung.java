/*
 * Activity that checks and completes one kill report whose basic data sits in static MainActivity
 * fields (species code, sex, age, weight, kind of kill), then sends it by mail, SMS and an FTP
 * upload. onCreate loads the species table from the "Wildkateg" preference, or from a built-in
 * WildDaten table when that yields no entries, and takes the first row matching species, sex and
 * age. It writes the resolved name, class and Vorlage flag back into MainActivity. Most views
 * start hidden and are shown according to species, sex and Abschussart. Pressing Enter in the note
 * field stores trophy, ends and note and reveals the continue button. That button opens a preview
 * dialog whose OK button does all the sending.
 */
package com.renvovio.abschusssmeldung;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listens to both spinners itself, so onItemSelected has to tell them apart by comparing the
 * parent view.
 */
public class Pruefung extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    EmailService emailService ;
    TextView tvanzeige, tvverwertung, tvgruenvorlage,tvvorlagedatum ;
    TextView edNotiz ;
    CheckBox cbtr;
    EditText edenden ;
    TextView tvenden ;
    Spinner verwertung , gruenvorlage ;
    Button btdatum ;
    /**
     * Day picked in the date dialog; it is reset to the current time each time the dialog opens.
     */
    Date neuesdatum ;
    Button btokweiter, btzurueck ;
    ArrayAdapter adapterVerwertung, adapterGruenvorlage ;
    /**
     * Species rows parsed in onCreate, searched in file order for the first one matching the
     * current kill.
     */
    List<WildDaten.Wildeintrag> Wildeintraege ;
    /**
     * Names offered in the gruenvorlage spinner, built from preferences in onCreate.
     */
    String[] Gruenvorlage ;
    /**
     * Copies the chosen text into MainActivity.Verwertung or MainActivity.Gruenvorlage_name,
     * depending on which spinner fired; selections from any other view are ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent==  verwertung) {
            MainActivity.Verwertung = verwertung.getSelectedItem().toString() ;
        } else {
            if(parent== gruenvorlage)
            MainActivity.Gruenvorlage_name = gruenvorlage.getSelectedItem().toString() ;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    /**
     * Shows the soft keyboard for view when on is positive and hides it otherwise, but only if the
     * view accepted focus; any exception is shown as a toast instead of ending the activity.
     */
    public void showSoftKeyboard(View view,int on) {
        try {
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (on>0) {
                    imm.showSoftInput(view,InputMethodManager.SHOW_IMPLICIT);
                }else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            Toast.makeText( getApplicationContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs in fixed stages, each with its own catch: hide the views, parse the species table,
     * match the kill, set up the trophy fields, then set up Verwertung, Vorlage and the note. A
     * failure in one stage shows a toast and the next stage still runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pruefung);
        /**
         * daten verwertung
         */
        //--------------------verwertung oder grünvorlage ----------------------------

        verwertung= findViewById(R.id.spverwertung);
        // Both spinners start invisible and are shown only once their adapter has been set further
        // down.
        verwertung.setVisibility(View.INVISIBLE);
        // Same preferences file that the OK handler reads again later as myeinstellung.
        SharedPreferences prefs = getSharedPreferences( getPackageName() +"_preferences", MODE_PRIVATE );
        StringBuilder temp = new StringBuilder("") ;
            // For a Hege kill the list holds only the hegemeister_name entry. Then ";" splits into
            // an empty array, so an empty name leaves the spinner with no items.
            if(MainActivity.Abschussart.contains("Hege")) {
               temp.append(prefs.getString("hegemeister_name", ""));
                temp.append(";") ;

            } else {
                // Reads the keys grvorl1_name to grvorl10_name in order and skips empty ones. If
                // all ten are empty, temp stays empty and split returns one empty string.
                for (int i=1; i<11;i++) {
                    String gv= "grvorl"+i+"_name" ;
                    String s = prefs.getString(gv,"");
                    if (!s.isEmpty()) {
                        temp.append(s);
                        temp.append(";");
                    }
                }
                    }
                    // The ';' join and split turn the collected names into an array; a name
                    // holding ';' itself would become two entries.
                    Gruenvorlage= temp.toString().split(";") ;

                gruenvorlage= findViewById(R.id.spvorlage);
                gruenvorlage.setVisibility(View.INVISIBLE);
                // Adapters are built now but attached only in the Verwertung/Vorlage stage below.
                adapterVerwertung= new ArrayAdapter(this,android.R.layout.simple_spinner_item, WildDaten.Verwertung);
                adapterGruenvorlage = new ArrayAdapter(this,android.R.layout.simple_spinner_item, Gruenvorlage);
        /**
         * Wildartenliste einlesen
         */
        Wildeintraege=new ArrayList<WildDaten.Wildeintrag>();
        tvanzeige = findViewById(R.id.tvanzeige) ;

        cbtr = findViewById(R.id.cbtr);
        // Trophy checkbox and ends field stay disabled and hidden unless the species check below
        // turns them on.
        cbtr.setEnabled(false) ;
        cbtr.setVisibility(View.INVISIBLE);
        edenden = findViewById(R.id.edenden) ;
        edenden.setEnabled(false);
        edenden.setVisibility(View.INVISIBLE);
        tvenden = findViewById(R.id.textView8);
        tvenden.setVisibility(View.INVISIBLE);


        tvverwertung = findViewById(R.id.tvverwertung);
        tvverwertung.setVisibility(View.INVISIBLE);
        tvgruenvorlage = findViewById(R.id.tvgruenvorlage);
        tvgruenvorlage.setVisibility(View.INVISIBLE);
        //-----------------Datum f´r Grünvorlage---------------------
        btdatum=findViewById(R.id.btdatum2);
        btdatum.setVisibility(View.INVISIBLE);
        tvvorlagedatum= findViewById(R.id.tvvorlagedatum) ;
        tvvorlagedatum.setVisibility(View.INVISIBLE);
        //########Notzizeintrag--------------------------------

       edNotiz = findViewById(R.id.edNotiz) ;
       edNotiz.setVisibility(View.INVISIBLE);

        //-----------------MailButton--------------------------

        btokweiter = findViewById(R.id.btokweiter) ;
        btokweiter.setBackgroundColor(Color.parseColor("#4CAF50"));
        // The continue button stays hidden until Enter is pressed in the note field, which also
        // stores the note.
        btokweiter.setEnabled(false);
        btokweiter.setVisibility(View.INVISIBLE);
        btzurueck = findViewById(R.id.btzurueck) ;
        btzurueck.setBackgroundColor(Color.parseColor("#FF9800"));
        // The back button is enabled only at the end of the Verwertung stage, so it stays disabled
        // if that stage throws earlier.
        btzurueck.setEnabled(false);
       //------------Liste der Wildarten ----------------------
        StringBuilder str = new StringBuilder( prefs.getString("Wildkateg", "")) ;
        if (str.length() > 0) {
            String[] strlist = str.toString().split("\n") ;
            // Each line has its own try, so a bad line shows a toast and the loop goes on with the
            // next.
            for (int i=1 ;i< strlist.length ;i++) {
            try {
                String line = strlist[i];
                // Lines shorter than five characters, such as empty lines, are skipped.
                if (line.length() < 5) continue;
                WildDaten.Wildeintrag w = new WildDaten.Wildeintrag();
                // Columns are looked up by name through WildDaten.getPosition. A missing text
                // column makes the outer catch drop the whole line.
                String[] splitline = line.substring(1).split(",");
                w.WILDART = splitline[WildDaten.getPosition("WILDART")];
                w.WILDSEX = splitline[WildDaten.getPosition("WILDSEX")];
                // A number that fails to parse only shows a toast; the entry is kept with that
                // field not set by this code.
                try {
                    w.RF = Integer.parseInt(splitline[WildDaten.getPosition("RF")]);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                }
                w.WILDNAME = splitline[WildDaten.getPosition("WILDNAME")];
                try {
                    w.KLASSE = Integer.parseInt(splitline[WildDaten.getPosition("KLASSE")]);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                try {
                    w.KLASSEB = Integer.parseInt(splitline[WildDaten.getPosition("KLASSEB")]);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                }
                try {
                    w.ALTVON = Integer.parseInt(splitline[WildDaten.getPosition("ALTVON")]);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                }
                try {
                    w.ALTBIS = Integer.parseInt(splitline[WildDaten.getPosition("ALTBIS")]);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                }
                try {
                    w.PLAN = Integer.parseInt(splitline[WildDaten.getPosition("PLAN")]);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                }
                try {
                    w.IST = Integer.parseInt(splitline[WildDaten.getPosition("IST")]);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                }
                // VORLAGE becomes true only when its column contains "J"; a missing column leads
                // to the catch, which sets it false.
                try {
                    if (splitline[WildDaten.getPosition("VORLAGE")].contains("J")) {
                        w.VORLAGE = true;
                    }
                } catch (Exception e) {
                    try {
                        w.VORLAGE = false;

                    } catch (Exception e1) {
                        Toast.makeText(this, e1.getMessage(), Toast.LENGTH_LONG).show();
                        continue;
                    }
                }
                try {

                    Wildeintraege.add(w);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

            }

            }

        }


        try {
            // The background colour shows which table was used: green with white text for the
            // preference data, yellow with black text for the built-in fallback.
            if (Wildeintraege.size() != 0) {

                tvanzeige.setBackgroundColor(Color.parseColor("#FF308801"));
                tvanzeige.setTextColor(Color.WHITE);

            } else {

                // Fallback table, parsed like the preference lines but from index 1 without
                // dropping a first character, and with every getPosition result reduced by one.
                String[] zeilen = WildDaten.von_franz.split("\n");

                for (int i = 1; i < zeilen.length; i++) {


                    try {
                        WildDaten.Wildeintrag w = new WildDaten.Wildeintrag();

                        String[] spalten = zeilen[i].split(",");
                        // The -1 shifts each position back one column, because these lines keep
                        // their first character.
                        w.WILDART = spalten[WildDaten.getPosition("WILDART") -1];
                        w.WILDSEX=spalten[WildDaten.getPosition("WILDSEX")-1];
                        try {
                            w.RF = Integer.parseInt(spalten[WildDaten.getPosition("RF")-1]);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        w.WILDNAME = spalten[WildDaten.getPosition("WILDNAME")-1];
                        try {
                            w.KLASSE = Integer.parseInt(spalten[WildDaten.getPosition("KLASSE")-1]);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        try {
                            w.KLASSEB = Integer.parseInt(spalten[WildDaten.getPosition("KLASSEB")-1]);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        try {
                            w.ALTVON = Integer.parseInt(spalten[WildDaten.getPosition("ALTVON")-1]);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        try {
                            w.ALTBIS = Integer.parseInt(spalten[WildDaten.getPosition("ALTBIS")-1]);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        try {
                            w.PLAN = Integer.parseInt(spalten[WildDaten.getPosition("PLAN")-1]);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        try {
                            w.IST = Integer.parseInt(spalten[WildDaten.getPosition("IST")-1]);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                        try {
                            if (spalten[WildDaten.getPosition("VORLAGE")-1].contains("J")) {
                                w.VORLAGE=true ;
                            }
                        } catch (Exception e) {
                            try {
                                w.VORLAGE=false;

                            } catch (Exception e1) {
                                Toast.makeText(this, e1.getMessage(), Toast.LENGTH_LONG).show();
                                continue;
                            }
                        }
                        try {
                            Wildeintraege.add(w);
                        } catch (Exception e) {
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

                    }
                }
                // Yellow marks that the built-in table was used.
                tvanzeige.setBackgroundColor(Color.YELLOW);
                tvanzeige.setTextColor(Color.BLACK) ;
            }
            // Stays as the shown text when no row matches; each field in MainActivity then keeps
            // its earlier value.
            tvanzeige.setText("kein Eintrag für " + MainActivity.Wildart_name) ;
            for (int i = 0; i < Wildeintraege.size(); i++) {

                // Species code and sex are compared ignoring case. The first row whose inclusive
                // age range covers MainActivity.Alter wins: for age 3, rows 1–2 and 2–5 give the
                // second.
                if (MainActivity.Wildart.equalsIgnoreCase(Wildeintraege.get(i).WILDART)
                ) {
                    if (MainActivity.Wildsex.equalsIgnoreCase(Wildeintraege.get(i).WILDSEX )) {
                        WildDaten.Wildeintrag w = Wildeintraege.get(i);
                    // Both bounds are inclusive, so an age equal to ALTVON or ALTBIS matches.
                    if (w.ALTVON <= MainActivity.Alter && w.ALTBIS >= MainActivity.Alter) {

                        MainActivity.Wildart = w.WILDART;
                        // The display name is picked by testing the code for "RO", "RE", "GA" and
                        // "MU" in that order; any other code gives "ERROR".
                        if (w.WILDART.contains("RO")) {
                            MainActivity.Wildart_name = "Rotwild";
                        } else {
                            if (w.WILDART.contains("RE")) {
                                MainActivity.Wildart_name = "Rehwild";
                            } else {
                                if (w.WILDART.contains("GA"))
                                    MainActivity.Wildart_name = "Gams";
                                else
                                if(w.WILDART.contains("MU")) {

                                    MainActivity.Wildart_name = "Murmeltier";
                                }else
                                MainActivity.Wildart_name = "ERROR";

                            }
                        }

                        // Only "M", in either case, counts as male here; any other sex code is
                        // shown as female.
                        String geschechtsbezeichnung = "";
                        if (w.WILDSEX.equalsIgnoreCase("M")) {
                            geschechtsbezeichnung = "Männl.";
                        } else {
                            geschechtsbezeichnung = "Weibl.";
                        }
                        // These writes replace the values from the previous screen, so sex and
                        // species code take the spelling used in the table.
                        MainActivity.Wildartbezeichnung = w.WILDNAME;
                        MainActivity.Wildsex = w.WILDSEX;
                        MainActivity.Klasse = w.KLASSE ;
                        MainActivity.Vorlage = w.VORLAGE ;
                        tvanzeige.setGravity(Gravity.CENTER);
                        tvanzeige.setText(MainActivity.Wildart_name + " " +
                                MainActivity.Wildartbezeichnung +  " Kl." + MainActivity.Klasse + " " +
                                geschechtsbezeichnung + " " +
                                MainActivity.Alter + " Jahre " +
                                MainActivity.Gewicht + " Kg");
                        break;
                    }

                }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // && binds tighter than ||, so the test means (RE or RO) and male, or GA of either sex.
        // For example, a female GA shows the trophy box, while a female RE does not.
        try {
            //------------Wildname TReofee dann Enden


            if ((MainActivity.Wildart.equalsIgnoreCase("RE") ||
                    MainActivity.Wildart.equalsIgnoreCase("RO")) &&
                                            MainActivity.Wildsex.equalsIgnoreCase("M")
                    ||             MainActivity.Wildart.equalsIgnoreCase("GA")        ) {
                cbtr.setVisibility(View.VISIBLE);
                cbtr.setEnabled(true);
                cbtr.setChecked(true);
                // GA gets the trophy checkbox but never the ends field.
                if (! MainActivity.Wildart.equalsIgnoreCase("GA")) {
                    tvenden.setVisibility(View.VISIBLE);
                    edenden.setVisibility(View.VISIBLE);
                    edenden.setEnabled(true);
                    showSoftKeyboard(edenden,1);
                }
                // Toggling the box shows the ends field and its keyboard when checked (not for
                // GA), and otherwise hides it and moves the keyboard to the note field.
                cbtr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (cbtr.isChecked() && !(MainActivity.Wildart.equalsIgnoreCase("GA")) ) {
                            tvenden.setVisibility(View.VISIBLE);
                            edenden.setVisibility(View.VISIBLE);
                            edenden.setEnabled(true);
                            showSoftKeyboard(edenden,1);
                        } else {
                            tvenden.setVisibility(View.INVISIBLE);
                            edenden.setVisibility(View.INVISIBLE);
                            edenden.setEnabled(false);
                            showSoftKeyboard(edNotiz,1) ;
                        }
                    }
                });

            }
            // Records the box state right after setup: checked for the species above, otherwise
            // whatever the layout gives the hidden box. The Enter handler records it again later.
            MainActivity.Trophy = cbtr.isChecked() ;

        } catch (Exception e) {
            Toast.makeText( this,e.getMessage(), Toast.LENGTH_LONG).show();
        }
        //--------------------------

        try {

            // Verwertung is always offered; its values come from WildDaten.Verwertung.
            tvverwertung.setVisibility(View.VISIBLE);
            adapterVerwertung.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            verwertung.setAdapter(adapterVerwertung);
            verwertung.setOnItemSelectedListener(this);
            verwertung.setVisibility(View.VISIBLE);
            // Vorlage date and person are asked for a female RO, for any Hege kill, and for any
            // kill whose matched row has VORLAGE set. The OK handler tests the same condition
            // again when it builds the preview.
            if (( MainActivity.Wildart.equalsIgnoreCase("RO") &&
                    MainActivity.Wildsex.equalsIgnoreCase("W") )||
                    MainActivity.Abschussart.contains("Hege")||
                    MainActivity.Vorlage) {
                tvgruenvorlage.setVisibility(View.VISIBLE);
                // The label becomes "Hegemeister" only for Hege kills and otherwise keeps its
                // layout text; that label is later used as the field name in the mail body.
                if (MainActivity.Abschussart.contains("Hege")) {
                    tvgruenvorlage.setText("Hegemeister");
                }

                adapterGruenvorlage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                gruenvorlage.setAdapter(adapterGruenvorlage);
                gruenvorlage.setOnItemSelectedListener(this);
                gruenvorlage.setVisibility(View.VISIBLE);
                // The button text defaults to today in two-digit day-month-year form with hyphens.
                // The mail and the CSV use this text, not neuesdatum.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy", Locale.getDefault());
                btdatum.setVisibility(View.VISIBLE);
                btdatum.setText(sdf.format(new Date()));
                // Opens a calendar dialog; choosing a day sets the button text at once, and OK
                // formats neuesdatum again before closing.
                btdatum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button okbt;



                        final Dialog dialog = new Dialog(Pruefung.this);
                        dialog.setContentView(R.layout.fuerdatum);
                        CalendarView cw = dialog.findViewById(R.id.calendarView);
                        // Selection is limited to the range from now back 864000000 ms, which is
                        // 864000000 / 86400000 = 10 days.
                        cw.setMaxDate((new Date()).getTime());
                        // The minimum is measured from the current time, so the oldest allowed day
                        // is ten days back from this moment.
                        cw.setMinDate((new Date()).getTime() - (864000000));
                        // Reset so that pressing OK without choosing a day writes the current date
                        // again.
                        neuesdatum = new Date();
                        cw.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {


                            @Override
                            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                                // The date is built from the calendar's year, month and day values
                                // and shown on the button straight away.
                                neuesdatum = new Date(year, month, dayOfMonth) ;
                                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy") ;
                                String neuesdatum_txt = sdf.format(neuesdatum.getTime());
                                btdatum.setText(neuesdatum_txt);

                                }
                        });
                        okbt = dialog.findViewById(R.id.btok);
                        okbt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
                                    // Formats the stored date again, so the button shows the last
                                    // chosen day or, if none was picked, the current one.
                                    String txt = sdf.format(new Date(neuesdatum.getTime()));
                                    btdatum.setText(txt);
                                } catch (Exception e) {
                                    Toast.makeText(Pruefung.this, e.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                });
                tvvorlagedatum.setVisibility(View.VISIBLE);
            }

            // Reached only if everything above in this stage worked, which leaves the back button
            // off after an earlier exception.
            btzurueck.setEnabled(true);
            edNotiz.setVisibility(View.VISIBLE);
            // Enter in the note field is the step that confirms the input: it stores the trophy
            // flag, the ends and the note, then shows the continue button.
            edNotiz.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                MainActivity.Trophy = cbtr.isChecked() ;
                                try {
                                    // Empty or non-numeric ends text becomes 0: "" gives 0, "8"
                                    // gives 8.
                                    MainActivity.Enden=Integer.parseInt(edenden.getText().toString());
                                } catch (Exception e) {
                                    MainActivity.Enden=0;
                                }
                                MainActivity.Notiz = edNotiz.getText().toString() ;
                                btokweiter.setEnabled(true) ;
                                btokweiter.setVisibility(View.VISIBLE);
                                break;
                        }

                    }
                    // Returns false, so the key is still handled normally by the EditText after
                    // this.
                    return false;
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Going back returns RESULT_CANCELED and sends nothing.
        btzurueck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED) ;
                finish();
            }
        });
        // Puts focus and the keyboard on the ends field when it is active, otherwise on the note
        // field.
        if (edenden.isEnabled()) {
            showSoftKeyboard(edenden,1);
        } else {
            showSoftKeyboard(edNotiz,1) ;
        }
        // Shows a preview of the report in a dialog. Cancel only closes the dialog; OK sends mail
        // and SMS, uploads the CSV record and ends the activity.
        btokweiter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Handle press on the submit button
                Button okbt, cancelbt;

                final Dialog dialog = new Dialog(Pruefung.this);
                dialog.setContentView(R.layout.wildeintrag);
                okbt = dialog.findViewById(R.id.btok);
                cancelbt = dialog.findViewById(R.id.btcancel);
                ListView listView = dialog.findViewById(R.id.lvtext);
                // Preview lines are built from the MainActivity fields and the current spinner
                // selections.
                ArrayList<String> str = new ArrayList<String>();
                String neuerabschuss =
                        "Abschussart:" + MainActivity.Abschussart;
                str.add(neuerabschuss);
                neuerabschuss = "Verwertung: " +  verwertung.getSelectedItem().toString();
                str.add(neuerabschuss) ;
                neuerabschuss = "Wildart:    " + MainActivity.Wildart_name;
                str.add(neuerabschuss);
                // The name and class line is left out when the matched row gave no name.
                if (!MainActivity.Wildartbezeichnung.isEmpty()) {
                    neuerabschuss="Wildname:   " + MainActivity.Wildartbezeichnung +
                                        " Kl."+MainActivity.Klasse ;
                    str.add(neuerabschuss);
                }
                if (MainActivity.Wildsex.equalsIgnoreCase("M")) {
                    neuerabschuss = "Geschlecht: Männlich";
                } else {
                    neuerabschuss = "Geschlecht: Weiblich";
                }
                str.add(neuerabschuss);

                neuerabschuss = "Gewicht:    " + MainActivity.Gewicht + " Kg." ;
                str.add(neuerabschuss);
                neuerabschuss = "Alter:      " + MainActivity.Alter + " Jahre" ;
                str.add(neuerabschuss);
                // The preview uses MainActivity.Trophy from the last Enter, while the mail body
                // below reads the checkbox directly.
                if (MainActivity.Trophy) {
                    neuerabschuss="Trophäe:    vorhanden" ;
                    str.add(neuerabschuss);

                    if(!MainActivity.Wildart.equalsIgnoreCase("GA")) {
                        neuerabschuss = "Endenzahl:  " + MainActivity.Enden;
                        str.add(neuerabschuss);
                    }
                }
               // Same condition as for showing the Vorlage views in onCreate, so the spinner and
               // date button are set up whenever this line is added.
               if(     ( MainActivity.Wildsex.equalsIgnoreCase("W") &&
                         MainActivity.Wildart.equalsIgnoreCase("RO"))   ||
                       MainActivity.Abschussart.contains("Hege")||
                       MainActivity.Vorlage   ) {
                   neuerabschuss = "Vorlage am: " + btdatum.getText() +
                                    "\nVor.Person: " + gruenvorlage.getSelectedItem().toString() ;
                   str.add(neuerabschuss);
               }

                Typeface mTypeface = Typeface.MONOSPACE;

                // Each row is styled as monospace bold blue 18sp text, so the padded labels line
                // up in columns.
                ArrayAdapter adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, str) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TextView txtView = (TextView) super.getView(position, convertView, parent);
                        txtView.setTypeface(mTypeface);
                        txtView.setTextColor(Color.parseColor("#FF3E80F1"));
                        txtView.setTypeface(txtView.getTypeface(), Typeface.BOLD);
                        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        return txtView;
                    }
                };
                listView.setAdapter(adapter);

                // Cancelling keeps every entry, so the user can edit and press the continue button
                // again.
                cancelbt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });


                // The order is: build the mail text, collect recipients, mail, SMS, set RESULT_OK,
                // then the FTP upload, whose outcome decides when the activity ends.
                okbt.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        // Handle press on the submit button
                        SharedPreferences myeinstellung = getSharedPreferences( getPackageName() +"_preferences", MODE_PRIVATE );

                        //----------------------------------------------------------------------------------

                        String content_text = "" ;
                        // Created here so the upload at the end can use it.
                        VomFTPServer ftpdaten = new VomFTPServer();
                        content_text += "Datum: " + MainActivity.Abschussdatum + "\n" ;
                        content_text += "Schütze: " + MainActivity.Schueze + "\n" ;
                        content_text += "Jagdkarte: " + MainActivity.Kartennummer + "\n\n" ;
                        content_text += "Abgangsart: " + MainActivity.Abschussart + "\n" ;
                        // The mail body counts any sex code containing an uppercase "M" as male.
                        if (MainActivity.Wildsex.contains("M")) {
                            content_text += "Geschlecht: männlich" + "\n" ;
                        } else {
                            content_text += "Geschlecht: weiblich" + "\n" ;
                        }
                        content_text += "Gewicht: " + MainActivity.Gewicht + " Kg.\n" ;
                        content_text += "Alter: " + MainActivity.Alter + " Jahre\n\n" ;
                        content_text += "Wildart: " + MainActivity.Wildart_name + "\n" ;
                        content_text += "--> " + MainActivity.Wildartbezeichnung+" Kl."  + MainActivity.Klasse + "\n\n" ;
                        if (cbtr.isChecked())
                        {
                            content_text += "Trophäe vorhanden: JA\n" ;
                            content_text += "Endenzahl: " + edenden.getText().toString() + "\n" ;
                        } else {
                            content_text += "Trophäe vorhanden: NEIN\n" ;
                        }
                        content_text += "Verwertung: " + verwertung.getSelectedItem().toString() + "\n" ;
                        // The Vorlage line is added only when its views were made visible in
                        // onCreate; its label is the text of tvgruenvorlage.
                        if (tvgruenvorlage.getVisibility() != View.INVISIBLE) {
                            content_text += tvgruenvorlage.getText() + ": " + btdatum.getText().toString() + " " +  gruenvorlage.getSelectedItem().toString() + "\n\n" ;
                        }
                        if (!edNotiz.getText().toString().isEmpty()) {
                            content_text += "Vermerk: " + edNotiz.getText().toString() + "\n" ;
                        }

                        // Email addresses are joined with ',' and phone numbers with ';'.
                        StringBuilder toname = new StringBuilder("") ;
                        StringBuilder sntonr = new StringBuilder("");
                        String subject ="Abschussmeldung" ;

                        // ------------------Mehrfache empfänger--------------------
                        Intent mailintent = new Intent();
                        // This broadcast goes out before any of the status broadcasts that follow.
                        mailintent.setAction("com.renvovio.CLEAR");
                        sendBroadcast(mailintent);
                        // Reads mail1 to mail3 and skips empty ones; a value containing "@" counts
                        // as email, anything else as an SMS number. For example, an address in
                        // mail1 and a number in mail2 give one entry in each list.
                        for (int i=1;i<4;i++) {
                            String empfaenger = myeinstellung.getString("mail"+i, "") ;
                            if (!empfaenger.isEmpty()) {

                                if (empfaenger.contains("@") ) {
                                    if (toname.length()== 0) {
                                        toname.append(empfaenger);
                                    } else {
                                        toname.append(",") ;
                                        toname.append(empfaenger) ;
                                    }
                                } else {
                                    if (sntonr.length()==0) {
                                        sntonr.append(empfaenger) ;
                                    } else {
                                        sntonr.append(";") ;
                                        sntonr.append(empfaenger) ;
                                    }
                                }
                            }
                        }
                        // Every status message goes out with this action; each putExtra replaces
                        // the "nachricht" value from the one before.
                        Intent mailreturnintent= new Intent() ;
                        mailreturnintent.setAction("com.renvovio.SOME_ACTION");
                        // Mail is sent only when at least one email recipient exists.
                        if (toname.length() >0) {
                            SendeMail.sende(Pruefung.this.getBaseContext(), myeinstellung, content_text, toname, mailreturnintent, subject);
                        }
                        // One SMS per number, with 500 ms of waiting before each and a status
                        // broadcast after each. An exception stops the remaining numbers.
                        if (sntonr.length() > 0) {
                            try {
                                String[] empfaenger = sntonr.toString().split(";");
                                for (int i = 0; i < empfaenger.length; i++) {
                                    // This sleep runs on the thread that called onClick, so the
                                    // dialog waits 500 ms for each number.
                                    Thread.sleep(500);
                                    // In debug mode no SMS is sent, but the status broadcast and
                                    // log line still happen.
                                    if (!MainActivity.debug) {
                                        sendSMS(empfaenger[i], "Abschussmeldung von " +
                                                myeinstellung.getString("jaeger_name", "ERROR") + "\n\n" +
                                                content_text);
                                    }
                                    mailreturnintent.putExtra("nachricht", " SMS an "+ empfaenger[i]);
                                    sendBroadcast(mailreturnintent);
                                    Log.i("SEPP","sende SMS " + (i+1) ) ;
                                }

                            } catch (Exception e) {
                                Toast.makeText(Pruefung.this.getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        Intent result_intent = new Intent();

                        // The result is OK before the upload, and it does not change whatever the
                        // upload returns.
                        setResult(RESULT_OK, result_intent);
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            Toast.makeText(Pruefung.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        try {
                                String csvData;
                                // CSV record: date, card number, shooter, kind of kill, species
                                // name, sex, weight, age, Verwertung, Vorlage date and person.
                                // Each field ends with ';', giving 11 semicolons in both branches
                                // below.
                                csvData = MainActivity.Abschussdatum +
                                ";" + MainActivity.Kartennummer +
                                ";" + MainActivity.Schueze +
                                ";" + MainActivity.Abschussart +
                                ";" + MainActivity.Wildart_name +
                                ";";
                        if (MainActivity.Wildsex.contains("M")) {
                            csvData += "männlich;";
                        } else {
                            csvData += "weiblich;";
                        }
                        csvData += MainActivity.Gewicht +
                            ";" + MainActivity.Alter +
                            ";" + verwertung.getSelectedItem().toString() + ";" ;
                        // With a Vorlage the record gains date and person, each ending in ';'.
                        // Otherwise it gets the two fields empty, ";;".
                        if (tvgruenvorlage.getVisibility() != View.INVISIBLE) {
                          csvData += btdatum.getText().toString() + ";" +
                                        gruenvorlage.getSelectedItem().toString()  + ";" ;
                        } else {
                            csvData += ";;" ;
                        }
                        // Reads the FTP settings from MainActivity.myeinstellung; the port
                        // defaults to 21, and a non-numeric port throws NumberFormatException,
                        // which the catch below handles.
                        ftpdaten.SendeDaten(Pruefung.this, MainActivity.myeinstellung.getString("ftp_adresse", ""),

                                Integer.parseInt(MainActivity.myeinstellung.getString("ftp_port", "21")),
                                MainActivity.myeinstellung.getString("ftp_user", ""),
                                 MainActivity.myeinstellung.getString("ftp_passwort", ""),
                                 MainActivity.myeinstellung.getString("ortschaft", ""),
                                  MainActivity.myeinstellung.getString("kartennummer", ""),
                                   csvData,
                        new Lizenz_listener() {
                            @Override
                            public void LizenzErgebnis(boolean lizensok,
                                                                              String name,
                                                                              String kartennummer,
                                                                              String Ortschaft,
                                                                              String Message)  throws UnsupportedEncodingException {

                                        // When the check fails, an alert shows the returned
                                        // message and the "not saved" status is broadcast at once;
                                        // the activity ends only when the alert's button is
                                        // pressed.
                                        if(!lizensok) {
                                            AlertDialog.Builder builder;
                                            builder = new AlertDialog.Builder(Pruefung.this);
                                            builder.setTitle("Berechtigung fehlt !");
                                            builder.setMessage(Message);
                                            builder.setIcon(R.drawable.exclamation_warning_icon);
                                            builder.setCancelable(true);
                                            builder.setPositiveButton("Gelesen !", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which ) {
                                                               dialog.dismiss() ;
                                                                Pruefung.this.finish() ;
                                                                 }
                                                                    });
                                            builder.show();
                                            mailreturnintent.putExtra("nachricht", " "
                                                    +MainActivity.Netzzustand+"\n Abschussmeldung nicht gesichert !");

                                            sendBroadcast(mailreturnintent);
                                        } else {
                                            // On success, "saved" is broadcast, the preview dialog
                                            // is closed and the activity ends.
                                            mailreturnintent.putExtra("nachricht", " "
                                                    +MainActivity.Netzzustand+"\n Abschussmeldung gesichert !");
                                            sendBroadcast(mailreturnintent);
                                            dialog.dismiss();
                                            Pruefung.this.finish() ;
                                        }

                                        }
                                        });

                        } catch (IOException | NumberFormatException e) {
                            // A transfer error or a port that is no number still reports the
                            // report as not saved, then closes the dialog and the activity.
                            Toast.makeText(Pruefung.this,"ERROR "+ e.getMessage(), Toast.LENGTH_LONG).show();
                            mailreturnintent.putExtra("nachricht", " "
                                    +MainActivity.Netzzustand+"\n Abschussmeldung nicht gesichert !");
                            sendBroadcast(mailreturnintent);
                           dialog.dismiss();
                            Pruefung.this.finish() ;

                         }


                    }

                 }

                );

                dialog.show();

            }
        }
        );
    }
    /**
     * Sends one text as a multipart SMS; the sent and delivered PendingIntents are also stored in
     * MainActivity fields.
     */
    private void sendSMS(String phoneNumber, String message) {
        Log.i("SEPP", "Tel.Nr = "+phoneNumber);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels the PendingIntent made for the previous
        // number and creates a new one. Newer Android versions require a mutability flag, which
        // FLAG_IMMUTABLE supplies.
        MainActivity.sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(MainActivity.SENT), PendingIntent.FLAG_CANCEL_CURRENT |PendingIntent.FLAG_IMMUTABLE);
        MainActivity.deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(MainActivity.DELIVERED),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SmsManager smsManager = SmsManager.getDefault();

        // divideMessage splits the text into parts that fit SMS size limits, so long reports go
        // out as several parts.
        ArrayList<String> parts = smsManager.divideMessage(message);
        ArrayList<PendingIntent> sentIntentArray = new ArrayList<PendingIntent>();
        sentIntentArray.add(MainActivity.sentPI);
        ArrayList<PendingIntent> deliveryIntentArray = new ArrayList<PendingIntent>();
        deliveryIntentArray.add(MainActivity.deliveredPI);

        // Passes one sent and one delivery intent for the whole list of parts; the source address
        // argument is null.
        smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntentArray, deliveryIntentArray);



    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
