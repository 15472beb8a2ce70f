/*
 * Stores login credentials in the private "TetraPrefs" SharedPreferences and provides hashing,
 * symmetric encryption and SSL error text. The user ID is kept only as a SHA-256 hex hash, so
 * sameUser can compare against it but nothing can recover it. The password is stored through
 * encrypt and read back by getSavedPassword through decrypt. Both ciphers derive the key from the
 * static password array and use the device's Android ID as the salt, so a stored value decrypts
 * only where that ID is the same.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.provider.Settings;
import android.util.Base64;

import com.velrerix.wfm.common.logging.LogF;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class SecurityHelper {

    private static final String PREFS = "TetraPrefs";
    private static final String USERID = "UserID";
    private static final String PASSWORD = "Password";
    private static final String UTF8 = "utf-8";
    private static final String TAG = "SecurityHelper";

    /**
     * Key material for every encrypt and decrypt call; changing it means previously stored
     * passwords can no longer be decrypted.
     */
    private static char[] password = {'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};

    /**
     * Returns the lowercase hex form of the SHA-256 digest, always 64 characters, or null only if
     * SHA-256 is unavailable. getBytes() uses the platform default charset, and a null input
     * throws NullPointerException.
     */
    public static String hash(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            LogF.e(TAG, "hash: No such algorithm", e);
            return null;
        }
        md.update(input.getBytes());

        byte byteData[] = md.digest();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
            // Adding 0x100 forces a three-digit hex string, so substring(1) always keeps two
            // digits, including a leading zero. For example, byte 0x0A becomes 0x10A, which gives
            // "10a" and then "0a".
            sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    /**
     * Compares the hash of userID with the stored hash and returns false when nothing is stored.
     * The hash is computed first, so a null userID throws before the preferences are read.
     */
    public static boolean sameUser(Context context, String userID) {
        String hashed = hash(userID);
        SharedPreferences sPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pref = sPrefs.getString(USERID, null);
        if (pref != null) {
            return pref.equals(hashed);
        }
        return false;
    }

    /**
     * Returns null when no password is stored; otherwise the result is decrypt's plain text, and
     * any decryption failure surfaces as a RuntimeException.
     */
    public static String getSavedPassword(Context context) {
        SharedPreferences sPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String pref = sPrefs.getString(PASSWORD, null);
        if (pref == null) {
            return null;
        } else {
            String plainText = decrypt(context, pref);
            return plainText;
        }
    }

    /**
     * A null argument leaves the matching stored value unchanged rather than clearing it; commit
     * writes to disk synchronously before returning.
     */
    public static void setSavedCredentials(Context context, String userID, String password) {
        SharedPreferences sPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();
        if (userID != null) {
            editor.putString(USERID, hash(userID));
        }
        if (password != null) {
            editor.putString(PASSWORD, encrypt(context, password));
        }
        editor.commit();
    }

    /**
     * Removes both credential keys in one commit and keeps every other entry in TetraPrefs.
     */
    public static void purgeCredentials(Context context) {
        SharedPreferences sPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.remove(PASSWORD);
        editor.remove(USERID);
        editor.commit();
    }

    /**
     * Encrypts the UTF-8 bytes of str with PBEWithMD5AndDES at 20 iterations and returns Base64
     * without line breaks; a null str encrypts an empty byte array. Every failure is rethrown as
     * RuntimeException, so a normal return is never null.
     */
    public static String encrypt(Context context, String str) {
        String output = null;

        try {
            byte[] plainTextBytes = new byte[0];
            if (str != null) plainTextBytes = str.getBytes(UTF8);

            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFac.generateSecret(new PBEKeySpec(password));

            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");

            // The device's Android ID serves as the salt
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] idBytes = id.getBytes(UTF8);
            // decrypt must use this same salt and the iteration count of 20, or it derives a
            // different key.
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(idBytes, 20);
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
            byte[] encryptedData = pbeCipher.doFinal(plainTextBytes);
            output = new String(Base64.encode(encryptedData, Base64.NO_WRAP), UTF8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return output;
    }

    /**
     * Reverses encrypt: it Base64-decodes (DEFAULT also accepts the NO_WRAP output), deciphers
     * with the same key, salt and count, and reads the result as UTF-8. A null str deciphers an
     * empty array, and any failure becomes a RuntimeException.
     */
    public static String decrypt(Context context, String str) {
        String output = null;

        try {
            byte[] encryptedByteStream = new byte[0];
            if (str != null)
                encryptedByteStream = Base64.decode(str, Base64.DEFAULT);

            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFac.generateSecret(new PBEKeySpec(password));

            Cipher decipher = Cipher.getInstance("PBEWithMD5AndDES");
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] idBytes = id.getBytes(UTF8);
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(idBytes, 20);
            decipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
            byte[] plainTextBytes = decipher.doFinal(encryptedByteStream);
            output = new String(plainTextBytes, UTF8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return output;
    }

    /**
     * Maps an SSL error code to a text message.
     * @param errorCode the errorCode returned by onReceivedSslError
     * @return the corresponding text message
     */
    public static String getSslErrorMessage(int errorCode) {
        switch (errorCode) {
            case SslError.SSL_DATE_INVALID :
                return "The date of the certificate is invalid";
            case SslError.SSL_EXPIRED :
                return "The certificate has expired";
            case SslError.SSL_IDMISMATCH :
                return "Hostname mismatch";
            case SslError.SSL_NOTYETVALID :
                return "The certificate is not yet valid";
            case SslError.SSL_UNTRUSTED :
                return "The certificate authority is not trusted.";
            case SslError.SSL_INVALID :
                return "A generic error occurred";
            // Any code not listed above, including SslError constants not handled here, gets this
            // generic text.
            default:
                return "Unknown error";
        }
    }

}
