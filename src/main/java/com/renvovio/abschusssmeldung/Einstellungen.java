/*
 * Shows a settings dialog that the back button cannot dismiss. From it the user can send a test
 * mail or a test SMS to the entries stored in the app preferences, open the settings screen, or
 * close the dialog. The constructor registers an inner broadcast receiver for the MAILTEST and
 * MAILCLEAR actions, builds and shows the dialog, then wires the four buttons. The receiver writes
 * status text into the same display field the buttons use. The end button reports to the listener,
 * unregisters the receiver and dismisses the dialog, so the receiver stays registered for as long
 * as the dialog is open.
 */
package com.renvovio.abschusssmeldung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class Einstellungen {
    View promptsView,promptsView_1;
    AlertDialog alertDialog,alertDialog1;
    Button bttestesms,btortschaft,bttestemail,bteinstellungen,btende;
    Activity myaktivity;
    IntentFilter intentFilter;
    ConnectionReceiver receiver;
    TextView tvAnzeige;
    RecyclerView listView;
    boolean erfolg=false;
    Einstellungen_listener _eListener;
    SharedPreferences einstellung = null;
    /**
     * Uses the Activity both as the dialog context and for registering the receiver; the
     * UnsupportedEncodingException comes from re-decoding the stored place name.
     */
    public Einstellungen(Activity inak, LayoutInflater inLi,Einstellungen_listener einstellungen_listener) throws UnsupportedEncodingException {

        myaktivity = inak;
        _eListener=einstellungen_listener;
        receiver = new ConnectionReceiver();
        // The receiver reacts only to these two actions; MAILTEST carries its status text in the
        // "nachricht" extra.
        intentFilter = new IntentFilter("com.renvovio.MAILTEST");
        intentFilter.addAction("com.renvovio.MAILCLEAR");
        // registered while the dialog shows; Ende unregisters it
        myaktivity.registerReceiver(receiver, intentFilter);

        promptsView = inLi.inflate(R.layout.einstellungen, null);
        bttestesms = promptsView.findViewById(R.id.testesms);
        btortschaft = promptsView.findViewById(R.id.ortschaft);
        bttestemail = promptsView.findViewById(R.id.testemail);
        bteinstellungen = promptsView.findViewById(R.id.entersetup);
        tvAnzeige=promptsView.findViewById(R.id.anzeige);
        btende=promptsView.findViewById(R.id.btende);

        AlertDialog.Builder aBuilder = new AlertDialog.Builder(inak);
        aBuilder.setView(promptsView);
        alertDialog = aBuilder.create();
        // Because the dialog cannot be cancelled, it closes only through the end button, which is
        // also where the receiver is unregistered.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Uses the package name plus "_preferences", the file name of the default preferences, so
        // values written by SettingsActivity are read here.
        einstellung = myaktivity.getSharedPreferences(myaktivity.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);

        // Takes the stored characters as ISO-8859-1 bytes and decodes those bytes as UTF-8; "---"
        // is shown when no place is stored.
        final String ortschaft = new String(einstellung.getString("ortschaft","---").getBytes("ISO-8859-1"),"UTF-8");
        btortschaft.setText(ortschaft);

        bttestemail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder mails = new StringBuilder();
                String maileintrag = "";
                // only the first mail address is used for the test
                for (int i=1;i<4;i++){
                    // Checks the keys mail1, mail2 and mail3 in that order; the loop stops at the
                    // first non-empty entry that contains "@".
                    maileintrag = einstellung.getString("mail"+i,"");
                    if (!maileintrag.isEmpty()){
                        if (maileintrag.contains("@")){
                            if (mails.length()==0)
                            { tvAnzeige.setText("Sende Mail zum Test");
                                mails.append(maileintrag); break; }
                        }

                    }
                }
                if (mails.length()>0)
                {
                    // This intent carries the MAILTEST action that ConnectionReceiver listens for,
                    // and it is handed to SendeMail together with the address.
                    Intent anmail = new Intent();
                    anmail.setAction("com.renvovio.MAILTEST");
                    SendeMail.sende(inak,einstellung,"TEST-Mail aus "+ortschaft.toUpperCase()+"  Version "+MainActivity.versions,mails,anmail,"Testmail");
                }
                else
                { tvAnzeige.setText("Es gibt keinen Maileintrag !");
                }

            }

        });

        bttestesms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringBuilder mails = new StringBuilder();
                StringBuilder numbers = new StringBuilder();
                String maileintrag = "";
                // entries without "@" are treated as phone numbers
                for (int i=1;i<4;i++){
                    maileintrag = einstellung.getString("mail"+i,"");
                    if (!maileintrag.isEmpty()){
                        if (maileintrag.contains("@")){
                            if (mails.length()==0)
                            {mails.append(maileintrag); }
                        else
                        {mails.append(",");
                            mails.append(maileintrag);}
                        } else{
                            if (numbers.length()==0) {
                                numbers.append(maileintrag);
                            } else{
                                numbers.append(";");
                                numbers.append(maileintrag);
                            }
                        }

                    }
                }
                // When every entry contains "@" or is empty, nothing is sent and the display is
                // left unchanged.
                if (numbers.length()>0)
                {  try {
                    tvAnzeige.setText("Sende SMS an "+numbers.toString());
                    // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
                    // for the same action; both results are kept in MainActivity's static fields.
                    MainActivity.sentPI = PendingIntent.getBroadcast(inak, 0, new Intent(MainActivity.SENT), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    MainActivity.deliveredPI = PendingIntent.getBroadcast(inak, 0, new Intent(MainActivity.DELIVERED), PendingIntent.FLAG_CANCEL_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
                    SmsManager manager = SmsManager.getDefault();
                    // divideMessage splits text longer than one SMS into parts, but only one sent
                    // intent and one delivered intent are supplied, whatever the number of parts.
                    ArrayList<String> messageparts = manager.divideMessage("TEST-SMS aus "+ortschaft.toUpperCase()+"  Version "+MainActivity.versions);
                    ArrayList<PendingIntent> sentIntents = new ArrayList<>();
                    sentIntents.add(MainActivity.sentPI);
                    ArrayList<PendingIntent> deliveredIntents = new ArrayList<>();
                    deliveredIntents.add(MainActivity.deliveredPI);
                    // The whole ";"-joined string is passed as the destination address.
                    manager.sendMultipartTextMessage(numbers.toString(), null, messageparts,
                            sentIntents, deliveredIntents);
                    // Shown once the message has been handed to SmsManager; an exception from any
                    // step above replaces it with the exception message.
                    tvAnzeige.setText("SMS an "+numbers.toString()+" gesendet!");
                }
                catch (Exception e)
                { tvAnzeige.setText(e.getMessage());
                }
                }


            }


        });

        bteinstellungen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvAnzeige.setText("");
                Intent intent = new Intent(myaktivity, SettingsActivity.class);
                // Request code 4712 lets the activity tell this result apart from others in
                // onActivityResult.
                myaktivity.startActivityForResult(intent,4712);
            }
        });
        btende.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports false and the fixed text "Hallo" to the listener before cleanup; an
                // encoding exception from the listener is only printed.
                if (_eListener != null) {
                    try {
                        _eListener.mEinstellungErgebnis(false,"Hallo");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Pairs with the registerReceiver call in the constructor.
                myaktivity.unregisterReceiver(receiver);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * An inner class, so it can reach promptsView and tvAnzeige of the enclosing dialog.
     */
    public class ConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            Log.i("SEPP",""+intent.getAction());
            // Looks up the display view again from the inflated layout before writing to it.
            tvAnzeige = promptsView.findViewById(R.id.anzeige);
            // Any other action is ignored.
            if (intent.getAction().equals("com.renvovio.MAILTEST")){
                String txt = intent.getStringExtra("nachricht");
                tvAnzeige.setText(txt);
            }
            else if (intent.getAction().equals("com.renvovio.MAILCLEAR")){
                tvAnzeige.setText("");

            }
        }
    }
}
