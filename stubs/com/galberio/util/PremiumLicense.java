package com.galberio.util;

import com.galberio.swing.UserAdmin;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the licence check (its key algorithm is not part of these sources). Every key is
 * refused and no key is built; the limits follow the type letter (char 6) of the stored licence:
 * P 50 devices, yearly; U unlimited, yearly; E 50 devices, never expires; A unlimited, never
 * expires; any other letter (or none stored) no device. A yearly licence expires a year after its
 * registration date.
 */
public class PremiumLicense {

    public static boolean isValidSerial(String name, String organization, String license) {
        return false;
    }

    public static boolean checkSerial(String name, String organization, String license, boolean store) {
        return false;
    }

    /** Holds a line break, which no typed key (a one-line text field) can hold. */
    public static byte[] getFixedCodeBytes() {
        return new byte[] {'\n'};
    }

    public static byte[] buildPCode(String name, String company, String brand, int expire) {
        throw new UnsupportedOperationException("no key is built");
    }

    public static byte[] buildUCode(String name, String company, String brand, int expire) {
        throw new UnsupportedOperationException("no key is built");
    }

    public static byte[] buildECode(String name, String company, String brand) {
        throw new UnsupportedOperationException("no key is built");
    }

    public static byte[] buildACode(String name, String company, String brand) {
        throw new UnsupportedOperationException("no key is built");
    }

    private static char type() {
        String license = UserAdmin.getLicense();
        return license != null && license.length() > 6 ? license.charAt(6) : ' ';
    }

    /** Number of devices the stored licence allows. */
    public static Number getSpeedLimit() {
        switch (type()) {
            case 'P':
            case 'E':
                return 50;
            case 'U':
            case 'A':
                return Double.POSITIVE_INFINITY;
            default:
                return 0;
        }
    }

    /** Expiry of the stored licence in ms; Long.MAX_VALUE when it never expires, 0 when none is stored. */
    public static long getExpiryTime() {
        switch (type()) {
            case 'E':
            case 'A':
                return Long.MAX_VALUE;
            case 'P':
            case 'U':
                Date date = UserAdmin.getDate();
                if (date == null)
                    return 0;
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                c.add(Calendar.YEAR, 1);
                return c.getTimeInMillis();
            default:
                return 0;
        }
    }
}
