/*
 * Mixes string hashing and symmetric encryption with a store launcher and a media cursor
 * regrouper. encrypt and decrypt are a matched pair: on every call both derive the same AES key
 * and IV from the static seed fields, so text encrypted by one can be read by the other only while
 * those fields stay unchanged. groupItems rewrites a media query cursor into a MatrixCursor with a
 * header row for each day, using getDateDetail to bucket the rows.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.album.data.MediaColumns;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    /**
     * Hashed with SHA-256 in getSecretKey to form the AES key; changing it makes previously
     * encrypted strings impossible to decrypt.
     */
    public static String secretKeySeed = "AES_KEY_SEED_PLACEHOLDER";
    /**
     * Its UTF-8 bytes are used directly as the CBC initialization vector, which must be exactly 16
     * bytes long for AES.
     */
    public static String ivSeed = "4e5Wa71fYoT7MFEX";

    public static String defaultCode = "123456789";

    public static String MD5Encode(String strObj) {
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input is hashed according
            // to that charset.
            byte[] results = md.digest(strObj.getBytes());

            for (byte result : results) {
                // Masking to 0..255 and padding single digits turns every byte into two lower-case
                // hex characters, e.g. 0x0A becomes "0a", so the result is 32 characters long.
                int tem = result & 0xFF;
                String hex = Integer.toHexString(tem);
                if (hex.length() == 1) {
                    sb.append(0);
                }
                sb.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return sb.toString();
    }

    public static String encrypt(String clearText) {
        try {
            Cipher encryptionCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key and IV are fixed, so equal plaintexts always produce equal ciphertexts.
            encryptionCipher.init(Cipher.ENCRYPT_MODE, getSecretKey(), getIvParameterSpec());
            byte[] encryptedValue64 = encryptionCipher.doFinal(clearText.getBytes());
            return Base64Utils.encodeBytes(encryptedValue64);
        } catch (Exception e) {
            // Any failure, including a null key or IV, is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(String encryptedText) {
        try {
            byte[] bytes = Base64Utils.decode(encryptedText);
            Cipher decryptionCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptionCipher.init(Cipher.DECRYPT_MODE, getSecretKey(), getIvParameterSpec());
            byte[] decryptedbytes = decryptionCipher.doFinal(bytes);
            return new String(decryptedbytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Key getSecretKey() {
        Key key = null;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // SHA-256 gives 32 bytes, so the key is a 256-bit AES key.
            byte[] bytes = sha.digest(secretKeySeed.getBytes("UTF-8"));
            key = new SecretKeySpec(bytes, "AES");
        } catch (Exception e) {
        }
        // Returns null if hashing fails; Cipher.init then throws inside encrypt or decrypt.
        return key;
    }

    static AlgorithmParameterSpec getIvParameterSpec() {
        AlgorithmParameterSpec parameterSpec = null;
        try {
            parameterSpec = new IvParameterSpec(ivSeed.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return parameterSpec;
    }

    public static void gotoMarket(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // First targets the store app's browser activity explicitly; if that cannot be
            // started, the catch retries with a plain VIEW intent that any handler can take.
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationEx.getInstance().startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ApplicationEx.getInstance().startActivity(intent);
            } catch (Exception e2) {
            }
        }
    }

    public static MatrixCursor groupItems(Cursor oldCursor, boolean isGroup) {
        MatrixCursor matrixCursor = new MatrixCursor(MediaColumns.COLUMNS);
        List<Integer> groups = new ArrayList<>();
        // Reads from the cursor's current position to the end and does not close the cursor.
        while (oldCursor.moveToNext()) {
            String mimeType = oldCursor.getString(oldCursor.getColumnIndex("mime_type"));
            long id = oldCursor.getLong(oldCursor.getColumnIndex("_id"));
            String path = oldCursor.getString(oldCursor.getColumnIndex("_data"));
            long dateToken = oldCursor.getLong(oldCursor.getColumnIndex("date_added"));
            // date_added is stored in seconds; converting it to milliseconds lets getDateDetail
            // bucket rows by local calendar day.
            long dateMillis = 1000 * dateToken;
            int day = getDateDetail(dateMillis);
            int width = oldCursor.getInt(oldCursor.getColumnIndex("width"));
            int height = oldCursor.getInt(oldCursor.getColumnIndex("height"));
            long size = oldCursor.getLong(oldCursor.getColumnIndex("_size"));
            int orientation = oldCursor.getInt(oldCursor.getColumnIndex("orientation"));
            String title = oldCursor.getString(oldCursor.getColumnIndex("title"));
            long duration = oldCursor.getLong(oldCursor.getColumnIndex("duration"));

            // A date header row starts each new day; in group mode a separator row follows the first day
            if (!groups.contains(day)) {
                // A group size of 1 here means a second distinct day has just begun, so the
                // separator falls between the first day's items and the next header.
                if (isGroup && groups.size() == 1) {
                    matrixCursor.addRow(new Object[]{-3L, "^_^", "", 0, "", dateToken, 0, 0, 0, 0, "", 0});
                }
                // Synthetic rows use the negative ids -2 for a header and -3 for a separator;
                // every row must supply 12 values in MediaColumns.COLUMNS order.
                matrixCursor.addRow(new Object[]{-2L, "Date", "", 0, "", dateToken, 0, 0, 0, 0, "", 0});
                // A day that was already seen gets no second header, so headers line up with their
                // items only when the input is ordered by date.
                groups.add(day);
            }

            // The media id fills both the first and the fourth column.
            matrixCursor.addRow(new Object[]{id, "item", mimeType, id, path, dateToken, width, height, size, orientation, title, duration});
        }
        if (isGroup) {
            // With only one day, the loop never added a separator, so one is appended at the end;
            // an empty cursor gets none.
            if (groups.size() == 1) {
                matrixCursor.addRow(new Object[]{-3L, "^_^", "", 0, "", 0, 0, 0, 0, 0, "", 0});
            }
        }
        return matrixCursor;
    }

    public static int getDateDetail(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(time);

        // Calendar.MONTH counts from 0, so the value is year*10000 + monthIndex*100 + day, one
        // distinct number per day; for example, month index 2 and day 5 contribute 205.
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }
}
