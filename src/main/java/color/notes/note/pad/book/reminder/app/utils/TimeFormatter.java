/*
 * Formats a millisecond duration as a zero-padded clock string, switching from mm:ss to hh:mm:ss
 * at one hour.
 */
package color.notes.note.pad.book.reminder.app.utils;

public class TimeFormatter {

    public static String millSecondToTimeStr(long millSeconds) {
        String result = "";
        // Integer division drops the sub-second part: 59999 ms is 59 s, shown as "00:59".
        long totalSeconds = millSeconds / 1000;
        if (totalSeconds < 60) {
            result = totalSeconds + "";
            return "00:" + (totalSeconds < 10 ? "0" + result : result);
        } else if (totalSeconds < 3600) {
            result = totalSeconds % 60 + "";
            result = totalSeconds % 60 < 10 ? "0" + totalSeconds % 60 : result;
            // 75 s gives 75 / 60 = 1 and 75 % 60 = 15, so "01:15".
            return (totalSeconds / 60 < 10 ? "0" + totalSeconds / 60 : Long.valueOf(totalSeconds / 60)) + ":" + result;
        } else {
            result = totalSeconds % 60 + "";
            result = totalSeconds % 60 < 10 ? "0" + totalSeconds % 60 : result;
            // 3725 s gives "01:02:05"; hours of 100 or more print with all their digits.
            return (totalSeconds / 3600 < 10 ? "0" + totalSeconds / 3600 : (totalSeconds / 3600) + "") + ":" + (totalSeconds % 3600 / 60 < 10 ? "0" + ((totalSeconds % 3600) / 60) : ((totalSeconds % 3600) / 60) + "") + ":" + result;
        }
    }

}
