package com.brivarel.util;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The checks of form input. A null value passes none of the format checks.
 */
public class ValidateInput
{
    /**
     * Bit flags for the mask of isValidate. ENGLISH | NUMBER is 6.
     */
    public static final int CHINESE = 1;
    public static final int ENGLISH = 2;
    public static final int NUMBER = 4;
    public static final int SYMBOL = 8;

    private static final Pattern DATE = Pattern.compile("(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final Pattern IP = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
    private static final Pattern MOBILE = Pattern.compile("(\\+?86)?1[3-9]\\d{9}");
    private static final Pattern POSTAL = Pattern.compile("\\d{6}");
    private static final Pattern TELEPHONE = Pattern.compile("(0\\d{2,3}-?)?[1-9]\\d{6,7}(-\\d{1,4})?");
    private static final Pattern TIME = Pattern.compile("([01]?\\d|2[0-3]):[0-5]\\d(:[0-5]\\d)?");
    private static final Pattern URL = Pattern.compile("(?i)(https?|ftp)://[\\w-]+(\\.[\\w-]+)*(:\\d+)?([/?#]\\S*)?");

    /**
     * Text of only whitespace counts as empty.
     */
    public static boolean isEmpty(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True when every character is of a class the mask allows: CHINESE, ENGLISH letters, NUMBER
     * digits or SYMBOL (ASCII punctuation and the space).
     */
    public static boolean isValidate(String s, int mask)
    {
        if (s == null)
        {
            return false;
        }
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            int cls;
            // The classes are tested in this order, so SYMBOL takes the printable ASCII left over
            // after letters and digits.
            if (c >= '\u4e00' && c <= '\u9fa5')
                cls = CHINESE;
            else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                cls = ENGLISH;
            else if (c >= '0' && c <= '9')
                cls = NUMBER;
            else if (c >= ' ' && c <= '~')
                cls = SYMBOL;
            else
                cls = 0;
            // Class 0 matches no mask, so any other character fails. An empty string passes, since
            // the loop never runs.
            if ((cls & mask) == 0)
            {
                return false;
            }
        }
        return true;
    }

    /** A real date written year-month-day, with '-' or '/'. */
    public static boolean isDate(String s)
    {
        Matcher m = match(DATE, s);
        if (m == null)
        {
            return false;
        }
        Calendar c = Calendar.getInstance();
        // Non-lenient, so "2023-2-29" throws at getTime instead of rolling over to March, while
        // "2024-2-29" passes.
        c.setLenient(false);
        // Clears the fields of the current time that getInstance filled in.
        c.clear();
        // Calendar months count from 0, hence the - 1.
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
        try
        {
            c.getTime();
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    public static boolean isEmail(String s)
    {
        return match(EMAIL, s) != null;
    }

    /** Four parts of 0 to 255. */
    public static boolean isIpAddress(String s)
    {
        Matcher m = match(IP, s);
        if (m == null)
        {
            return false;
        }
        // The pattern allows up to three digits per part, so 256 to 999 are rejected here. Three
        // digits always fit parseInt.
        for (int i = 1; i <= 4; i++)
        {
            if (Integer.parseInt(m.group(i)) > 255)
            {
                return false;
            }
        }
        return true;
    }

    /** A Chinese mobile number: 11 digits from 13 to 19, after an optional 86. */
    public static boolean isMobileNum(String s)
    {
        return match(MOBILE, s) != null;
    }

    /** A Chinese postal code: six digits. */
    public static boolean isPostalCode(String s)
    {
        return match(POSTAL, s) != null;
    }

    /** A Chinese fixed-line number: an optional area code, 7 or 8 digits, an optional extension. */
    public static boolean isTelephoneNum(String s)
    {
        return match(TELEPHONE, s) != null;
    }

    /** A time of day, hours and minutes with optional seconds. */
    public static boolean isTime(String s)
    {
        return match(TIME, s) != null;
    }

    /** An http, https or ftp address with a host. */
    public static boolean isURL(String s)
    {
        return match(URL, s) != null;
    }

    private static Matcher match(Pattern p, String s)
    {
        if (s == null)
        {
            return null;
        }
        // Input is trimmed, and matches() requires the whole string to fit the pattern.
        Matcher m = p.matcher(s.trim());
        return m.matches() ? m : null;
    }
}
