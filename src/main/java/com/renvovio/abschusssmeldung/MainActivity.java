/*
 * Main screen that keeps a hunter name, card number and locality in shared preferences, shows them
 * with the network state on a status button, and opens MeldenActivity from a report button that
 * onResume enables only while a license is stored and a network is connected. onCreate wires the
 * permission launcher, the click handlers, a connectivity receiver and two SMS result receivers.
 * onResume redraws everything from preferences and the static Netzzustand and Netzda fields, and
 * starts a Lizenz when card number or name is missing, with HoleLizenzLaueft keeping a second one
 * from starting while one is pending. onActivityResult stores a picked CSV file under the
 * Wildkateg preference.
 */
package com.renvovio.abschusssmeldung;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

	public static Lizenz lizenz;

	private Button btstatus, btmelden;
	private TextView tvjaeger,tvLogo;
	String e_name = "", e_Knr = "", e_ort = "", e_info = "";
	static public String Wildart_name = "";
	static public String Wildart = "";
	static public String Abschussdatum = "";
	static public String Abschussart = "";
	static public String Verwertung = "";
	static public String Gruenvorlage_name = "";
	static public String Notiz = "";
	static public String Kartennummer = "";
	static public String Schueze = "";
	static public String Wildartbezeichnung = "";
	static public String Wildsex = "";
	static public int Klasse = 0, Alter = 0, Enden = 0, Gewicht = 0;
	static public boolean Vorlage = false, Trophy = false;
	static public boolean Lizenz_OK;
	static public boolean debug;
	/**
	 * Counts taps on the hunter label; the report button and the opening of Einstellungen both
	 * reset it to 0.
	 */
	private int clickzaehler;
	Set<String> ortschaften;
	// ######## Netzüberwachung
	static public String Netzzustand = "Kein Netz !";
	/**
	 * Stays false until the connectivity receiver sees an active network in state CONNECTED;
	 * onResume disables the report button while it is false.
	 */
	static public boolean Netzda = false;

	static public String versions;
	boolean e_erfolg = false;
	Einstellungen einstellungen = null;


	private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
	private ActivityResultLauncher<String[]> multiplePermissionLauncher;

	/**
	 * Checked in this order by hasPermissions, which stops at the first one not granted.
	 */
	final String[] PERMISSIONS = {
			Manifest.permission.SEND_SMS,
			Manifest.permission.READ_PHONE_STATE
	};




	static public SharedPreferences myeinstellung;


	@Override
	protected void onStart() {
		super.onStart();


	}

	/**
	 * Starts the system request only when at least one permission is missing; the answer arrives
	 * in the lambda registered in onCreate.
	 */
	private void askPermissions(ActivityResultLauncher<String[]> multiplePermissions) {
		if (!hasPermissions(PERMISSIONS)) {
			Log.d("ABSCHUSS", "Launching multiple contract permission launcher for ALL required permissions");
			multiplePermissions.launch(PERMISSIONS);
		} else {
			Log.d("ABSCHUSS", "All permissions are already granted");
		}
	}

	/**
	 * Returns false at the first permission not granted and true only when every entry is granted;
	 * a null array gives false, an empty array gives true.
	 */
	private boolean hasPermissions(String[] PERMISSIONS) {
		if (PERMISSIONS != null) {
			for (String permission : PERMISSIONS) {
				if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					Log.d("ABSCHUSS", "Permission is not granted: " + permission);
					return false;
				}
				Log.d("ABSCHUSS", "Permission already granted: " + permission);
			}
			return true;
		}
		return false;
	}


	/**
	 * Registered in onCreate for CONNECTIVITY_ACTION and unregistered in onDestroy; intents
	 * without extras are ignored and change no state.
	 */
	private BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null) {
				@SuppressLint("ServiceCast") ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = conn.getActiveNetworkInfo();
				if (ni != null) {
					Log.i("ABSCHUSS", ni.getTypeName() + " " + ni.getState().toString());
					Netzzustand = ni.getTypeName() + " " + ni.getState().toString();
					// Only CONNECTED counts as a network; a state such as CONNECTING still shows
					// type and state in Netzzustand, for example "WIFI CONNECTING", but leaves
					// Netzda false.
					if (ni.getState() == NetworkInfo.State.CONNECTED)
						Netzda = true;
					else
						Netzda = false;
				} else {
					Netzzustand = "Kein Netz !";
					Netzda = false;
				}
				// Calls onResume directly so the status button and the report button pick up the
				// new network state at once, also when there is no active network.
				onResume();
			}
		}
	};

	static HoleLizenz_listener _listener;
	static PruefeLizenz_listener pruefeLizenz_listener;
	/**
	 * Guard for the Lizenz started from onResume: set true before it is built and set false again
	 * in every branch of its result callback.
	 */
	public static boolean HoleLizenzLaueft = false;
	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Register launcher and result handler
		multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
		// The result maps each permission name to its granted flag; containsValue(false) is true
		// as soon as any one was refused.
		multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, isGranted -> {
			Log.d("ABSCHUSS", "Launcher result: " + isGranted.toString());
			if (isGranted.containsValue(false)) {
				Log.d("ABSCHUSS", "At least one of the permissions was not granted, launching again...");
			}

		});
		// Launch permission request
		askPermissions(multiplePermissionLauncher);




		tvLogo = findViewById(R.id.textView);
		// A long press on the logo opens the system document picker for any type; the chosen file
		// comes back in onActivityResult under request code 4711. Returning false leaves the long
		// click unconsumed.
		tvLogo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
				chooseFile.setType("*/*");
				startActivityForResult(chooseFile, 4711);
				return false;
			}
		});
		btmelden = findViewById(R.id.button_abschuss);


		tvjaeger = findViewById(R.id.textView_jaeger);
		btstatus = findViewById(R.id.button_status);
		// Red until onResume recolours it from the stored license data.
		btstatus.setBackgroundColor(Color.RED);

		try {
			// If the package lookup fails, the title keeps its default and versions stays null.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versions = pInfo.versionName;
			setTitle("Abschussmeldung " + versions);
		} catch (Exception e) {
		}

		// Stored in a static so other classes can read the same preferences; onActivityResult
		// opens the same file by the same name.
		myeinstellung= getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);

		tvjaeger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Worked example: taps 5, 6 and 7 show the countdown 2, 1 and 0, and the seventh
				// tap (count above 6) builds Einstellungen.
				clickzaehler++;
				if (clickzaehler > 4)
					Toast.makeText(MainActivity.this.getBaseContext(), "Enter in settings " + (7 - clickzaehler), Toast.LENGTH_SHORT).show();
				if (clickzaehler > 6) {
					try {
						// Einstellungen gets a listener that calls onPostResume once it reports a
						// result, whatever erfolg is.
						einstellungen = new Einstellungen(MainActivity.this, LayoutInflater.from(MainActivity.this), new Einstellungen_listener() {
							@Override
							public void mEinstellungErgebnis(boolean erfolg, String nachricht) {
								onPostResume();
							}
						});
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					clickzaehler = 0;
				}
			}
		});

		// vorlegen  der FTP Einstellungen
		if( myeinstellung.getString("ftp_adresse", "").isEmpty() )
		{
			// Runs only while ftp_adresse is empty, so all these keys, including card number and
			// name, are seeded together on first start; commit writes synchronously, so onResume
			// already sees the values.
			SharedPreferences.Editor spe = myeinstellung.edit();
			spe.putString("ftp_adresse",getString(R.string.ftp_adresse) );
			spe.putString("ftp_port", getString(R.string.ftp_port));
			spe.putString("ftp_user", getString(R.string.ftp_user) );
			spe.putString("ftp_passwort", getString(R.string.ftp_passwort) );
			spe.putString("ortschaft", "");
			spe.putString("kartennummer", "");
			spe.putString("jaeger_name", "");
			spe.putString("ftp_wild_file","wildkateg.csv");
			spe.commit();
		}





		// Request code 210451 lets onActivityResult recognise the return from MeldenActivity.
		btmelden.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickzaehler = 0;

				Intent absint = new Intent(MainActivity.this, MeldenActivity.class);
				startActivityForResult(absint, 210451);
			}
		});


		// Pairs with the unregisterReceiver call in onDestroy.
		registerReceiver(connectionBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// A long press on the status button runs the license step again even when one is stored.
		// Unlike the copy in onResume, it does not set HoleLizenzLaueft, and its NEIN and failure
		// branches also call onResume.
		btstatus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				try {
					lizenz = new Lizenz(LayoutInflater.from(MainActivity.this), MainActivity.this,
							myeinstellung.getString("jaeger_name",""),
							myeinstellung.getString("ortschaft",""),
							myeinstellung.getString("kartennummer",""),
							new Lizenz_listener() {
								@Override
								public void LizenzErgebnis(boolean erfolg, String jaeger_name, String kartennummer, String ortschaft, String nachricht) throws UnsupportedEncodingException {
									if (erfolg) {
										AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
										builder.setTitle(nachricht);
										builder.setCancelable(false);
										builder.setPositiveButton("JA",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														SharedPreferences.Editor spe = myeinstellung.edit();
														spe.putString("jaeger_name", jaeger_name);
														spe.putString("kartennummer", kartennummer);
														spe.putString("ortschaft", ortschaft);
														spe.commit();
														HoleLizenzLaueft = false;



														onResume();
													}
												});
										builder.setNegativeButton("NEIN",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														HoleLizenzLaueft = false;
														onResume();
													}
												});
										builder.show();
									} else {
										Toast.makeText(MainActivity.this, nachricht, Toast.LENGTH_LONG).show();
										HoleLizenzLaueft = false;
														onResume();
									}
								}
							});
				} catch (Exception e) {
				}
				return false;
			}
		});




		// One Intent instance shared by both SMS receivers: each writes its text into the
		// "nachricht" extra and rebroadcasts it under this action, so every broadcast carries the
		// text written last.
		Intent sendIntent = new Intent();
		sendIntent.setAction("com.renvovio.SOME_ACTION");
					// ##### SMS SENDE
		MainActivity.mReceiver_Send = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent arg1)
			{
				// Maps the SMS send result code to a text; any code not listed ends up in the
				// default branch with its number, for example " SMS Error Code = 5".
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						sendIntent.putExtra("nachricht"," Sende SMS ");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						sendIntent.putExtra("nachricht"," SMS Generic failure");
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						sendIntent.putExtra("nachricht"," SMS No service");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						sendIntent.putExtra("nachricht"," SMS Null PDU");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						sendIntent.putExtra("nachricht"," SMS Radio off");
						break;
					default:
						sendIntent.putExtra("nachricht"," SMS Error Code = " + getResultCode());
						break;
				}
				sendBroadcast(sendIntent);
			}
		};

		// ----- SMS Sende listener
		registerReceiver(mReceiver_Send, new IntentFilter(SENT));

		// ----- SMS zustellung listener
		MainActivity.mReceiver_Deli = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent arg1) {
				// Only RESULT_OK and RESULT_CANCELED set a new text; for any other code the intent
				// is broadcast again with the text left in it from before.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						sendIntent.putExtra("nachricht", " SMS gesendet ");
						break;
					case Activity.RESULT_CANCELED:
						sendIntent.putExtra("nachricht", " SMS nicht gesendet ");
						break;
				}
				Log.i("ABSCHUSS", sendIntent.getStringExtra("nachricht"));
				sendBroadcast(sendIntent);
			}

		};

		// Paired with the unregisterReceiver call in onDestroy, like the send receiver above.
		registerReceiver(mReceiver_Deli, new IntentFilter(DELIVERED));

		// permitAll switches off StrictMode checks for this thread, so disk or network work on the
		// main thread is neither reported nor penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}


		/**
		 * Action names used by the two SMS receiver filters; a PendingIntent for SMS status
		 * reaches them only if it broadcasts exactly these actions.
		 */
		static final public String SENT = "SMS_SENT";
		static public PendingIntent sentPI;
		static public BroadcastReceiver mReceiver_Send;
		static final public String DELIVERED = "SMS_DELIVERED";
		static public PendingIntent deliveredPI;
		static public BroadcastReceiver mReceiver_Deli;


	// ###########################################################################
	@SuppressLint("SetTextI18n")
	@Override
	protected void onResume() {
		// The license counts as present only when both kartennummer and jaeger_name are non-empty;
		// the report button is enabled only in that branch and only while Netzda is true.
		super.onResume();

		// load main activity text labels and colour
		if( myeinstellung.getString("kartennummer","").isEmpty()==false
				&& myeinstellung.getString("jaeger_name","").isEmpty()==false)
		{
			tvjaeger.setText( myeinstellung.getString("jaeger_name","ERROR") );
			btstatus.setText(myeinstellung.getString("kartennummer", "---") + "\n" + Netzzustand);
			btstatus.setBackgroundColor(Color.parseColor("#1C5F50"));
			if (Netzda) {
				btmelden.setText("ABSCHUSS MELDEN");
				btmelden.setEnabled(true);
				btmelden.setBackgroundColor(Color.parseColor("#4CAF50"));
			} else {
				btmelden.setText(" z.Z. Kein NETZ !");
				btmelden.setEnabled(false);
				btmelden.setBackgroundColor(Color.parseColor("#FF320C"));
			}
		}
		else
		{
			// Open popup for Kartennummer and Knummer
			if( HoleLizenzLaueft==false ) {
				// Set before the Lizenz is built, so another onResume, for example one forced by
				// the connectivity receiver, does not create a second Lizenz.
				HoleLizenzLaueft = true;
				try {
					lizenz = new Lizenz(LayoutInflater.from(MainActivity.this),
							this,
							myeinstellung.getString("jaeger_name", ""),
							myeinstellung.getString("ortschaft", ""),
							myeinstellung.getString("kartennummer", ""),
							new Lizenz_listener() {
								@Override
								public void LizenzErgebnis(boolean erfolg, String jaeger_name, String kartennummer, String ortschaft, String nachricht) throws UnsupportedEncodingException {
									if (erfolg) {
										AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
										builder.setTitle(nachricht);
										builder.setCancelable(false);
										builder.setPositiveButton("JA",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														SharedPreferences.Editor spe = myeinstellung.edit();
														spe.putString("jaeger_name", jaeger_name);
														spe.putString("kartennummer", kartennummer);
														spe.putString("ortschaft", ortschaft);
														spe.commit();
														HoleLizenzLaueft = false;
														onResume();
													}
												});
										// This NEIN branch does not call onResume; the next
										// onResume finds the flag false and starts a new Lizenz.
										builder.setNegativeButton("NEIN",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														HoleLizenzLaueft = false;
													}
												});
										builder.show();
									} else {
										Toast.makeText(MainActivity.this, nachricht, Toast.LENGTH_LONG).show();
										HoleLizenzLaueft = false;
									}
								}
							});
				} catch (Exception e) {
				}
			}

			// Set right after the Lizenz is created, whatever its result; a later onResume
			// replaces these labels once the data is saved.
			tvjaeger.setText( "keine Lizenz !"  );
			btstatus.setText( "---" + "\n" + Netzzustand);
			btstatus.setBackgroundColor(Color.RED);
		}


		// Delayed by 100 ms and uses the status button's window token to close any soft keyboard
		// still open when the screen resumes.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(btstatus.getWindowToken(), 0);
			}
		}, 100);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from MeldenActivity, whatever its result code, goes through onPostResume.
		if( requestCode == 210451 )
		{
			onPostResume();
		}
		// The file import runs only for a confirmed pick with data; any exception while reading is
		// printed and leaves the preferences unchanged.
		if (requestCode == 4711 && resultCode == RESULT_OK && data != null) {
			try {
				ContentResolver cr = getContentResolver();
				Uri u = data.getData();
				InputStream is = cr.openInputStream(u);
				// The MIME type reported by the content resolver must contain the CSV type;
				// otherwise the stream is closed and a yellow report button signals the error.
				if (getContentResolver().getType(u).contains("text/comma-separated-values") == false) {
					is.close();
					Toast toast = Toast.makeText(MainActivity.this, "File ERROR.", Toast.LENGTH_LONG);
					toast.show();
					btmelden.setBackgroundColor(Color.YELLOW);
					btmelden.setTextColor(Color.BLACK);
					return;
				}

				// Nur die Wild-Kategorie im SharedPref ORDNER SPEICHERN
				byte[] buffer = new byte[10000];
				ByteArrayOutputStream gelesenes = new ByteArrayOutputStream();
				int gelesen;
				// Reads in chunks of up to 10000 bytes until read returns 0 or -1. The whole file
				// is then turned into text with the platform default charset, so no character is
				// split at a chunk border.
				while ((gelesen = is.read(buffer)) > 0) {
					gelesenes.write(buffer, 0, gelesen);
				}
				is.close();
				String lese = gelesenes.toString();
				// The text must contain "Wild-Art" to be accepted; then it is stored whole under
				// Wildkateg, otherwise Wildkateg is reset to an empty string.
				if (lese.contains("Wild-Art")) {
					Toast toast = Toast.makeText(MainActivity.this, "File gelesen ! OK.", Toast.LENGTH_LONG);
					toast.show();
					btmelden.setBackgroundColor(Color.parseColor("#FF308801"));
					btmelden.setTextColor(Color.WHITE);
					SharedPreferences einstellung = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
					SharedPreferences.Editor spe = einstellung.edit();
					spe.putString("Wildkateg", lese);
					spe.commit();
					return;
				} else {
					Toast toast = Toast.makeText(MainActivity.this, "File ERROR.", Toast.LENGTH_LONG);
					toast.show();
					btmelden.setBackgroundColor(Color.YELLOW);
					btmelden.setTextColor(Color.BLACK);
					SharedPreferences einstellung = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
					SharedPreferences.Editor spe = einstellung.edit();
					spe.putString("Wildkateg", "");
					spe.commit();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the three receivers that onCreate registered on this activity.
		unregisterReceiver(connectionBroadcastReceiver);
		unregisterReceiver(mReceiver_Send);
		unregisterReceiver(mReceiver_Deli);
	}

	/**
	 * Opens SettingsActivity under request code 4712, which no branch in onActivityResult checks,
	 * so only super handles its result.
	 */
	public void SettingsOpen() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivityForResult(intent, 4712);
	}

}
