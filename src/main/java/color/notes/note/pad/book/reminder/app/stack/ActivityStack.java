package color.notes.note.pad.book.reminder.app.stack;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records live activities in the order they were added, and treats the last element as the top of
 * the stack. It is a plain ArrayList with no locking.
 */
public class ActivityStack {

	/**
	 * Created only on the first add, so every other method checks for null before using it.
	 */
	private static List<Activity> activityList = null;
	private static ActivityStack instance = new ActivityStack();

	public static ActivityStack getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (activityList == null) {
			activityList = new ArrayList<>();
		}
		activityList.add(activity);

		Log.d("Magic:add", "add的Activity" + activity.getLocalClassName());
		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i) != null) {
				Log.d("Magic:add", "Activity栈中" + "-index:" + i + "-->" + activityList.get(i).getLocalClassName());
			}
		}
        Log.d("Magic:add", "activityList.size()-->"+activityList.size());

	}

	/**
	 * delete activity from activitystack
	 *
	 * @param activity
	 */
	public void removeActivity(Activity activity) {

		if (activityList == null || activityList.size() == 0)
			return;

		// A null argument removes nothing, but the current stack is still logged.
		if (activity != null) {

			if (!activityList.contains(activity))
				return;

			Log.d("Magic:remove", "activityName-->" +activity.getLocalClassName());

			activityList.remove(activity);
		}

		for (int i = 0; i < activityList.size(); i++) {
			if (activityList.get(i) != null) {
				Log.d("Magic:remove", "Activity栈中" + "-index:" + i + "-->" + activityList.get(i).getLocalClassName());
			}
		}

        Log.d("Magic:remove", "Activity栈size()-->"+activityList.size());

	}

	/**
	 * Walks from the top down, finishing each activity until the topmost one whose exact class
	 * equals topClass. That one and everything below it stay. Subclasses do not match. If
	 * there is no match, every activity is finished and the list is emptied. For example, [A, B,
	 * C, D] with B finishes D and C and leaves [A, B].
	 */
	public void finishActivityAboveClassName(Class<? extends Activity> topClass) {
		List<Activity> removeActivity = new ArrayList<>();
		if (activityList == null || activityList.size() == 0)
			return;

		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (topClass.equals(activityList.get(i).getClass())) {
				// nothing to do!
				break;
			}

			activityList.get(i).finish();
			// Removal waits until after the loop so the indices stay valid while walking.
			removeActivity.add(activityList.get(i));

		}

		if (removeActivity.size() > 0) {
			activityList.removeAll(removeActivity);
		}

		Log.d("Magic:", "activityList.size()-->"+activityList.size());
	}

	/**
	 * Finishes the activities above the topmost instance of the given class
	 * and tells whether such an instance was found.
	 *
	 * @param topClass the activity class to look for
	 */
	public boolean isContainActivity(Class<? extends Activity> topClass) {

		boolean isContain = false;
		List<Activity> removeActivity = new ArrayList<>();
		// An absent or empty list returns false without finishing anything.
		if (activityList == null || activityList.size() == 0)
			return isContain;

		// Same walk as finishActivityAboveClassName, so a false result means the whole stack was
		// finished.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (topClass.equals(activityList.get(i).getClass())) {
				isContain = true;
				break;
			}

			activityList.get(i).finish();
			removeActivity.add(activityList.get(i));
		}

		activityList.removeAll(removeActivity);

		return isContain;
	}


	/**
	 * finish all activities except demanders
	 *
	 * @param cls the classes of the activities who demand to keep alive
	 */
	public void finishAllExcept(Class<? extends Activity>... cls) {
		List<Activity> removeActivity = new ArrayList<>();
		if (activityList == null || activityList.size() == 0)
			return;

		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			boolean isConsist = false;
			for (Class<? extends Activity> clzz : cls) {
				if (clzz.equals(activity.getClass())) {
					isConsist = true;
					break;
				}
			}
			if (!isConsist) {
				activity.finish();
				removeActivity.add(activity);
			}
		}

		if (removeActivity.size() > 0) {
			activityList.removeAll(removeActivity);
		}
	}
}
