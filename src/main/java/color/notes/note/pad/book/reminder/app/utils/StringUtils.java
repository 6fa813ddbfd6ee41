package color.notes.note.pad.book.reminder.app.utils;

import android.text.TextUtils;

import java.util.List;

// 字符串工具类
public class StringUtils {

    /**
     * 转义SQL中的单引号
     */
    public static String escapeSql(String sql) {
        if (sql == null) {
            return null;
        }
        // Doubles single quotes, e.g. O'Brien becomes O''Brien.
        return replace(sql, "'", "''");
    }

    public static String replace(String text, String searchString, String replacement) {
        // A negative max replaces every occurrence.
        return replace(text, searchString, replacement, -1);
    }

    public static String replace(String text, String searchString, String replacement, int max) {
        int diff;
        // An empty search string returns the text unchanged; indexOf("") matches at every position
        // and start would never advance.
        if (text == null || isEmpty(searchString)
            || replacement == null || max == 0) {
            return text;
        }
        int start = 0;
        int end = text.indexOf(searchString, start);
        if (end == -1) {
            return text;
        }
        int replLength = searchString.length();
        diff = replacement.length() - replLength;
        // Negative growth is clamped so the buffer never starts below the text length.
        if (diff < 0) {
            diff = 0;
        }
        // Capacity guess covers 16 replacements when unlimited, capped at 64. Ten characters with
        // ' replaced by '' gives 10+16*1=26.
        int increase =  max < 0 ? 16 : (max > 64 ? 64 : max);
        StringBuilder buf = new StringBuilder(text.length() + increase * diff);
        while (end != -1) {
            buf.append(text.substring(start, end)).append(
                replacement);
            start = end + replLength;
            // A positive max stops after that many replacements.
            max--;
            if (max == 0) {
                break;
            }
            end = text.indexOf(searchString, start);
        }
        buf.append(text.substring(start));
        return buf.toString();
    }

    /**
     * 检查字符串是否为空
     *
     * @param str string to check
     * @return true if the string is empty or null,  false otherwise
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Trims leading and trailing whitespace of a String.
     * <p>
     * This method returns null if input string is null.
     * </p>
     *
     * @param str string to trim
     * @return string with trimmed whitespace, or null if input was null
     */
    public static String trim(final String str) {
        return str == null ? str : str.trim();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return TextUtils.equals(a, b) || (a != null && a.equalsIgnoreCase(b));
    }

    public static String List2String(List<?> list) {
        StringBuffer result = new StringBuffer();
        for (Object item : list) {
            // Items must be non-null. Each one is followed by a dash, so [a, b] gives "a-b-"; an
            // empty list gives "list empty".
            result.append(item.toString()).append("-");
        }

        if (list.size() == 0)
            result.append("list empty");

        return result.toString();

    }

}
