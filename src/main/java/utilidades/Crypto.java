package utilidades;

import android.content.Context;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with the key and IV kept by KeyManager; "armored" texts are Base64. The stored values
 * need not have AES lengths: the key is their SHA-256 and the IV their MD5.
 */
public class Crypto {

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public Crypto(Context c) throws GeneralSecurityException {
        KeyManager km = new KeyManager(c);
        // SHA-256 gives 32 bytes, an AES-256 key. MD5 gives 16, the AES block size that CBC needs
        // for its IV.
        key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(km.getId()), "AES");
        iv = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(km.getIv()));
    }

    public String armorEncrypt(byte[] plain) throws GeneralSecurityException {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
    }

    public String armorDecrypt(String armored) throws GeneralSecurityException {
        // new String uses the platform's default charset, UTF-8 on Android, to turn the decrypted
        // bytes back into text.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(armored, Base64.NO_WRAP)));
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        // A new Cipher for each call, since a Cipher holds state between init and doFinal and is
        // not thread-safe.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }
}
