package com.qihoo360.accounts.base.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input rules of the account screens. Each check returns 0 when the input passes, else the code
 * of the first rule it breaks.
 */
public class InputChecker {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * 0 ok, 1 empty, 2 contains a space, 3 shorter than 6, 4 longer than 20, 5 Chinese
     * characters, 6 one character repeated, 7 a run such as 123456 or abcdef, 8 weak (digits
     * only, shorter than 9).
     */
    public static int isPasswordValid(String password) {
        // Checks run in this order, so the code names the first broken rule: " 12 3" gives 2, not
        // 3.
        if (TextUtils.isEmpty(password)) {
            return 1;
        }
        if (password.contains(" ")) {
            return 2;
        }
        if (password.length() < 6) {
            return 3;
        }
        if (password.length() > 20) {
            return 4;
        }
        if (CHINESE.matcher(password).find()) {
            return 5;
        }
        boolean same = true;
        boolean up = true;
        boolean down = true;
        // Compares each character with the one before: "aaaaaa" keeps only same, "654321" only
        // down, "135791" none.
        for (int i = 1; i < password.length(); i++) {
            int step = password.charAt(i) - password.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        if (same) {
            return 6;
        }
        if (up || down) {
            return 7;
        }
        // Reached only by text that is no run: "13579246" gives 8, while the nine digits
        // "135792468" give 0.
        if (password.matches("[0-9]+") && password.length() < 9) {
            return 8;
        }
        return 0;
    }

    /**
     * 0 ok, 1 empty, 2 contains a space, 3 does not match the country's phone pattern.
     */
    public static int isPhoneNumberValid(String number, String pattern) {
        if (TextUtils.isEmpty(number)) {
            return 1;
        }
        if (number.contains(" ")) {
            return 2;
        }
        // The pattern must match the whole number, not just a part of it.
        return Pattern.matches(pattern, number) ? 0 : 3;
    }

    /**
     * 0 ok, 1 empty, 2 contains a space, 3 not an e-mail address.
     */
    public static int isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return 1;
        }
        if (email.contains(" ")) {
            return 2;
        }
        return EMAIL.matcher(email).matches() ? 0 : 3;
    }
}
