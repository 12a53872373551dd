/*
 * Checks form input by length or pattern: phone and code accept any characters of exactly 11 and 4
 * length, the password must match a letters-and-digits pattern, and isNotEmpty rejects null and
 * empty text.
 */
package com.evdanix.module_library.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能简述 输入验证
 **/
public class InputValidator {

    public static boolean isValidPhone(CharSequence target) {
        return 11 == target.length();
    }

    public static boolean isValidCode(CharSequence target) {
        return 4 == target.length();
    }

    public static boolean isValidPassword(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        // 8 to 20 ASCII letters or digits; the lookaheads reject all-digit and all-letter text, so
        // abcd1234 passes and 12345678 fails.
        Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,20}$");
        Matcher m = p.matcher(target);
        return m.matches();
    }

    public static boolean isNotEmpty(CharSequence subStr) {
        return !TextUtils.isEmpty(subStr) && !"".contentEquals(subStr);
    }

}
