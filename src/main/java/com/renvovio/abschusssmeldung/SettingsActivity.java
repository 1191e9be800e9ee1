/*
 * Shows the preference screen from R.xml.root_preferences, adjusting three of its text fields when
 * their edit dialogs open. The two password fields get masked input, and the hunter-name field
 * cannot be edited in its dialog. It also holds two static helpers that save a list of strings in
 * the separate "preferencename" preferences file and read it back. They store the list as a count
 * key plus one key per index.
 */
package com.renvovio.abschusssmeldung;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // The caller gets RESULT_OK however the screen is left.
         Intent returnIntent = new Intent();
         // Set before anything else, so back, up or finish all return RESULT_OK to the caller.
         setResult(RESULT_OK, returnIntent);
         setContentView(R.layout.settings_activity);
         // On recreation the fragment manager restores the fragment itself; replacing it again
         // would build a second instance.
         if (savedInstanceState == null) {
             getSupportFragmentManager()
                     .beginTransaction()
                     .replace(R.id.settings, new SettingsFragment())
                     .commit();
         }
         ActionBar actionBar = getSupportActionBar();
         if (actionBar != null) {
             // Shows the up arrow; how a tap on it is handled is not part of this class.
             actionBar.setDisplayHomeAsUpEnabled(true);
         }
     }

     @Override
     protected void onDestroy() {
          super.onDestroy();
          // Not on a rotation, where the recreated screen would be finished with it.
          if (!isChangingConfigurations()) finish();
     }

     public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            EditTextPreference mailpasswordEditTextPref = findPreference("mailpasswort");
            if (mailpasswordEditTextPref != null) {
                mailpasswordEditTextPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        // Masks the characters typed into the mail password dialog.
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                });
            }

            EditTextPreference ftppasswordEditTextPref = findPreference("ftp_passwort");
            if (ftppasswordEditTextPref != null) {
                ftppasswordEditTextPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                    @Override
                    public void onBindEditText(@NonNull EditText editText) {
                        // Same masking for the FTP password dialog.
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                });
            }

             EditTextPreference namesEditTextPref = findPreference("jaeger_name");
             if (namesEditTextPref != null) {
                 namesEditTextPref.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                     @Override
                     public void onBindEditText(@NonNull EditText editText) {
                         // The dialog still opens, but its field is disabled, so the stored name
                         // cannot be changed here.
                         editText.setEnabled(false);
                     }
                 });
             }



         }
    }

    /**
     * Writes key arrayName_size plus one key per element, e.g. "x" with [a, b] gives x_size=2,
     * x_0="a", x_1="b". Keys left over from a longer earlier list stay in the file, but
     * getArrayPrefs ignores them because it stops at the stored size. apply commits in memory at
     * once and writes to disk in the background.
     */
    public static void setArrayPrefs(String arrayName, ArrayList<String> array, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName +"_size", array.size());
        for(int i=0;i<array.size();i++)
            editor.putString(arrayName + "_" + i, array.get(i));
        editor.apply();
    }

    @SuppressWarnings("SameParameterValue")
    public static  ArrayList<String> getArrayPrefs(String arrayName, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
        // A name that was never saved has no _size key and gives an empty list.
        int size = prefs.getInt(arrayName + "_size", 0);
        ArrayList<String> array = new ArrayList<>(size);
        for(int i=0;i<size;i++)
            array.add(prefs.getString(arrayName + "_" + i, null));
        return array;
    }

}
