/*
 * Builds and posts three kinds of notification with custom layouts: a reminder for a note, a
 * clipboard prompt that opens a new note with copied text, and an ongoing audio-recording notice.
 * Each method builds an Intent to an activity and wraps it in a one-shot PendingIntent whose
 * request code is also the notification id. It then builds the notification with the platform
 * builder or NotificationCompat and posts it. Reminders count up from 1231, the clip notice always
 * uses 2 and the audio notice 3, so a new clip or audio notice replaces the last one of its kind.
 */
package color.notes.note.pad.book.reminder.app.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.model.dao.Note;
import color.notes.note.pad.book.reminder.app.note.NoteContentParser;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditCheckListActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditDrawingActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.AddEditNoteActivity;
import color.notes.note.pad.book.reminder.app.ui.page.FromSources;
import color.notes.note.pad.book.reminder.app.ui.page.PageOrigin;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;

public class NotificationUtils {
    /**
     * Shared and unsynchronized. It is held only in memory, so it starts again at 1231 when the
     * process restarts.
     */
    private static int mNotificationId = 1231;

    /**
     * Post-increment: the first call returns 1231 and leaves 1232 for the next.
     */
    private static int nextNotificationId() {
        return mNotificationId++;
    }

    /**
     * Picks the preview text by note type. Type 3 gets a fixed drawing string, 0 the parsed plain
     * text with line breaks removed, 2 the parsed checklist, and any other type the raw stored
     * content.
     */
    private static CharSequence getNoteContentText(Context ctx, Note data) {
        CharSequence text = "";

        if (data.getType() == 3){
            text = ctx.getString(R.string.notify_drawing_content);
        } else {
            if (data.getType() == 0) {
                text = NoteContentParser.removeLineSeparator(NoteContentParser.parsePureContent(ctx, data.getContent()));
            } else if (data.getType() == 2) {
                try {
                    text = NoteContentParser.parseChecklistContent(ctx, data, 2);
                } catch (Exception e) {

                }
            } else {
                text = data.getContent();
            }
        }

        // TextUtils.isEmpty treats null as empty, so a null getContent(), or a checklist whose
        // parsing threw, still gets txt_no_content.
        if (TextUtils.isEmpty(text)) {
            text = ctx.getString(R.string.txt_no_content);
        }
        return text;
    }

    /**
     * Posts a reminder for one note. The tap opens the matching editor with noteId, labelId and a
     * "from_notify_reminder" flow tag that the editor can test with PageFlowUtils.isFrom.
     */
    public static void showNoteReminderNotify(Context context, Note note) {
        String packageName = ApplicationEx.getInstance().getPackageName();
        RemoteViews remoteView = new RemoteViews(packageName, R.layout.layout_note_notify);

        Intent openIntent = null;

        // Type 2 opens the checklist editor, 3 the drawing editor, and every other type the plain
        // note editor. These are the same type numbers getNoteContentText checks.
        if (note.getType() == 2) {
            openIntent = new Intent(ApplicationEx.getInstance(), AddEditCheckListActivity.class);
        } else if (note.getType() == 3) {
            openIntent = new Intent(ApplicationEx.getInstance(), AddEditDrawingActivity.class);
        } else {
            openIntent = new Intent(ApplicationEx.getInstance(), AddEditNoteActivity.class);
        }

        // Starting an activity from a non-activity context, such as a service or receiver, needs
        // FLAG_ACTIVITY_NEW_TASK. From an activity the flag is left off.
        if (!(Activity.class.isAssignableFrom(context.getClass()))) {
            // not in the activity
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PageFlowUtils.setFrom(openIntent, "from_notify_reminder");
        openIntent.putExtra("noteId", note.getId());

        long labelId = -1;
        if (note.getLabel() == null) {
            labelId = note.getLabelId();
        }
        openIntent.putExtra("labelId", labelId);

        remoteView.setTextViewText(R.id.tv_title, note.getTitle());
        remoteView.setTextViewText(R.id.tv_content, getNoteContentText(context, note));

        // A new request code per reminder keeps the pending taps apart. With a shared code,
        // FLAG_UPDATE_CURRENT would overwrite an earlier reminder's noteId with this note's.
        int notifyId = nextNotificationId();
        PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationEx.getInstance(), notifyId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        Notification notification;
        if (DeviceUtils.isAndroid8()) {
            // Creating a channel with an id that already exists adds no second channel, so every
            // call here reuses "note_notify". The channel's visible name is the package name.
            NotificationChannel channel = new NotificationChannel("note_notify", ApplicationEx.getInstance().getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(ApplicationEx.getInstance(), "color.notes.note.pad.book.reminder.app.notification");
            builder.setCustomBigContentView(remoteView);
            // setChannelId replaces the channel id given to the Builder constructor, so the
            // notification posts to the "note_notify" channel created just above.
            builder.setChannelId("note_notify");
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.note_smallicon);
            notification = builder.build();
        } else {
            // NotificationCompat ignores the channel id below API 26. There, PRIORITY_MAX and the
            // timestamp set below decide ordering and prominence.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationEx.getInstance(), "color.notes.note.pad.book.reminder.app.notification");
            builder.setCustomBigContentView(remoteView);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.note_smallicon);
            notification = builder.build();
        }
        // Assigning flags replaces whatever the builder set and leaves only auto-cancel, so a tap
        // dismisses the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.priority = Notification.PRIORITY_MAX;
        NotificationManager manager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);

        // Logs an analytics event once the reminder has been posted.
        FlurryTracker.logEventWithSession("reminder - notify - show");
    }

    /**
     * Opens the plain note editor with the clipboard text in "intent_key_clip_content". The
     * layout's delete button sends a broadcast instead of opening anything.
     */
    public static void showNoteClipboardNotify(Context context, String content) {
        String packageName = ApplicationEx.getInstance().getPackageName();
        RemoteViews remoteView = new RemoteViews(packageName, R.layout.layout_note_notify_clip);

        Intent openIntent = new Intent(ApplicationEx.getInstance(), AddEditNoteActivity.class);

        if (!(Activity.class.isAssignableFrom(context.getClass()))) {
            // not in the activity
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PageFlowUtils.setFrom(openIntent, "from_notify_clip");
        openIntent.putExtra("intent_key_clip_content", content);

        // The broadcast carries ButtonId 100 so its receiver can tell which button was tapped.
        // Request code 1 with FLAG_UPDATE_CURRENT makes each new clip notice reuse one pending
        // broadcast.
        Intent dismissIntent = new Intent("com.lionmobi.note.notifications.intent.action.ButtonClick");
        dismissIntent.putExtra("ButtonId", 100);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 1, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteView.setOnClickPendingIntent(R.id.iv_delete, dismissPendingIntent);

        // Not 1231 and up: reminders open the same editor with those codes, and UPDATE_CURRENT
        // would put the clip's extras into a reminder's tap.
        int notifyId = 2;
        PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationEx.getInstance(), notifyId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        Notification notification = null;
        if (DeviceUtils.isAndroid8()) {
            NotificationChannel channel = new NotificationChannel("note_notify", ApplicationEx.getInstance().getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(ApplicationEx.getInstance(), "color.notes.note.pad.book.reminder.app.notification");
            builder.setCustomBigContentView(remoteView);
            builder.setChannelId("note_notify");
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.note_smallicon);

            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationEx.getInstance(), "color.notes.note.pad.book.reminder.app.notification");
            builder.setCustomBigContentView(remoteView);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.note_smallicon);

            notification = builder.build();
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.priority = Notification.PRIORITY_MAX;
        NotificationManager manager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);

        FlurryTracker.logEventWithSession("clipper - notify - show");
    }

    /**
     * target is the activity opened on tap. It is tagged with FromSources.FROM_AUDIO_NOTIFY
     * through PageOrigin, not through PageFlowUtils.
     */
    public static void showAudioRecordNotify(Context context, Class<?> target) {
        String packageName = ApplicationEx.getInstance().getPackageName();
        RemoteViews remoteViews = new RemoteViews(packageName, R.layout.layout_note_notify_audio);

        Intent openIntent = new Intent(ApplicationEx.getInstance(), target);

        if (!(Activity.class.isAssignableFrom(context.getClass()))) {
            // not in the activity
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        PageOrigin.setFrom(openIntent, FromSources.FROM_AUDIO_NOTIFY);

        int notifyId = 3;
        // With id and request code fixed at 3, each call replaces the earlier audio notice and its
        // pending tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationEx.getInstance(), notifyId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        Notification notification;
        if (DeviceUtils.isAndroid8()) {
            NotificationChannel channel = new NotificationChannel("note_notify", ApplicationEx.getInstance().getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(ApplicationEx.getInstance(), "color.notes.note.pad.book.reminder.app.notification");
            // Sets the collapsed content view here, and setContent on the compat path, unlike the
            // expanded view the other two notifications use.
            builder.setCustomContentView(remoteViews);
            builder.setChannelId("note_notify");
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_notify_record_small);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ApplicationEx.getInstance(), "color.notes.note.pad.book.reminder.app.notification");
            builder.setContent(remoteViews);
            builder.setContentIntent(pendingIntent);
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_notify_record_small);
            notification = builder.build();
        }
        // Replacing flags with FLAG_ONGOING_EVENT drops the auto-cancel the builder set. The
        // notice therefore stays after a tap and can't be swiped away until id 3 is cancelled or
        // replaced.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.priority = Notification.PRIORITY_MAX;
        NotificationManager manager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyId, notification);
    }

}
