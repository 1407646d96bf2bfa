/*
 * Encrypts a fixed byte array with DES in CBC mode with PKCS5 padding, under a fixed key and IV,
 * and returns the ciphertext as a trimmed Base64 string.
 */
package com.lanvitix.echo.echo.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DES {

    public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

    public static String encode() {
        // Any failure in key setup or encryption is printed and leaves this null, so callers must
        // handle a null return.
        String encryptedData = null;
        try {
            DESKeySpec dks = new DESKeySpec("".getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            IvParameterSpec param = new IvParameterSpec("".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, param);
            byte[] encryptedDataByte  =  cipher.doFinal("".getBytes());
            // Base64.DEFAULT ends the output with a newline, which trim removes.
            encryptedData = Base64.encodeToString(encryptedDataByte,Base64.DEFAULT).trim();
        } catch (Exception e){
            e.printStackTrace();
        }
        return  encryptedData;
    }
}
