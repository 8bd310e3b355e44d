/*
 * Two small date helpers: one maps an English three-letter month abbreviation to a zero-based
 * index, and one formats the current local time as a zero-padded HH:mm string using lazily created
 * static Calendar, Date and buffer objects reused on every call.
 */
package com.brivarel.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalenderUtil
{
    private static Calendar calendar;
    private static Date date;
    private static StringBuffer timeString;
    private static String[] montharray = null;
    
    public static int getMonth(String m) 
    {
        // The table is built on first use, and matching is case-sensitive, so "jan" is not found.
        if(montharray == null)
        {
            montharray = new String[]{ "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                    "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        }
        if (m == null)
        {
            return 0;
        }
        for (int i = 0; i < montharray.length; i++) 
        {
            if ( m.equals( montharray[i]))
                return i;
        }
        // Null and unmatched input both give 0, the same result as "Jan".
        return 0;
    }
    
    public static String getCurTime()
    {
        int tmp=0;
        // The Calendar, Date and buffer are created once and then shared by every call; each call
        // clears and refills the same buffer, and toString at the end takes a copy.
        if(calendar == null)
        {
            calendar = Calendar.getInstance(TimeZone.getDefault());
            date = new Date();
            if(timeString == null)
            {
                timeString = new StringBuffer();
            }
        }
        date.setTime(System.currentTimeMillis());
        calendar.setTime(date);
        timeString.delete(0, timeString.length());
        tmp = calendar.get(Calendar.HOUR_OF_DAY);
        // Single digits are padded, so 9:05 becomes "09:05".
        if(tmp<10)
            
        {
            timeString.append(0);
        }
        timeString.append(tmp);
        timeString.append(':');
        tmp = calendar.get(Calendar.MINUTE);
        if(tmp<10)
        {
            timeString.append(0);
        }
        timeString.append(tmp);
        
        return timeString.toString();
    }
}
