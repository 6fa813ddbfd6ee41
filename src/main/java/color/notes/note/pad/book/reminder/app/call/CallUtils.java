/*
 * Looks up contacts by phone number and starts the SMS and dial screens. Both lookups query the
 * PhoneLookup filter URI for the number, read only the first row, close the cursor in finally, and
 * turn any failure into a default result. The SMS and dial methods each try a general intent
 * first. If it fails, they fall back to another launch and log the error.
 */
package color.notes.note.pad.book.reminder.app.call;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.utils.debug.AppLogger;

public class CallUtils {

    /**
     * Returns an empty string for a null or empty number, when no contact matches, or when the
     * query fails. Otherwise it returns the display name of the first matching row.
     */
    public static String getContactByNumber(String number) {
        String contactName = "";
        Cursor cursor = null;
        if (!TextUtils.isEmpty(number)) {
            try {
                // Encoding keeps characters such as '+' or '#' inside a single path segment of the
                // lookup URI.
                String encoded = Uri.encode(number);
                cursor = ApplicationEx.getInstance().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encoded), new String[]{
                        ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
                if (cursor.moveToNext()) {
                    int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    contactName = cursor.getString(nameIndex);
                }
            } catch (Exception e) {
                // lookup failed, fall back to an empty name
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return contactName;
    }


    /**
     * Unlike getContactByNumber this has no empty-number check. It returns null when no contact
     * matches or the query fails.
     */
    public static Uri getPhotoUri(String number) {
        Uri photo = null;
        Cursor cursor = null;
        try {
            String encoded = Uri.encode(number);
            cursor = ApplicationEx.getInstance().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encoded), new String[]{
                    ContactsContract.PhoneLookup.PHOTO_URI, ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor.moveToNext()) {
                int photoIndex = cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.PHOTO_URI);
                String photoUri = cursor.getString(photoIndex);
                photo = Uri.parse(photoUri);
            }
        } catch (Exception e) {
            // lookup failed, no photo
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photo;
    }

    public static void toSystemSms(String phone, Context context) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
            // The number goes through PhoneNumberLocalizer before it is put into the smsto URI.
            smsIntent.setData(Uri.parse("smsto:" + PhoneNumberLocalizer.getLocalizationNumber(phone)));
            context.startActivity(smsIntent);
        } catch (Exception e) {
            AppLogger.e("deviceutil", "end call to sms:" + e.getMessage());
            //if there's no messaging app, open the current default sms app.
            try {
                // The package name is read from the "sms_default_application" secure setting. If
                // that package has no launch intent, nothing is started.
                String appPackage = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
                if (launchIntent != null) {
                    context.startActivity(launchIntent);
                }
            } catch (Exception e2) {
                AppLogger.e("lmcaller", "end call to sms 2: " + e2.getMessage());
            }
        }
    }

    public static void dial(Uri location, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, location);
            // NEW_TASK lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // The fallback names an explicit dialer component and passes it the same data URI.
                // A failure there is only logged.
                Intent intent = new Intent();
                intent.setData(location);
                intent.setClassName("com.google.android.dialer", "com.android.dialer.DialtactsActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e2) {
                AppLogger.e("ccaller", "callout exception e3: " + e2.getMessage());
            }
        }
    }
}
