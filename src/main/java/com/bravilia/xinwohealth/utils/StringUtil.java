/*
 * Static string helpers: a null-or-empty test, lowercase hex MD5, two-digit padding, and a copy of
 * a JSON object's integer fields into a map.
 */
package com.bravilia.xinwohealth.utils;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // A string made only of spaces counts as non-empty.
        return str == null || str.length() == 0;
    }

    /** 32位小写MD5 */
    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes the byte unsigned, so a byte of -1 is formatted as ff
                // rather than ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown wrapped in RuntimeException.
            throw new RuntimeException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** 补足两位，如 "3" -> "03" */
    public static String strFormat2(String str) {
        // Pads only when the string is shorter than 2; a null argument throws
        // NullPointerException.
        return str.length() < 2 ? "0" + str : str;
    }

    /** 尿检记录中的各项指标（int），不含时间戳 */
    public static Map<String, Integer> toHashMap(JSONObject json) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if ("timestamp".equals(key)) {
                continue;
            }
            // JSON numbers that fit in an int are parsed as Integer, so values too large for int,
            // decimals and numeric strings are skipped.
            Object value = json.opt(key);
            if (value instanceof Integer) {
                map.put(key, (Integer) value);
            }
        }
        return map;
    }
}
