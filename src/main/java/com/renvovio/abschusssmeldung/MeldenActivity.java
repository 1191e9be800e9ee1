/*
 * Shows a form for a single report: shooter name and card number (pre-filled from shared
 * preferences), a date chosen in a dialog, age, weight, sex, and two spinner choices. Validation
 * runs in editor-action listeners and again in full when the weiter button is pressed. Accepted
 * values go into static fields of MainActivity, and then Pruefung is started with request code
 * 4711. A successful result hides layout1 and shows layout2. Messages broadcast as SOME_ACTION are
 * appended to tvergebnis, CLEAR empties it, and a long press on btende asks before deleting the
 * card-number CSV file through VomFTPServer.
 */
package com.renvovio.abschusssmeldung;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is itself the item-selected listener for both spinners, so onItemSelected tells
 * them apart by comparing the adapterView reference.
 */
public class MeldenActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner spabschussart;
    Spinner wildart;
    ArrayAdapter adapterAbschussart;
    ArrayAdapter adapterWildart;
    CheckBox cbmann;
    CheckBox cbweib;
    EditText edname;
    EditText ed_alter;
    /**
     * alter_ok and gewicht_ok are set by the editor-action listeners and recomputed by the weiter
     * button, which starts Pruefung only when both are true.
     */
    boolean alter_ok = false;
    EditText ed_gewicht;
    boolean gewicht_ok = false;
    /**
     * Holds the date picked in the calendar dialog. It is reset to now each time the dialog opens,
     * so pressing OK without picking keeps today.
     */
    Date neuesdatum;

    // Zeigt per Broadcast gesendete Meldungen in tvergebnis an
    public class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("Abschuss", "" + intent.getAction());
            TextView anzeige = findViewById(R.id.tvergebnis);
            anzeige.setTextSize(20);
            anzeige.setTextColor(Color.BLACK);
            if (intent.getAction().equals("com.renvovio.SOME_ACTION")) {
                // Appends instead of replacing, so successive messages pile up one per line until
                // a CLEAR broadcast empties the view.
                anzeige.setText(anzeige.getText().toString() + intent.getStringExtra("nachricht") + "\n");
            }
            if (intent.getAction().equals("com.renvovio.CLEAR")) {
                anzeige.setText("");
            }
        }
    }

    Button btdatum;
    EditText ednummer;

    Button btende;

    ConnectionReceiver receiver;
    IntentFilter intentFilter;

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        if (adapterView == spabschussart) {
            // Any entry containing "Sonstiges" opens a radio-button dialog to pick a finer type
            // instead of storing the spinner text.
            if (spabschussart.getSelectedItem().toString().contains("Sonstiges")) {
                Dialog dlg = new Dialog(this);
                dlg.setContentView(R.layout.totesart);
                // The dialog is not cancelable, so only btauswahlok closes it.
                dlg.setCancelable(false);
                Button btok = dlg.findViewById(R.id.btauswahlok);
                btok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

                radioGroup = dlg.findViewById(R.id.radioGroup);

                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = dlg.findViewById(checkedId);
                        // The text of the checked radio button overwrites MainActivity.Abschussart
                        // each time the choice changes.
                        MainActivity.Abschussart= rb.getText().toString();
                    }
                });
                dlg.show();
                // show() does not block, so this default from WildDaten.Totart[0] is stored at
                // once and stays unless a radio button is checked.
                MainActivity.Abschussart= WildDaten.Totart[0];
            } else {
                MainActivity.Abschussart = spabschussart.getSelectedItem().toString();
            }
        } else if (adapterView == wildart) {
            String wname = wildart.getSelectedItem().toString();
            // The first matching substring wins: an entry containing "Rehw" becomes "RE", and a
            // name matching none of the four tests becomes "ERROR".
            if (wname.contains("Rehw"))
                MainActivity.Wildart = "RE";
            else if (wname.contains("Rotw"))
                MainActivity.Wildart = "RO";
            else if (wname.contains("Gams"))
                MainActivity.Wildart = "GA";
            else if (wname.contains("Murm"))
                MainActivity.Wildart = "MU";
            else
                MainActivity.Wildart = "ERROR";

                // The full spinner text is kept next to the two-letter code.
                MainActivity.Wildart_name = wname;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * A positive visible value forces the keyboard open. Zero or less hides it using the view's
     * window token. Any exception is only shown as a toast.
     */
    public void showSoftKeyboard(View edt, int visible) {
        try {
            edt.requestFocus();
            if (visible > 0) {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imeManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imeManager.hideSoftInputFromWindow(edt.getWindowToken(),
                        0);
            }

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_melden);

        receiver = new ConnectionReceiver();
        // The filter covers just the two actions that onReceive handles. The receiver is
        // registered in onPostResume.
        intentFilter = new IntentFilter("com.renvovio.SOME_ACTION");
        intentFilter.addAction("com.renvovio.CLEAR");

        // Two-digit day, month and year separated by hyphens; the calendar dialog writes the
        // button in the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy", Locale.getDefault());
        String datum = sdf.format(new Date());

        super.onPostResume();
        // Reads the file named package name plus "_preferences", the name used for default shared
        // preferences.
        SharedPreferences einstellung = getSharedPreferences(this.getPackageName() + "_preferences", MODE_PRIVATE);

        btdatum = findViewById(R.id.btdatum);
        btdatum.setText(datum);

        MeldenActivity context = this;
        // Each click builds a new calendar dialog and fills neuesdatum and the button text from
        // it.
        btdatum.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                Dialog d = new Dialog(context);
                d.setContentView(R.layout.fuerdatum);
                CalendarView kalender = d.findViewById(R.id.calendarView);
                // The range runs from now back 1000*60*60*24*10 = 864,000,000 ms, i.e. ten days.
                // The product still fits in an int.
                kalender.setMaxDate(new Date().getTime());
                // höchstens 10 Tage zurück
                kalender.setMinDate(new Date().getTime() - 1000 * 60 * 60 * 24 * 10);
                neuesdatum = new Date();

                kalender.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                    @Override
                    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                        // The button text changes right away on each pick, before OK is pressed.
                        neuesdatum = new Date(year, month, dayOfMonth);
                        final String neuesDatumText = new SimpleDateFormat("dd-MM-yy").format(neuesdatum.getTime());
                        btdatum.setText(neuesDatumText);
                    }
                });

                Button btok = d.findViewById(R.id.btok);
                btok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // OK formats whatever neuesdatum holds, then sends the keyboard to
                            // ed_alter so entry continues with the age.
                            String neuesDatumText = new SimpleDateFormat("dd-MM-yy").format(new Date(neuesdatum.getTime()));
                            btdatum.setText(neuesDatumText);

                        } catch (Exception ell) {
                            ell.getMessage();
                        }
                        showSoftKeyboard(ed_alter, 1);
                        d.dismiss();


                    }
                });

                Button btabbruch = d.findViewById(R.id.btcancel);
                btabbruch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Cancel discards any pick and puts today's date back on the button.
                            String neuesDatumText = new SimpleDateFormat("dd-MM-yy").format(new Date());
                            btdatum.setText(neuesDatumText);
                        } catch (Exception ell) {
                            ell.getMessage();
                        }
                        showSoftKeyboard(ed_alter, 1);
                        d.dismiss();
                    }
                });


                d.show();
                // Hides the keyboard for the tapped button while the calendar is shown.
                showSoftKeyboard(v, 0);
            }
        });


        edname = findViewById(R.id.edname);
        // The value is pre-filled from preferences, with "Fehler" shown when the key is missing.
        edname.setText(einstellung.getString("jaeger_name", "Fehler"));
        edname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only IME_ACTION_NEXT is checked. Returning true consumes every action, so focus
                // moves only through the explicit requestFocus calls.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        // A trimmed name of 9 characters, or an error still set on the field,
                        // keeps focus here. With 10 characters, focus moves to ed_alter.
                        if (edname.getError() != null || edname.getText().toString().trim().length() <= 9) {
                            edname.requestFocus();
                            edname.setError("min. 10 Zeichen");
                        } else {
                            ed_alter.requestFocus();
                        }

                    } catch (Exception ee) {
                        edname.requestFocus();
                    }

                }
                return true;
            }
        });
        // Both branches apply the same 10-character test, so the error marker is refreshed
        // whenever focus enters or leaves the field.
        edname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (edname.getText().toString().trim().length() < 10) {
                        edname.setError("min. 10 Zeichen");
                    } else {
                        edname.setError(null);
                    }
                } else {
                    if (edname.getText().toString().trim().length() < 10) {
                        edname.setError("min 10 Zeichen");
                    } else {
                        edname.setError(null);
                    }
                }
            }
        });

        ednummer = findViewById(R.id.ednummer);
        ednummer.setText(einstellung.getString("kartennummer", "Fehler"));
        ednummer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        spabschussart = findViewById(R.id.spabschuss);
        spabschussart.setOnItemSelectedListener(this);

        wildart = findViewById(R.id.spwildart);
        wildart.setOnItemSelectedListener(this);
        // "RE" is the code used until the wildart spinner reports a selection.
        MainActivity.Wildart = "RE";

        cbmann = findViewById(R.id.cb_Mann);

        // A click on a checked box unchecks the other box, and a click that would uncheck it
        // checks it again. After any click, the clicked box is therefore the only one checked.
        cbmann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbmann.isChecked()) {
                    cbweib.setChecked(false);
                } else
                    cbmann.setChecked(true);
            }
        });

        cbweib = findViewById(R.id.cb_Weib);
        cbweib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbweib.isChecked()) {
                    cbmann.setChecked(false);
                } else
                    cbweib.setChecked(true);
            }
        });

        Button btweiter = findViewById(R.id.bt_weiter);
        btweiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View sender) {

                // -1 is a sentinel that fails the range test when parsing throws. Empty text gives
                // -1 and is rejected, while "42" passes and is stored in MainActivity.Alter.
                int zahl = -1;
                try {
                    zahl = Integer.parseInt(ed_alter.getText().toString());
                } catch (Exception eal) {
                }
                if (zahl < 0 || zahl > 99) {
                    Toast.makeText(MeldenActivity.this.getBaseContext(), "Alter von 0 bis 99 !", Toast.LENGTH_LONG).show();
                    ed_alter.requestFocus();
                    alter_ok = false;
                } else {
                    alter_ok = true;
                    MainActivity.Alter = zahl;
                }
                zahl = -1;
                try {
                    zahl = Integer.parseInt(ed_gewicht.getText().toString());
                } catch (Exception eal) {
                }
                // Weight must lie in 1..300, so 0 is rejected even though age 0 is allowed.
                if (zahl < 1 || zahl > 300) {
                    Toast.makeText(MeldenActivity.this.getBaseContext(), "Gewicht von 1 bis 300 !", Toast.LENGTH_LONG).show();
                    ed_gewicht.requestFocus();
                    gewicht_ok = false;
                } else {
                    gewicht_ok = true;
                    MainActivity.Gewicht = zahl;
                }

                // This check runs after age and weight were already validated, toasted and stored,
                // and it returns before anything else is stored.
                if (edname.getText().toString().trim().length() < 10) {

                    Toast.makeText(MeldenActivity.this.getBaseContext(), "Name des Schützen ist zu kurz! !", Toast.LENGTH_LONG).show();
                    return;

                }

                if (alter_ok && gewicht_ok) {

                    // Meldung anzeigen
                    TextView anzeige = findViewById(R.id.tvergebnis);
                    anzeige.setBackgroundColor(Color.LTGRAY);
                    anzeige.setText("");

                    // An unchecked Mann box counts as "W", including the case where neither box
                    // was ever checked.
                    if (cbmann.isChecked())
                        MainActivity.Wildsex = "M";
                    else
                        MainActivity.Wildsex = "W";

                    // The date is taken from the button text, so it is whatever the calendar
                    // dialog last wrote there.
                    MainActivity.Abschussdatum = btdatum.getText().toString();
                    MainActivity.Schueze = edname.getText().toString();
                    MainActivity.Kartennummer = ednummer.getText().toString();

                    Intent i = new Intent(MeldenActivity.this, Pruefung.class);


                    // 4711 must match the request code tested in onActivityResult.
                    startActivityForResult(i, 4711);

                }
            }

        });

        ed_alter = findViewById(R.id.ed_alter);
        ed_alter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                int zahl = -1;
                // alter_ok is cleared on every editor action. Returning !alter_ok consumes invalid
                // input and every non-NEXT action, which keeps focus on the field. This listener
                // does not write MainActivity.Alter; only the weiter button does.
                alter_ok = false;
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    try {
                        zahl = Integer.parseInt(ed_alter.getText().toString());
                    } catch (Exception eal) {
                    }
                    if (zahl < 0 || zahl > 99) {
                        Toast.makeText(MeldenActivity.this.getBaseContext(), "Alter von 0 bis 99 !", Toast.LENGTH_LONG).show();
                        ed_alter.requestFocus();
                        alter_ok = false;
                    } else {
                        alter_ok = true;
                    }
                }
                return !alter_ok;
            }
        });

        ed_gewicht = findViewById(R.id.ed_gewicht);
        ed_gewicht.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                int zahl;
                gewicht_ok = false;
                // Weight reacts to IME_ACTION_DONE rather than NEXT, and otherwise follows the
                // same pattern as the age listener.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    zahl = -1;
                    try {
                        zahl = Integer.parseInt(ed_gewicht.getText().toString());
                    } catch (Exception eal) {
                    }
                    if (zahl < 1 || zahl > 300) {
                        Toast.makeText(MeldenActivity.this.getBaseContext(), "Gewicht von 1 bis 300 !", Toast.LENGTH_LONG).show();
                        ed_gewicht.requestFocus();
                        gewicht_ok = false;
                    } else {
                        gewicht_ok = true;
                    }
                }
                return !gewicht_ok;
            }

        });


        btende = findViewById(R.id.btende);
        btende.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The long press asks for confirmation before deleting the CSV file named after the card
        // number.
        btende.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Sicherungsfile nach Rückfrage löschen
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MeldenActivity.this);
                alertDialog.setTitle("Sicherungsfile löschen ?");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("JA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        VomFTPServer vsenden = new VomFTPServer();
                        try {
                            Intent intent = new Intent();
                            // The file name comes from the stored kartennummer preference, not
                            // from the possibly edited ednummer field.
                            String antwort = vsenden.loescheFile(MeldenActivity.this, einstellung.getString("kartennummer", "Fehler")+ ".csv");
                            // The reply is broadcast as SOME_ACTION, so this activity's own
                            // receiver appends it to tvergebnis.
                            intent.setAction("com.renvovio.SOME_ACTION");
                            intent.putExtra("nachricht", " " + antwort);
                            // Broadcast intent
                            MeldenActivity.this.sendBroadcast(intent);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();

                        }
                    }
                });
                alertDialog.setNegativeButton("NEIN", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
                // Returning false leaves the long press unconsumed, so releasing the button can
                // still deliver the normal click.
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4711) {
            // Only an OK result from Pruefung swaps the form (layout1) for layout2; any other
            // result leaves the form visible.
            if (resultCode == RESULT_OK) {
                findViewById(R.id.layout1).setVisibility(View.INVISIBLE);
                findViewById(R.id.layout2).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The adapters are rebuilt from the WildDaten arrays on every resume. A spinner given an
        // adapter reports its initial selection to onItemSelected, which refills MainActivity's
        // fields.
        adapterAbschussart = new ArrayAdapter<String>(MeldenActivity.this, android.R.layout.simple_spinner_item, WildDaten.Abschussart);
        adapterAbschussart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spabschussart.setAdapter(adapterAbschussart);

        adapterWildart = new ArrayAdapter<String>(MeldenActivity.this, android.R.layout.simple_spinner_item, WildDaten.Wildart);
        adapterWildart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wildart.setAdapter(adapterWildart);


        // Registered on each resume and unregistered in onDestroy.
        registerReceiver(receiver, intentFilter);

        ed_alter.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

}
