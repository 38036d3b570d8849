/*
 * Encrypts and decrypts strings with AES in CBC mode, turning the key and IV strings into UTF-8
 * bytes and carrying the cipher text as Base64. deriveKey fits a key string to a chosen length
 * beforehand; each call makes its own Cipher, so one instance has no state to share between calls.
 */
package com.obladex.hcmv2.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV the caller passes (UTF-8 text); cipher text travels
 * as Base64 text.
 */
public class CryptoHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    public CryptoHelper() {
    }

    /**
     * Fits the key text to characters 0..lastIndex: a longer key is cut there, a shorter one is
     * padded with '0'. With 31 the key is 32 characters long (AES-256).
     */
    public static String deriveKey(String key, int lastIndex) {
        // lastIndex is inclusive, so the target length is one more; the result's length is counted
        // in characters, while the cipher needs the UTF-8 byte count to be 16, 24 or 32, which
        // holds only for single-byte characters.
        int length = lastIndex + 1;
        if (key.length() > length) {
            return key.substring(0, length);
        }
        StringBuilder sb = new StringBuilder(key);
        // A 20-character key with lastIndex 31 gets twelve '0' characters appended.
        while (sb.length() < length) {
            sb.append('0');
        }
        return sb.toString();
    }

    public String encrypt(String plainText, String key, String iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key bytes must be 16, 24 or 32 long (InvalidKeyException otherwise) and the IV bytes
        // exactly 16 (InvalidAlgorithmParameterException otherwise).
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(CHARSET), "AES"),
                new IvParameterSpec(iv.getBytes(CHARSET)));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(CHARSET));
        // NO_WRAP keeps the Base64 on one line with no line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String encryptedText, String key, String iv)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            UnsupportedEncodingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(CHARSET), "AES"),
                new IvParameterSpec(iv.getBytes(CHARSET)));
        // DEFAULT decoding skips line breaks, so text from encrypt or wrapped Base64 both decode;
        // the wrong key or IV usually ends in BadPaddingException.
        byte[] decrypted = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
        return new String(decrypted, CHARSET);
    }
}
