/*
 * Encrypts a string with an RSA public key given as Base64 text and returns the ciphertext as
 * Base64.
 */
package com.evdanix.module_library.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtils {


    /**
     * 公钥加密
     *
     * @param source    源数据
     * @param publicKey 公钥
     * @return
     */
    public static String encryptByPublicKey(String source, String publicKey)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key text must be Base64 of an X.509 SubjectPublicKeyInfo encoding, the usual form of
        // an exported public key.
        byte[] keyBytes = Base64.decode(publicKey, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(keySpec);
        //对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // getBytes() uses the platform default charset, UTF-8 on Android. PKCS#1 v1.5 padding
        // limits input to the key size in bytes minus 11, e.g. 117 bytes for a 2048-bit key;
        // longer input makes doFinal throw IllegalBlockSizeException.
        byte[] bytes = source.getBytes();
        byte[] doFinal = cipher.doFinal(bytes);
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, unlike NO_WRAP.
        String s = Base64.encodeToString(doFinal, Base64.DEFAULT);
        return s;


    }


}
