/*
 * Null-tolerant string helpers: a blank check over any number of arguments, and conversion of any
 * object to a trimmed string.
 */
package com.ixrelin.newsapp.util;

public class StringUtils {

    /**
     * 可传多个参数，其中任意一个参数为null或空白返回false,否则返回true
     */
    public static boolean isNotBlank(String... strings) {
        // No arguments or a null array count as blank, so isNotBlank() is false.
        if (strings == null || strings.length == 0) {
            return false;
        } else {
            for (String string : strings) {
                if (string == null || string.trim().equals("")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Strings pass through, null becomes "", other objects go through String.valueOf, so 42
     * becomes "42"; the result is trimmed.
     */
    public static String toString(Object obj) {
        String str;
        try {
            str = (String) obj;
            if (null == str) {
                str = "";
            }
        } catch (ClassCastException e) {
            try {
                str = String.valueOf(obj);
            } catch (Exception e1) {
                str = "";
            }
        }
        return str.trim();
    }
}
