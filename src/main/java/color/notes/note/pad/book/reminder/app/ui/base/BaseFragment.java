/*
 * Turns fragment callbacks into overridable hooks; a subclass only supplies a layout id and
 * overrides the hooks it uses. title, type and arg are public fields set from outside, not read
 * from the arguments.
 */
package color.notes.note.pad.book.reminder.app.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates getLayoutId, then calls onScreenInit with the arguments
 * (never null); resume, pause and view teardown reach onScreenVisible, onScreenGone and
 * onScreenDeinit.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * String resource of the fragment's title, shown by the pages that host it.
     */
    public int title;

    /**
     * Set by the hosts' newInstance methods.
     */
    public int type;
    public int arg;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Runs once for each created view, so a fragment whose view is recreated from the back
        // stack gets onScreenInit again.
        onScreenInit(view, savedInstanceState, args == null ? new Bundle() : args);
    }

    @Override
    public void onResume() {
        super.onResume();
        onScreenVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        onScreenGone();
    }

    @Override
    public void onDestroyView() {
        // The hook runs before super.onDestroyView.
        onScreenDeinit();
        super.onDestroyView();
    }

    public void onScreenInit(View root, Bundle savedInstanceState, Bundle args) {
    }

    public void onScreenVisible() {
    }

    public void onScreenGone() {
    }

    public void onScreenDeinit() {
    }
}
