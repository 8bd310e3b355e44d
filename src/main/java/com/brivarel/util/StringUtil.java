package com.brivarel.util;

import java.net.URL;
import java.util.Vector;

/**
 * Text wrapping by the width of a Font, and URL helpers.
 */
public class StringUtil
{

    /**
     * Wraps the text into lines: the first at most firstLineW pixels wide, the others lineW. A line
     * breaks at a new line, else after its last space when a word would be cut, else inside the
     * word; every line holds at least one character.
     */
    public static Vector<String> format(String text, Font font, int firstLineW, int lineW)
    {
        // A null text gives no lines, while an empty text gives one empty line.
        Vector<String> lines = new Vector<String>();
        if (text == null)
        {
            return lines;
        }
        int start = 0;
        int width = firstLineW;
        // The loop runs while start equals the length, so a text ending in '\n' ends with an empty
        // line. Moving start past the length is the only exit.
        while (start <= text.length())
        {
            int nl = text.indexOf('\n', start);
            int end = nl < 0 ? text.length() : nl;
            String line = fit(text, font, start, end, width);
            int next = start + line.length();
            if (next < end)
            {
                int space = line.lastIndexOf(' ');
                // Breaks after the last space only when the cut falls inside a word. space > 0
                // ignores a leading space, which would leave an empty line.
                if (space > 0 && text.charAt(next) != ' ')
                {
                    line = line.substring(0, space);
                    next = start + space + 1;
                }
                else if (text.charAt(next) == ' ')
                {
                    // The cut fell exactly on a space, so the line stays whole and that space is
                    // dropped.
                    next++;
                }
            }
            else
            {
                // end + 1 skips the '\n'. At the end of the text it puts start past the length,
                // which ends the loop.
                next = end + 1;
            }
            lines.addElement(line);
            start = next;
            width = lineW;
        }
        return lines;
    }

    /**
     * The longest part of the text from start that fits the width, or null if not even one
     * character fits or start is past the end.
     */
    public static String formatLine(String text, Font font, int start, int width)
    {
        if (text == null || start < 0 || start >= text.length())
        {
            return null;
        }
        String line = fit(text, font, start, text.length(), width);
        // fit returns one character even when that character is too wide, so the width is checked
        // again here.
        return font.stringWidth(line) > width ? null : line;
    }

    /** The longest part of text[start, end) that fits, but at least one character. */
    private static String fit(String text, Font font, int start, int end, int width)
    {
        // lo starts one character in, so every line holds at least one character and start always
        // moves forward.
        int lo = Math.min(start + 1, end);
        int hi = end;
        while (lo < hi)
        {
            // Rounds the midpoint up so that lo = mid always moves. With lo 2 and hi 3, mid is 3,
            // not 2.
            int mid = (lo + hi + 1) / 2;
            if (font.stringWidth(text.substring(start, mid)) <= width)
            {
                lo = mid;
            }
            else
            {
                hi = mid - 1;
            }
        }
        return text.substring(start, lo);
    }

    /**
     * Resolves a link against the address of its page. Absolute links, whatever their scheme
     * (tel://, sms://, res:// ...), come back unchanged.
     */
    public static String handleRelURL(String base, String url)
    {
        // Any "://" after the first character counts as absolute. Links without it, such as
        // "a/b.html", are resolved.
        if (url == null || base == null || url.indexOf("://") > 0)
        {
            return url;
        }
        try
        {
            return new URL(new URL(base), url).toString();
        }
        catch (Exception e)
        {
            // A base that is no URL, or an unknown scheme, gives MalformedURLException, and the
            // link comes back as given.
            return url;
        }
    }

    /** The host of a URL; "" for null or a text that is no URL. */
    public static String getDomain(String url)
    {
        try
        {
            return new URL(url).getHost();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /** The file name of a URL: its path after the last '/', without query or fragment. */
    public static String getUrlFile(String url)
    {
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        cut = path.indexOf('#');
        if (cut >= 0) path = path.substring(0, cut);
        // With no '/', lastIndexOf gives -1, so the whole path is the name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A name beside the given file that does not exist yet: "a.apk" gives "a(1).apk", then
     * "a(2).apk" and so on.
     */
    public static String generateFileName(String name)
    {
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        // A dot at or before the last '/' belongs to a folder, so the counter goes at the end:
        // "d.v/a" gives "d.v/a(1)".
        if (dot <= slash)
        {
            dot = name.length();
        }
        String head = name.substring(0, dot);
        String ext = name.substring(dot);
        // Counting starts at 1 on every call and ends at the first name with no file.
        for (int i = 1;; i++)
        {
            String candidate = head + "(" + i + ")" + ext;
            if (!new java.io.File(candidate).exists())
            {
                return candidate;
            }
        }
    }
}
