/*
 * Converts date strings between the server form yyyy-MM-dd'T'HH:mm:ss and display forms such as dd
 * MMM or MM/dd/yyyy, and adds a network address lookup and a title-case helper. Every method is
 * static and builds a fresh SimpleDateFormat per call, so no formatter is shared. Input is parsed
 * with an English locale, while most output uses the device's default locale and time zone, so
 * month names follow the device language.
 */
package com.obladex.hcmv2.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {

    public static void placeholder(String argA, String argB, String mode) {

    }

    public static SimpleDateFormat getDayFirstFormat() {
        return new SimpleDateFormat("dd/MM/yyyy");
    }

    public static SimpleDateFormat getMonthFirstFormat() {
        return new SimpleDateFormat("MM/dd/yyyy");
    }

    /**
     * The month abbreviation comes from the device locale, and parse stops after the seconds, so a
     * trailing fraction or zone suffix is ignored rather than rejected.
     */
    public static String formatDayMonth(String iso) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(iso);
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");
        return format.format(calendar.getTime());
    }

    public static String formatDayMonthYear(String iso) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(iso);
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        return format.format(calendar.getTime());
    }

    public static String formatLongDate(String iso) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(iso);
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
        return format.format(calendar.getTime());
    }

    /**
     * Unlike parseIsoDate, the string is read as GMT, so the result is the same epoch milliseconds
     * on any device; an unparseable string is logged and yields 0.
     */
    public static long parseToMillis(String iso) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date dt = format.parse(iso);
            return dt.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parsed in the device zone, so on a device ahead of GMT this Date is earlier than the instant
     * parseToMillis gives for the same string; an unparseable string is logged and gives null.
     */
    public static Date parseIsoDate(String iso) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            return format.parse(iso);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The input has no time part, so the result always ends in T00:00:00, read and written in the
     * device zone so the day is kept.
     */
    public static String toIsoDateTime(String usDate) throws ParseException {
        Date date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).parse(usDate);
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return format.format(calendar.getTime());
    }

    /**
     * Swaps the first two fields, so day 05 and month 03 come out as 03/05 with the same year;
     * parsing is lenient, so a month of 13 rolls into the next year instead of failing.
     */
    public static String convertDayFirstToMonthFirst(String ddMMyyyy) throws ParseException {
        Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(ddMMyyyy);
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        return format.format(calendar.getTime());
    }

    public static String formatMonthFirstDate(String iso) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(iso);
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        return format.format(calendar.getTime());
    }

    /**
     * Both parse and format use the device zone, so the clock time is kept as written:
     * "…T14:30:00" gives "14:30".
     */
    public static String formatTime(String iso) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(iso);
        Calendar calendar = Calendar.getInstance(); 
        calendar.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(calendar.getTime());
    }

    /**
     * pattern is applied in the device's default locale and zone, so any month names in it must
     * match the device language.
     */
    public static Calendar parseToCalendar(String date, String pattern) throws ParseException {
        Date d = new SimpleDateFormat(pattern).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        return cal;
    }

    /**
     * Returns the first non-loopback address of the requested family in the order the system lists
     * interfaces and addresses; text without a colon counts as IPv4. IPv6 results are upper-cased,
     * and an empty string comes back when nothing matches or the lookup throws.
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;
                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                // drop the IPv6 zone suffix
                                int delim = sAddr.indexOf('%');
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }

    public static String getCurrentDate(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Lower-cases everything, then upper-cases the first letter after the start, whitespace, a
     * full stop or an apostrophe; non-letters do not end the search, so "it's A dog.ok" becomes
     * "It'S A Dog.Ok" and "3rd" becomes "3Rd".
     */
    public static String toTitleCase(String input) {
        input = input.toLowerCase();
        char[] arr = input.toCharArray();
        // true once the current word's first letter has been capitalized
        boolean capitalizeNext = false;
        for(int i = 0; i < arr.length; i++){
            if(!capitalizeNext && Character.isLetter(arr[i])){
                arr[i] = Character.toUpperCase(arr[i]);
                capitalizeNext = true;
            }
            else if(Character.isWhitespace(arr[i])||
                    arr[i]=='.' || arr[i]=='\''){
                capitalizeNext = false;
            }
        }
        return String.valueOf(arr);
    }
}
