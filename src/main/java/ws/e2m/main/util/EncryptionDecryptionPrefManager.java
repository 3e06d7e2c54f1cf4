/*
 * Stores one string under a fixed key in the app's private shared preferences and reads it back,
 * opening the preferences through the constructor's context on each call.
 */
package ws.e2m.main.util;

import android.content.Context;
import android.content.SharedPreferences;

public class EncryptionDecryptionPrefManager {
    public static final String PREF_NAME = "ws.e2m.sitecore.EncryptionDecryptionDetails";
    public static final String PREF_NAME_KEY = "EncryptionDecryptionKey";

    Context context;

    public EncryptionDecryptionPrefManager(Context context) {
        this.context = context;
    }

    public void saveEncryptionDecryptionKey(String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREF_NAME_KEY,key);
        // commit writes synchronously, so a following getKey sees the new value.
        editor.commit();
    }

    public String getKey(){
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet.
        return sharedPreferences.getString(PREF_NAME_KEY, "");
    }
}
