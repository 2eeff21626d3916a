package com.privevia.assemble.security.crypto;

import android.util.Base64;

import com.privevia.assemble.R;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.common.base.context.AppContext;

/**
 * Encrypts request parameters for the backend: AES/CBC/PKCS5Padding with the 16-character key of
 * the api_encrypt_key setting and a fresh random IV; the result is Base64 (no wrapping) of the IV
 * followed by the cipher text.
 */
public class Encryptor {
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final int IV_LENGTH = 16;

    private Encryptor() {
    }

    /**
     * Null stays null.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            String key = AppContext.getInstance().getContext().getString(R.string.api_encrypt_key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("api_encrypt_key must be 16 characters", e);
        }
    }
}
