/*
 * Static date helpers: getDateFromUTC parses a compact timestamp with parseDate and shifts it by
 * the hour offset after its plus sign, while the others give Tokyo wall-clock time and check a
 * date against today.
 */
package jp.solvolor.player.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class TimeUtils {

    public static Date getCurrentJapanTime() {
        DateTime dt = new DateTime(new Date(), DateTimeZone.forID("Asia/Tokyo"));
        // The Tokyo fields are read back in the default zone, so the Date prints as Tokyo
        // wall-clock time.
        return dt.toLocalDateTime().toDate();
    }

    public static Date getDateFromUTC(String date) {
        String[] split = date.split("\\+");
        Date start = parseDate(split[0], "yyyyMMdd'T'HHmmss");

        Calendar calendar = Calendar.getInstance();
        if (start != null) {
            calendar.setTime(start);
            // Every '0' is stripped before the hours are read, so an offset of "0900" becomes "9"
            // and adds nine hours.
            String hour = split[1].replace("0", "");
            calendar.add(Calendar.HOUR, Integer.valueOf(hour));
            return calendar.getTime();
        } else {
            return null;
        }
    }

    public static boolean isToday(Date date) {
        return LocalDate.now().equals(new DateTime(date).toLocalDate());
    }

    public static Date parseDate(String dateText, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        Date date = null;
        try {
            // Returns null when the text does not match the pattern, and getDateFromUTC then
            // returns null too.
            date = dateFormat.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
