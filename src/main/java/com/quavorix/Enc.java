package com.quavorix;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Field encryption and request signing of the bank-card library, with the two keys that
 * TextSecret writes to keyFilePath (line 1 miyaoone, line 2 miyaotwo).
 * mode 0: AES/CBC/PKCS5Padding, key = first 16 bytes of SHA-256(miyaoone), a random 16-byte IV in
 * front of the cipher text, Base64 without line breaks.
 * mode 1: HmacSHA512 with miyaotwo over data, lowercase hex; the same text always gives the same
 * sign, so the TV's sign is checked by signing again.
 * Returns null when the key file or a key is missing, or on any other failure.
 */
public class Enc {

    public static String javaenc(int mode, String data, String keyFilePath) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(keyFilePath), "UTF-8"));
            String miyaoone;
            String miyaotwo;
            try {
                miyaoone = reader.readLine();
                miyaotwo = reader.readLine();
            } finally {
                reader.close();
            }
            if (mode == 0 && miyaoone != null && miyaoone.length() > 0) {
                byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(miyaoone.getBytes("UTF-8")), 16);
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
                byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
                byte[] out = new byte[iv.length + encrypted.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } else if (mode == 1 && miyaotwo != null && miyaotwo.length() > 0) {
                Mac mac = Mac.getInstance("HmacSHA512");
                mac.init(new SecretKeySpec(miyaotwo.getBytes("UTF-8"), "HmacSHA512"));
                byte[] sign = mac.doFinal(data.getBytes("UTF-8"));
                StringBuilder hex = new StringBuilder();
                for (byte b : sign) {
                    hex.append(String.format("%02x", b & 0xff));
                }
                return hex.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
