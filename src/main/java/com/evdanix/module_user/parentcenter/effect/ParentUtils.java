/*
 * Static helpers for a string emptiness check, RSA encryption of text with a Base64 public key,
 * and rounded clipping of a view.
 */
package com.evdanix.module_user.parentcenter.effect;

import android.graphics.Outline;
import android.util.Base64;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class ParentUtils {

    public static boolean isNotEmpty(String str) {
        // Whitespace-only strings such as " " count as not empty.
        return !(str == null || str.equals(""));
    }

    public static String encryptWithRsa(String originText, String rsaPublicKeyText) {
        // Any failure, such as a malformed key or an input too long for the key, is caught and
        // yields this empty string.
        String encryptText = "";
        try {
            byte[] decoded = Base64.decode(rsaPublicKeyText, Base64.NO_WRAP);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
            // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11: a 2048-bit key
            // takes at most 245 UTF-8 bytes and gives 256 bytes, 344 Base64 characters.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            encryptText = Base64.encodeToString(cipher.doFinal(originText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptText;
    }

    public static void setRoundedOutline(View view, float ratio) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The radius is recomputed from the current height on each outline request: height
                // 100 with ratio 0.5 gives radius 50, a pill shape.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), (int) (view.getHeight() * ratio));
            }
        });
        view.setClipToOutline(true);
    }
}
