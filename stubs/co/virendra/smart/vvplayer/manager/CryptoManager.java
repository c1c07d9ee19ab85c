/*
 * Stand-in for the vvplayer library's CryptoManager (co.virendra.smart.vvplayer.manager), a private
 * library no registry serves. AES in CTR mode without padding, so a file keeps its length and can be
 * read as a stream. The key and IV are made once per install and kept in SharedPreferences, so a
 * file encrypted today decrypts tomorrow. Each getter of a cipher gives a fresh, initialised one.
 * getInstance reads the kept key and IV each time.
 */
package co.virendra.smart.vvplayer.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoManager {

    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    private final SecretKeySpec secretKeySpec;
    private final IvParameterSpec ivParameterSpec;

    private CryptoManager(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("vvplayer_crypto", Context.MODE_PRIVATE);
        secretKeySpec = new SecretKeySpec(stored(preferences, "key"), "AES");
        ivParameterSpec = new IvParameterSpec(stored(preferences, "iv"));
    }

    public static CryptoManager getInstance(Context context) {
        return new CryptoManager(context);
    }

    /**
     * The 16 bytes kept under this name, made at random the first time.
     */
    private static byte[] stored(SharedPreferences preferences, String name) {
        String value = preferences.getString(name, null);
        if (value == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            value = Base64.encodeToString(bytes, Base64.NO_WRAP);
            preferences.edit().putString(name, value).commit();
        }
        return Base64.decode(value, Base64.NO_WRAP);
    }

    public Cipher getEncryptCipher() {
        return cipher(Cipher.ENCRYPT_MODE);
    }

    public Cipher getDecryptCipher() {
        return cipher(Cipher.DECRYPT_MODE);
    }

    private Cipher cipher(int mode) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, secretKeySpec, ivParameterSpec);
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public SecretKeySpec getSecretKeySpec() {
        return secretKeySpec;
    }

    public IvParameterSpec getIvParameterSpec() {
        return ivParameterSpec;
    }
}
