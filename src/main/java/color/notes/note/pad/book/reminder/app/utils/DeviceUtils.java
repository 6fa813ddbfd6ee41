/*
 * Device and display helpers that read resources, window metrics and build properties through the
 * application singleton, plus a connectivity check that takes a caller context. The unit
 * converters round to the nearest integer by adding 0.5 before truncating. The two model-name
 * helpers combine the manufacturer and model strings so the brand is not printed twice.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import color.notes.note.pad.book.reminder.app.ApplicationEx;

public class DeviceUtils {

    public static int dp2Px(int value) {
        Resources r = ApplicationEx.getInstance().getResources();
        // For example, value 10 at density 1.5 gives 15.0 + 0.5 = 15.5, which truncates to 15;
        // value 3 gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (r.getDisplayMetrics().density * value + 0.5f);
    }

    public static int px2Dp(float value) {
        Resources r = ApplicationEx.getInstance().getResources();
        // For example, 45 px at density 2.0 gives 22.5 + 0.5 = 23.0, so 23.
        return (int) (value / r.getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics display_metrics = new DisplayMetrics();
        display.getMetrics(display_metrics);
        // Takes the longer side, so the result is the same in portrait and landscape.
        return Math.max(display_metrics.widthPixels, display_metrics.heightPixels);
    }

    public static String getDeviceModel() {
        String device_model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // When the model already contains the manufacturer, only the model's first letter is
        // capitalised; otherwise the manufacturer is upper-cased in full and put in front.
        if (device_model.toLowerCase().contains(manufacturer.toLowerCase())) {
            return device_model.substring(0, 1).toUpperCase() + device_model.substring(1);
        } else {
            String manufacturer_capitalized = manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1);
            manufacturer_capitalized = manufacturer_capitalized.toUpperCase();
            return manufacturer_capitalized + " " + device_model;
        }
    }

    public static String getManufacturerAndModel() {
        String manufacturer = Build.MANUFACTURER;
        String modelFull = Build.MODEL;

        // An empty manufacturer falls back to the brand, and an empty brand falls back to
        // "UNKNOWN".
        if (manufacturer != null && manufacturer.isEmpty()) {
            manufacturer = Build.BRAND;

            if (manufacturer != null && manufacturer.isEmpty()) {
                manufacturer = "UNKNOWN";
            }
        }

        // Strips a leading manufacturer name from the model, ignoring case, along with one
        // following space, underscore or hyphen: manufacturer "Foo" with model "foo-X1" gives "Foo
        // X1", and model "FooX1" also gives "Foo X1".
        if (modelFull.toLowerCase().startsWith(manufacturer.toLowerCase() + " ")
                || modelFull.toLowerCase().startsWith(manufacturer.toLowerCase() + "_")
                || modelFull.toLowerCase().startsWith(manufacturer.toLowerCase() + "-")) {
            modelFull = modelFull.substring(manufacturer.length() + 1);
        } else if (modelFull.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            modelFull = modelFull.substring(manufacturer.length());
        }

        return manufacturer + " " + modelFull;
    }

    public static boolean isAndroid8() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isNetworkConnected = false;
        // A null context, or any exception from the service lookup, leaves the result false.
        if (context != null) {
            try {
                ConnectivityManager networkStatus = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = networkStatus.getActiveNetworkInfo();

                // With no active network the result stays false; otherwise it is the network's
                // availability flag.
                if (info != null) {
                    isNetworkConnected = info.isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isNetworkConnected;
    }
}
