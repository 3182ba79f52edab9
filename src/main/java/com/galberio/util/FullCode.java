package com.galberio.util;

/**
 * Check of the licence number stored in the ini file. Its key algorithm is not made here: like
 * PremiumLicense, it accepts no number, so the extra options stay off.
 */
public class FullCode {

    /**
     * Returns false for any serial and licence.
     */
    public static boolean checkCode(String serial, String licence) {
        return false;
    }
}
