/*
 * Sends a report by e-mail in one of two ways, chosen by whether the "mailhost" preference is
 * empty. With no host set, it hands subject, text and recipients to an installed mail app through
 * an ACTION_SENDTO intent and reports the outcome with a toast. With a host set, it builds the
 * message on an EmailService connected to port 465, using the stored user name and password. It
 * then reports progress and the final result by putting a "nachricht" extra on the caller's intent
 * and broadcasting it.
 */
package com.renvovio.abschusssmeldung;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import javax.mail.internet.AddressException;

public final class SendeMail {

    /**
     * Shared by all calls: each SMTP send replaces it with a fresh instance, so the callback of an
     * earlier send keeps its own object.
     */
    static EmailService emailService;

    public static void sende(final Context context1, final SharedPreferences sp, String text, final StringBuilder empfaenger, final Intent intent1, String betreff) {

        if (sp.getString("mailhost", "").isEmpty()) {
            //  Mail über Clientsoftware senden
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, betreff + " von " + sp.getString("jaeger_name", "Error"));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // The whole recipient string goes in as one array element, so a comma-separated list
            // stays a single entry.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{empfaenger.toString()});
            intent.setData(Uri.parse("mailto:"));
            // context1 may be an activity's base context, which starts activities only in a new task
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Without this check, startActivity would throw ActivityNotFoundException on a device
            // with no app that handles the mailto intent.
            if (intent.resolveActivity(context1.getPackageManager()) != null) {
                context1.startActivity(intent);
                Toast.makeText(context1, "Daten an Mail Client übergeben !", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context1, "Es gibt kein Mailprogramm das diese Funktion Unterstüzt.!", Toast.LENGTH_LONG).show();
            }

        } else {
            // senden über SMTP Server mit direkter Mailerzeugung
            try {
                intent1.putExtra("nachricht", " Mail an\n " + empfaenger.toString().replace(",", "\n ") + "\n");
                context1.sendBroadcast(intent1);
                emailService = new EmailService(sp.getString("mailhost", "error_host"), 465);
                emailService.reset();

                try {
                    // Spaces in the hunter name become underscores, e.g. "Max Muster" becomes
                    // "Max_Muster"; an unset name gives "HUBERTUS".
                    emailService.setFrom(sp.getString("jaeger_name", "HUBERTUS").replace(" ", "_"));
                    emailService.setToList(empfaenger.toString());
                } catch (AddressException e) {
                    // Only a toast is shown here; the code below still sets the subject and body
                    // and calls send.
                    Toast.makeText(context1, "ERROR! " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

                emailService.setSubject(betreff + " von " + sp.getString("jaeger_name", "Error"));
                emailService.setTxtBody(text);

                emailService.setAuth(new EmailService.Authenticator(sp.getString("mailusername", "error_user"), sp.getString("mailpasswort", "error_passwort")));
                emailService.setEnableSelfSigned(false);

                // Ergebnis wird über den Callback als Broadcast gemeldet
                emailService.send(true, new EmailService.Callback() {
                    @Override
                    public void done(Exception e) {
                        if (e != null) {
                            // Some exceptions carry no message, so their toString, which starts
                            // with the class name, is used so the broadcast still says something.
                            if (e.getMessage() == null) {
                                intent1.putExtra("nachricht", " Mail ERROR " + e);
                            } else {
                                intent1.putExtra("nachricht", " Mail ERROR " + e.getMessage());
                            }
                            context1.sendBroadcast(intent1);
                        } else {
                            intent1.putExtra("nachricht", " Mail gesendet ! ");
                            context1.sendBroadcast(intent1);
                        }
                    }

                });
            } catch (Exception e) {
                // String.valueOf keeps a null message from reaching Log.d; the broadcast below
                // uses the exception's toString.
                Log.d("SEPP", String.valueOf(e.getMessage()));
                intent1.putExtra("nachricht", " Mail ERROR " + e);
                context1.sendBroadcast(intent1);
            }
        }
    }
}
