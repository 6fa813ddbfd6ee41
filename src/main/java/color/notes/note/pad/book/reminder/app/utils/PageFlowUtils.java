/*
 * Tags an Intent with a string naming where a page flow started, and lets the receiving screen
 * test that tag. setFrom writes the extra "flow_start_from", and both isFrom overloads read it
 * back through getFlowSource and compare with TextUtils.equals.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

public class PageFlowUtils {

    public static void setFrom(Intent intent, String from){
        if (DebugConfig.enabled) {
            Log.v("page-flow", "setFrom; " + from);
        }
        intent.putExtra("flow_start_from", from);
    }

    /**
     * Returns "" for a null intent but null for an intent without the extra, because
     * getStringExtra returns null then.
     */
    private static String getFlowSource(Intent i) {
        String from = "";
        if (i != null) {
            from = i.getStringExtra("flow_start_from");
        }

        if (DebugConfig.enabled) {
            Log.v("page-flow", "getFrom: " + from );
        }
        return from;
    }

    public static boolean isFrom(Intent i, String source) {
        boolean ret;
        String from = getFlowSource(i);

        // TextUtils.equals treats two nulls as equal. So isFrom(i, null) is true for an untagged
        // intent and false for a null intent, since "" is not null.
        ret = TextUtils.equals(from, source);

        if (DebugConfig.enabled) {
            Log.v("page-flow", "isFrom: " + ret + ", source: " + source);
        }
        return ret;
    }

    /**
     * The first matching source wins, and actualSource is kept only for the log. With no sources
     * the result is false. A call with one string binds to the fixed-arity overload above, which
     * Java prefers over varargs.
     */
    public static boolean isFrom(Intent i, String... sources) {
        boolean ret = false;
        String from = getFlowSource(i);
        String actualSource = "";
        for (String str : sources) {
            if (TextUtils.equals(from, str)) {
                ret = true;
                actualSource = str;
                break;
            }
        }

        if (DebugConfig.enabled) {
            Log.v("page-flow", "isFromSources: " + ret + ", actualFrom: " + actualSource);
        }
        return ret;
    }

}
