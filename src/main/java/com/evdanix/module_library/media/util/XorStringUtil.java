/*
 * Applies a byte-wise XOR with a fixed repeating key to strings, converting through the platform
 * default charset; one method handles a single string and the other rewrites every element of an
 * array.
 */
package com.evdanix.module_library.media.util;

public class XorStringUtil {
    public static String xorString(String encrypted) {
        byte[] name = encrypted.getBytes();
        byte[] realKey = "STARKIDS2018".getBytes();
        int pos;
        int k = 0;
        for (pos = 0; pos < name.length; pos++) {
            name[pos] = (byte) (name[pos] ^ realKey[k]);

            k++;
            // The key index wraps, so input byte pos is combined with key byte pos mod key length.
            if(k == realKey.length){
                k=0;
            }
        }
        return new String(name);
    }

    public static String[] xorStrings(String[] encrypteds) {
        int i=0;
        for (String encrypted : encrypteds) {
            byte[] name = encrypted.getBytes();
            byte[] realKey = "STARKIDS2018".getBytes();
            int pos;
            int k = 0;
            for (pos = 0; pos < name.length; pos++) {
                name[pos] = (byte) (name[pos] ^ realKey[k]);

                k++;
                if(k == realKey.length){
                    k=0;
                }
            }
            // The result is written back into the caller's array, which is changed in place and
            // returned as the same reference; a null element throws NullPointerException.
            encrypteds[i] = new String(name);
            i++;
        }
        return encrypteds;
    }
}
