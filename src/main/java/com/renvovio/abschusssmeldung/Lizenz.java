/*
 * Shows a non-cancelable dialog that checks a place name and card number through a chain of
 * `Lizensierung` lookups and reports the outcome to a `Lizenz_listener`. With no network
 * (`MainActivity.Netzda` false) the listener gets `false` and "Kein Internet !" at once, and the
 * dialog closes. Otherwise `getOrtschaft` runs first. If it succeeds, `getLizenz`, `getConfig` and
 * `getWildkat` follow, each started from the previous callback. Each step colors its label and
 * writes its message into `anztext`. The cancel button's tag holds the verdict; only the last step
 * sets it to `true`, and pressing the button passes it to the listener and closes the dialog.
 */
package com.renvovio.abschusssmeldung;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

/**
 * Each instance builds and shows its dialog in the constructor. After that, all work happens in
 * the click, key and lookup callbacks, which share the view fields below.
 */
public class Lizenz {
    /**
     * Found in the inflated layout by the constructor. The callbacks read the edited texts from
     * these views and show each step's result as text and background color.
     */
    TextView anztext,tv_name,tv_ort,tv_kartennr,tv_config,tv_kateg;
    EditText ed_ort,ed_kartennummer;
    View promptsView;
    Button cancel_Button;
    /**
     * Receives the final result. It may be null, and every call site checks this before calling
     * it.
     */
    Lizenz_listener _ergebnislistener;
    /**
     * Kept as a field so the button click and the no-network path can dismiss the same dialog that
     * was shown.
     */
    AlertDialog alertDialog;
    Activity myaktivity;
    /**
     * Used by the constructor for the place field. Because the request is posted, `requestFocus`
     * runs on the view's message queue rather than at once, and the keyboard is shown only
     * implicitly.
     */
    public static void showKeyboard(EditText editText) {
        // focus and keyboard are requested once the view has processed its pending layout
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
    /**
     * Requests focus at once if the field lacks it, then posts a forced `showSoftInput`, so the
     * keyboard opens even where an implicit request would be ignored.
     */
    public void showKeyboard(Context context, EditText input) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        if (!input.hasFocus())
            input.requestFocus();
        input.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(input , InputMethodManager.SHOW_FORCED);
            }
        });
    }
    /**
     * `name`, `ort` and `kartennummer` must be non-null: `isEmpty` is called on `name`, and the
     * others are set into the fields and later read back as strings.
     */
    public Lizenz(LayoutInflater inak,Activity inaktivity,String name, String ort, String kartennummer, Lizenz_listener lizenz_listener) throws Exception {
        _ergebnislistener=lizenz_listener;
        myaktivity=inaktivity;
        // The package name plus "_preferences" is the file name Android uses for the default
        // shared preferences, so the lookups see the app's normal settings.
        String dueAllTypes = myaktivity.getPackageName() + "_preferences";
        SharedPreferences preferences= myaktivity.getSharedPreferences(dueAllTypes, Context.MODE_PRIVATE);
        // Inflated without a parent, because the builder below adopts the view as the dialog
        // content.
        promptsView = inak.inflate(R.layout.lizenz, null);
        anztext=(TextView) promptsView.findViewById(R.id.anztext);
        tv_name=(TextView) promptsView.findViewById(R.id.tvstatustext);
        ed_ort=(EditText) promptsView.findViewById(R.id.editTextTextOrtName);
        tv_ort=(TextView) promptsView.findViewById(R.id.textViewOrt);
        ed_kartennummer=(EditText) promptsView.findViewById(R.id.editTextTextKartenNo);
        tv_kartennr=(TextView) promptsView.findViewById(R.id.textViewKartenNr);
        tv_config=(TextView) promptsView.findViewById(R.id.textViewConfig);
        tv_kateg=(TextView) promptsView.findViewById(R.id.textViewKateg);
        cancel_Button = (Button) promptsView.findViewById(R.id.abbrechen);
        cancel_Button.setText("Abbrechen !");
        cancel_Button.setBackgroundColor(Color.RED);
        // The tag carries the verdict that the click passes to the listener as `ok`. `false` here
        // means "not verified" until a `getWildkat` callback sets it to `true`.
        cancel_Button.setTag(false);
        tv_name.setTextColor(Color.BLACK);
        ed_ort.setTextColor(Color.BLACK);
        ed_kartennummer.setTextColor(Color.BLACK);
        // With an empty name the label shows an input prompt instead. Every result sent to the
        // listener reads the name from this label, so with no network the prompt text itself
        // arrives as `name`.
        if (name.isEmpty()) {
            tv_name.setText("Geben Sie die Daten ein!");
        } else {
            tv_name.setText(name);
        }
        ed_ort.setText(ort);
        ed_kartennummer.setText(kartennummer);
        // Any exception from building the dialog or starting the lookups is swallowed here. The
        // constructor then returns normally, leaving the dialog in whatever state it reached.
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(inaktivity);
            alertDialogBuilder.setView(promptsView);
            alertDialog=alertDialogBuilder.create();
            // Back key and outside touches cannot close the dialog, so the only ways out are the
            // button and the no-network branch.
            alertDialog.setCancelable(false);
            alertDialog.show();
            // The static network flag is read once, at construction. A later change in
            // connectivity does not affect this dialog.
            if (!MainActivity.Netzda) {
                if(_ergebnislistener != null) {
                    try {
                        // Reports failure with the prefilled field values, so the caller still
                        // gets back the data it passed in.
                        _ergebnislistener.LizenzErgebnis(false, tv_name.getText().toString(), ed_kartennummer.getText().toString(), ed_ort.getText().toString(),"Kein Internet !");
                    } catch (UnsupportedEncodingException unsupportedEncodingException) {
                        unsupportedEncodingException.printStackTrace();
                    }
                }
                // Closes right after showing, without wiring any listeners, so nothing else in
                // this constructor runs for this case.
                alertDialog.dismiss();

            } else {
                // Clearing these window flags lets the `EditText` fields in the custom view take
                // focus and receive the soft keyboard.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // Asks for the keyboard to be visible whenever the dialog window gets focus,
                // together with the posted focus request on the place field.
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                showKeyboard(ed_ort);
                // One click both reports and closes. The tag is passed as the verdict, so the
                // caller gets `true` only after a full chain has finished, and `false` otherwise.
                // The dialog is dismissed even if the listener throws.
                cancel_Button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (_ergebnislistener != null) {
                            try {
                                _ergebnislistener.LizenzErgebnis((Boolean) cancel_Button.getTag(), tv_name.getText().toString(), ed_kartennummer.getText().toString(), ed_ort.getText().toString(),"Lizenz Speichern ?");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        alertDialog.dismiss();
                    }
                });
                // Starts the chain with the prefilled place text. On success the field is replaced
                // by the returned place name before `getLizenz` reads it. On failure, no card
                // lookup and no card-field key handler are set up from this path.
                Lizensierung.getOrtschaft(inaktivity, preferences, ed_ort.getText().toString(), new Lizenz_listener() {
                    @Override
                    public void LizenzErgebnis(boolean ok, String name, String kartennummer, String Ortschaft, String meldung) throws UnsupportedEncodingException {
                        if (ok) {
                            ed_ort.setText(Ortschaft);
                            tv_ort.setBackgroundColor(Color.GREEN);
                            // `anztext` works as a running log: each successful step appends its
                            // `meldung` plus a newline. Failure branches replace the log instead
                            // of appending to it.
                            String sText=anztext.getText().toString();
                            anztext.setText(sText+meldung+"\n");
                            // Reads the place field, which was overwritten with the returned
                            // `Ortschaft` just above, so the license check uses the normalized
                            // place name.
                            Lizensierung.getLizenz(inaktivity, preferences, ed_kartennummer.getText().toString(), ed_ort.getText().toString(), new Lizenz_listener() {
                                @Override
                                public void LizenzErgebnis(boolean ok, String name, String kartennummer, String Ortschaft, String meldung) throws UnsupportedEncodingException {
                                    if (ok) {
                                        ed_kartennummer.setText(kartennummer);
                                        tv_name.setText(name);
                                        tv_kartennr.setBackgroundColor(Color.GREEN);
                                        // Uses the place returned by `getLizenz`, not the text
                                        // field, so later edits to the place field do not affect
                                        // this config lookup.
                                        Lizensierung.getConfig(inaktivity, preferences, Ortschaft, new Lizenz_listener() {
                                            @Override
                                            public void LizenzErgebnis(boolean ok, String kateg, String id, String Jagdart, String meldung) throws UnsupportedEncodingException {
                                                tv_config.setText(meldung);
                                                // A failed config only turns the label red. The
                                                // chain still goes on to `getWildkat` either way.
                                                if(ok) {
                                                    tv_config.setBackgroundColor(Color.GREEN);
                                                } else {
                                                    tv_config.setBackgroundColor(Color.RED);
                                                }
                                                String sText=anztext.getText().toString();
                                                anztext.setText(sText+meldung+"\n");
                                                Lizensierung.getWildkat(inaktivity, preferences, Jagdart, new Lizenz_listener() {
                                                    @Override
                                                    public void LizenzErgebnis(boolean ok, String name, String kartennummer, String Ortschaft, String meldung) throws UnsupportedEncodingException {
                                                        // The category step ends the chain. Whatever its
                                                        // `ok` is, it falls through to setting the button
                                                        // green with tag `true`. A failed category only
                                                        // makes its label yellow instead of green.
                                                        tv_kateg.setText(meldung);
                                                        if(ok) {
                                                            tv_kateg.setBackgroundColor(Color.GREEN);
                                                        } else {
                                                            tv_kateg.setBackgroundColor(Color.YELLOW);
                                                        }
                                                        String sText=anztext.getText().toString();
                                                        anztext.setText(sText+meldung+"\n");
                                                        // This is one of only three places where the tag
                                                        // becomes `true`, each at the end of a `getWildkat`
                                                        // callback. The button's caption and color change
                                                        // along with it, so the user can see when a click
                                                        // will report success.
                                                        cancel_Button.setText("Alles OK !");
                                                        cancel_Button.setBackgroundColor(Color.GREEN);
                                                        cancel_Button.setTag(true);
                                                    }
                                                });
                                            }
                                        });
                                    }else{
                                        // On license failure the message goes into the name label
                                        // and the card label turns red. The button and its tag are
                                        // left as they were.
                                        tv_name.setText(meldung);
                                        tv_kartennr.setBackgroundColor(Color.RED);
                                    }
                                    // Installed whether or not the license check succeeded. A
                                    // `View` keeps only one key listener, so this replaces any
                                    // handler set earlier, and a later place lookup replaces it
                                    // again. It captures the `Ortschaft` from the `getLizenz`
                                    // callback.
                                    ed_kartennummer.setOnKeyListener(new View.OnKeyListener() {
                                        @Override
                                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                                            // `onKey` fires for both key down and key up. Checking
                                            // `ACTION_DOWN` starts exactly one lookup per Enter
                                            // press.
                                            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                                                    try {
                                                        // Rechecks the edited card number against the
                                                        // captured place, not the current place field text.
                                                        Lizensierung.getLizenz(inaktivity,preferences, ed_kartennummer.getText().toString(), Ortschaft, new Lizenz_listener() {
                                                            @Override
                                                            public void LizenzErgebnis(boolean ok, String name, String kartennummer, String Ortschaft, String meldung) throws UnsupportedEncodingException {
                                                                if (ok) {
                                                                    ed_kartennummer.setText(kartennummer);
                                                                    tv_name.setText(name);
                                                                    tv_kartennr.setBackgroundColor(Color.GREEN);
                                                                    Lizensierung.getConfig(inaktivity,preferences, Ortschaft, new Lizenz_listener() {
                                                                        @Override
                                                                        public void LizenzErgebnis(boolean ok, String kateg, String id, String Jagdart, String meldung) throws UnsupportedEncodingException {
                                                                            tv_config.setText(meldung);
                                                                            if (ok) {
                                                                                tv_config.setBackgroundColor(Color.GREEN);
                                                                            } else {
                                                                                tv_config.setBackgroundColor(Color.RED);
                                                                            }
                                                                            // On this retry path the config message replaces the
                                                                            // log instead of being appended, so the log restarts
                                                                            // from this step.
                                                                            anztext.setText(meldung+"\n");
                                                                            Lizensierung.getWildkat(inaktivity,preferences, Jagdart, new Lizenz_listener() {
                                                                                @Override
                                                                                public void LizenzErgebnis(boolean ok, String name, String kartennummer, String Ortschaft, String meldung) throws UnsupportedEncodingException {
                                                                                    tv_kateg.setText(meldung);
                                                                                    if (ok) {
                                                                                        tv_kateg.setBackgroundColor(Color.GREEN);
                                                                                    } else {
                                                                                        tv_kateg.setBackgroundColor(Color.YELLOW);
                                                                                    }
                                                                                    String sText = anztext.getText().toString();
                                                                                    anztext.setText(sText + meldung + "\n");
                                                                                    cancel_Button.setText("Alles OK !");
                                                                                    cancel_Button.setBackgroundColor(Color.GREEN);
                                                                                    cancel_Button.setTag(true);
                                                                                }
                                                                            });
                                                                        }
                                                                    });
                                                                } else {
                                                                    // A failed retry withdraws any earlier "Alles OK":
                                                                    // the button turns red again and its tag is reset to
                                                                    // `false`, so a click now reports failure.
                                                                    anztext.setText(meldung + "\n");
                                                                    cancel_Button.setText("Abbrechen!");
                                                                    cancel_Button.setBackgroundColor(Color.RED);
                                                                    cancel_Button.setTag(false);
                                                                    tv_kartennr.setBackgroundColor(Color.RED);
                                                                }
                                                            }
                                                        });
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            // Returning `false` leaves the key event unconsumed,
                                            // so the `EditText` still handles Enter in its normal
                                            // way after the lookup starts.
                                            return false;
                                        }
                                    });
                                }
                            });
                        } else {
                            // Place not found: the log is replaced by the message, and the place
                            // label and button are reset to the failure state.
                            anztext.setText(meldung+"\n");
                            tv_ort.setBackgroundColor(Color.RED);
                            cancel_Button.setText("Abbrechen!");
                            cancel_Button.setBackgroundColor(Color.RED);
                            cancel_Button.setTag(false);
                        }
                    }
                });
                // Enter on the place field restarts the chain from the place lookup, using
                // whatever the user has typed.
                ed_ort.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // If the event is a key-down event on the "enter" button
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                                try {
                                    Lizensierung.getOrtschaft(inaktivity, preferences, ed_ort.getText().toString(), new Lizenz_listener() {
                                        @Override
                                        public void LizenzErgebnis(boolean ok, String name, String kartennummer, String Ortschaft, String meldung) throws UnsupportedEncodingException {
                                            if (ok) {
                                                ed_ort.setText(Ortschaft);
                                                // Unlike the initial lookup, this path also copies
                                                // the returned name into the name label.
                                                tv_name.setText(name);
                                                String sText=anztext.getText().toString();
                                                anztext.setText(sText+meldung+"\n");
                                                tv_ort.setBackgroundColor(Color.GREEN);
                                            } else {
                                                // Clears the name and marks both place and card as
                                                // failed, because a card check made against an
                                                // unknown place no longer holds.
                                                tv_name.setText("");
                                                tv_ort.setBackgroundColor(Color.RED);
                                                anztext.setText(meldung+"\n");
                                                cancel_Button.setText("Abbrechen!");
                                                cancel_Button.setBackgroundColor(Color.RED);
                                                cancel_Button.setTag(false);
                                                tv_kartennr.setBackgroundColor(Color.RED);
                                            }
                                            // Set up after every place lookup, successful or not,
                                            // so Enter on the card field always uses this
                                            // callback's `Ortschaft`. After a failure, that is
                                            // whatever the failed lookup returned.
                                            ed_kartennummer.setOnKeyListener(new View.OnKeyListener() {
                                                @Override
                                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                    // If the event is a key-down event on the "enter" button
                                                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                                                        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                                                            try {
                                                                // Runs the rest of the chain with the newly typed
                                                                // card number and the place from the latest place
                                                                // lookup.
                                                                Lizensierung.getLizenz(inaktivity, preferences, ed_kartennummer.getText().toString(), Ortschaft, new Lizenz_listener() {
                                                                    @Override
                                                                    public void LizenzErgebnis(boolean ok, String name, String kartennummer, String Ortschaft, String meldung) throws UnsupportedEncodingException {
                                                                        if (ok) {
                                                                            ed_kartennummer.setText(kartennummer);
                                                                            tv_name.setText(name);
                                                                            String sText=anztext.getText().toString();
                                                                            anztext.setText(sText+meldung+"\n");
                                                                            tv_kartennr.setBackgroundColor(Color.GREEN);
                                                                            Lizensierung.getConfig(inaktivity, preferences, Ortschaft, new Lizenz_listener() {
                                                                                @Override
                                                                                public void LizenzErgebnis(boolean ok, String kateg, String id, String Jagdart, String meldung) throws UnsupportedEncodingException {
                                                                                    // On this path the config and category messages are
                                                                                    // shown only in their own labels and are not
                                                                                    // appended to `anztext`.
                                                                                    tv_config.setText(meldung);
                                                                                    if (ok) {
                                                                                        tv_config.setBackgroundColor(Color.GREEN);
                                                                                    } else {
                                                                                        tv_config.setBackgroundColor(Color.RED);
                                                                                    }
                                                                                    // As on the other paths, `getWildkat` runs whatever
                                                                                    // the config result was, and its callback always
                                                                                    // sets the button to success.
                                                                                    Lizensierung.getWildkat(inaktivity, preferences, Jagdart, new Lizenz_listener() {
                                                                                        @Override
                                                                                        public void LizenzErgebnis(boolean ok, String name, String kartennummer, String Ortschaft, String meldung) throws UnsupportedEncodingException {
                                                                                            tv_kateg.setText(meldung);
                                                                                            if (ok) {
                                                                                                tv_kateg.setBackgroundColor(Color.GREEN);
                                                                                            } else {
                                                                                                tv_kateg.setBackgroundColor(Color.YELLOW);
                                                                                            }
                                                                                            cancel_Button.setText("Alles OK !");
                                                                                            cancel_Button.setBackgroundColor(Color.GREEN);
                                                                                            cancel_Button.setTag(true);
                                                                                        }
                                                                                    });
                                                                                }
                                                                            });
                                                                        } else {
                                                                            // A failed card check here appends to the log and
                                                                            // marks the card label red. Unlike the retry at 200,
                                                                            // the button and its tag are not reset, so a
                                                                            // previous `true` remains.
                                                                            String sText=anztext.getText().toString();
                                                                            anztext.setText(sText+meldung+"\n");
                                                                            tv_kartennr.setBackgroundColor(Color.RED);
                                                                        }
                                                                    }
                                                                });
                                                            } catch (UnsupportedEncodingException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        // Both returns leave the event unconsumed, so the
                                                        // field's own Enter handling still runs.
                                                        return false;
                                                    }
                                                    return false;
                                                }
                                            });
                                        }
                                    });
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Returning `false` for every key keeps normal text editing in the
                            // place field working.
                            return false;
                        }
                        return false;
                    }
                });
            }
        } catch (Exception ignored) {
        }

    }
}
