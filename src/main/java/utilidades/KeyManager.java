/*
 * Stores two byte arrays as Base64 strings under id and iv in the private KeyManager preferences,
 * and decodes them on read.
 */
package utilidades;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Keeps the key and IV that Crypto uses, in the app's private preferences.
 */
public class KeyManager {

    private final SharedPreferences prefs;

    public KeyManager(Context c) {
        prefs = c.getSharedPreferences("KeyManager", Context.MODE_PRIVATE);
    }

    public void setId(byte[] id) {
        put("id", id);
    }

    public void setIv(byte[] iv) {
        put("iv", iv);
    }

    public byte[] getId() {
        return Base64.decode(prefs.getString("id", ""), Base64.NO_WRAP);
    }

    public byte[] getIv() {
        return Base64.decode(prefs.getString("iv", ""), Base64.NO_WRAP);
    }

    private void put(String name, byte[] value) {
        // commit writes synchronously, so a read through another KeyManager afterwards sees the
        // value.
        prefs.edit().putString(name, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }
}
