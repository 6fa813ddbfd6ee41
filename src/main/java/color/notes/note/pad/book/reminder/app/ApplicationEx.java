package color.notes.note.pad.book.reminder.app;

import android.app.Application;

import color.notes.note.pad.book.reminder.app.stack.ActivityStack;

public class ApplicationEx extends Application {
    private static ApplicationEx instance;

    public static ActivityStack activityManager = ActivityStack.getInstance();

    public ApplicationEx() {
        // Providers and receivers may ask for the instance before onCreate runs.
        instance = this;
    }

    public static ApplicationEx getInstance() {
        return instance;
    }
}
