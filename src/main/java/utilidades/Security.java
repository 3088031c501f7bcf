package utilidades;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Encrypts and decrypts strings through Crypto. The key and IV are stored by KeyManager.
 */
public class Security {
    private static SecretKey key;
    Cipher ecipher;
    Cipher dcipher;
    // 8-byte Salt
    byte[] salt = new byte[8];
    // Iteration count
    int iterationCount = 200;

    public Security() {
        init(Datos.PASSPHRASE);
    }

    public Security(String passPhrase) {
        init(passPhrase);
    }
    
	/**
	 * Returns "" when encryption throws. Callers test for "" to detect failure.
	 */
	public String encrypt(String pw) {

		String pwd="";
		try {
			Context c=AppCondra.getInstance().getApplicationContext();
			Crypto crypto= new Crypto(c);
			pwd=crypto.armorEncrypt(pw.getBytes());
			Log.i(Datos.APP_NAME, "Encrypted");

		} catch (Exception e) {
			Log.e("", "DatabaseHelper " + e.toString());
		}
		return pwd;
	}

	/**
	 * Returns "" when decryption throws.
	 */
	public String decrypt(String userpw) {
		String pw="";
		try {
			Context c=AppCondra.getInstance().getApplicationContext();
			Crypto crypto= new Crypto(c);
			pw=crypto.armorDecrypt(userpw);
			Log.i(Datos.APP_NAME, "Decrypted");
		} catch (Exception e) {
			Log.e("", "DatabaseHelper " + e.toString());
		}

		return pw;
	}
	
	public void init(String pw) {

		// Any failure is only logged. The object is still built even when no key could be stored.
		try {
			Context c=AppCondra.getInstance().getApplicationContext();
			KeyManager km=new KeyManager(c);
			// Each install makes its own random key and IV once; a stored key is kept
			if (km.getId().length == 0) {
				byte[] key = new byte[32];
				byte[] iv = new byte[16];
				SecureRandom random = new SecureRandom();
				random.nextBytes(key);
				random.nextBytes(iv);
				km.setIv(iv);
				km.setId(key);
			}
		} catch (Exception e) {
			Log.e("", "DatabaseHelper " + e.toString());
		}
		
	}

	// Encrypts a stored plain-text password once and marks it with the "s" flag
	public static void fixPassword(){
		SharedPreferences prefs = AppCondra.getInstance().getApplicationContext().getSharedPreferences("Preference", Context.MODE_PRIVATE);
		boolean security = prefs.getBoolean("s", false);
		String  passBD = prefs.getString("passBD", "");
		// Runs only while the flag is unset and a password is stored. Once the flag is set, the
		// value is never encrypted a second time.
		if(!security && (passBD.length()>0)){
			SharedPreferences.Editor editor = prefs.edit();
			Security s = new Security(Datos.PASSPHRASE);
			String encrypt = s.encrypt(passBD);
			// encrypt gives "" when it fails: the plain password and the flag then stay as they are
			if (encrypt.length() > 0) {
				editor.putString("passBD", encrypt);
				editor.putBoolean("s", true);
				// commit() writes synchronously, so the new value and the flag are saved together
				// before returning.
				editor.commit();
			}
		}
	}	

}
