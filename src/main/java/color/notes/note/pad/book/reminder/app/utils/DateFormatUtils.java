/*
 * Static helpers that turn epoch milliseconds or the current clock into display strings with fixed
 * patterns, plus two small numeric packers. Most formatters pin Locale.ENGLISH, so month and day
 * names do not follow the device language. formatDate instead uses the default locale and time
 * zone, and chooses between a localized "today" label, a month-day form and a full date. Every
 * call builds its own SimpleDateFormat, so no formatter instance is shared between threads.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.text.format.DateUtils;

import color.notes.note.pad.book.reminder.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils extends DateUtils {


    public static String getCurrentDateFormat(String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return simpleDateFormat.format(new Date());
    }

    public static String getDateFormat(Date date, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    public static String getDateTimeFormat(long time) {
        // Month comes first, then a tab character before the 24-hour time, so date and time are
        // separated by a tab rather than a space.
        return new SimpleDateFormat("MM/dd/yyyy\tHH:mm", Locale.ENGLISH).format(new Date(time));
    }

    public static String getCompactDateTimeFormat(long time) {
        // Digits only, with one underscore between date and time, giving a 15-character string
        // that sorts in time order and fits inside file names.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date(time));
    }

    public static String getCurrentTimeFormat() {
        return new SimpleDateFormat("MM/dd/yyyy\tHH:mm", Locale.ENGLISH).format(new Date());
    }

    public static String getCurrentDateFormat() {
        return getCurrentDateFormat("MM/dd/yyyy");
    }

    public static String getCurrentWeekString(String pattern, String language) {
        SimpleDateFormat simpleDateFormat;
        // Any language tag containing "zh" selects Chinese day and month names; every other value,
        // including an empty one, uses English.
        if (language.contains("zh")) {
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.CHINESE);
        } else {
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.ENGLISH);
        }

        return simpleDateFormat.format(new Date());
    }

    public static boolean isFuture(long millSeconds) {
        try {
            // The comparison is strict, so a value equal to the current millisecond counts as not
            // in the future.
            if (millSeconds > Calendar.getInstance().getTimeInMillis()) {
                return true;
            }

            return false;

        } catch (Exception e) {
            return false;
        }
    }

    public static long getThreeNumber(int high, int middle, int low) {
        // Packs three fields into decimal digit pairs, e.g. high 1, middle 2, low 3 gives 10000 +
        // 200 + 3 = 10203; middle and low must stay below 100 to keep the fields apart.
        return high * 10000 + middle * 100 + low;
    }

    public static long getTwoNumber(int high, int low) {
        // Same packing with two fields: high 12, low 5 gives 1200 + 5 = 1205.
        return high * 100 + low;
    }


    public static String getDateStringFromLong(long time) {
        return new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * @param context
     * @param timeStamp
     * @return "today" if the time stamp is on the current day, MM-dd if it is in the current year,
     * yyyy-MM-dd otherwise
     */
    public static String formatDate(Context context, long timeStamp) {
        String today = "today";
        if (null != context) {
            today = context.getString(R.string.today);
        }

        SimpleDateFormat sdf_M_D = new SimpleDateFormat("MM-dd", Locale.getDefault());
        SimpleDateFormat sdf_Y_M_D = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // The current year and day-of-year are read before setTimeInMillis moves this same
        // calendar to the timestamp; swapping the order would compare the date with itself.
        Calendar dateCalendar = Calendar.getInstance(TimeZone.getDefault());
        int currentYear = dateCalendar.get(Calendar.YEAR);
        int currentDay = dateCalendar.get(Calendar.DAY_OF_YEAR);


        dateCalendar.setTimeInMillis(timeStamp);
        int dateYear = dateCalendar.get(Calendar.YEAR);
        int dateDay = dateCalendar.get(Calendar.DAY_OF_YEAR);

        // Day-of-year repeats every year, so the year must match as well before the date counts as
        // today.
        if (currentYear == dateYear && currentDay == dateDay) {
            //today
            return today;

        } else if (currentYear == dateYear) {
            return sdf_M_D.format(timeStamp);
        }

        return sdf_Y_M_D.format(timeStamp);
    }
}
