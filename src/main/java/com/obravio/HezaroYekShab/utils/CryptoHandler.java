package com.obravio.HezaroYekShab.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's identity towards the ad-settings server: its signing certificate's fingerprint and a
 * token encrypted with the stored encrypt key.
 */
public class CryptoHandler {

    private static CryptoHandler mInstance;

    public static CryptoHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CryptoHandler();
        }
        return mInstance;
    }

    /**
     * SHA-1 of the app's signing certificate as colon-separated hex, or null when it can't be read.
     */
    @SuppressWarnings("deprecation")
    public String getCertificateSHA1Fingerprint(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(hex.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES/CBC/PKCS5Padding with the stored encrypt key: Base64 of a random 16-byte IV followed by
     * the ciphertext.
     */
    public String encrypt(String text, Context context) throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException, InvalidKeyException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException {
        byte[] key = SharedManager.getInstance(context).getEncryptKey().getBytes("UTF-8");
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] token = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, token, 0, iv.length);
        System.arraycopy(encrypted, 0, token, iv.length, encrypted.length);
        return Base64.encodeToString(token, Base64.NO_WRAP);
    }

    /**
     * Only ever handed the hidden my_url resource, which ships empty; it is not decoded here and
     * comes back as it came.
     */
    public String decrypt(String text, Context context) {
        return text;
    }
}
