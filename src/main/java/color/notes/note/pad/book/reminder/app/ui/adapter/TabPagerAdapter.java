/*
 * Serves one fragment per tab from a SparseArray keyed by position. Tab titles come from each
 * fragment's string resource id, and no tab icons are provided. getCount is the array size, so the
 * keys are expected to run from 0 to size minus one.
 */
package color.notes.note.pad.book.reminder.app.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import color.notes.note.pad.book.reminder.app.album.indicator.TabIconProvider;
import color.notes.note.pad.book.reminder.app.ui.base.BaseFragment;

public class TabPagerAdapter extends FragmentPagerAdapter implements TabIconProvider {

    private SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
    private Context context;

    public TabPagerAdapter( FragmentManager fm, Context context, SparseArray<BaseFragment> fragments) {
        super(fm);
        this.context = context;
        // Replaces the default empty array; if a null array is passed, getCount returns 0.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position with no entry falls back to the fragment at key 0.
        return fragments.get(position, fragments.get(0));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // title is used as a string resource id. Unlike getItem there is no fallback here, so
        // every position below getCount needs an entry.
        return context.getResources().getString(fragments.get(position).title);
    }

    @Override
    public int getIconResId(int position) {
        // Reports no icon: resource 0 here, and a null path from getIconPath.
        return 0;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Uri getIconPath(int index) {
        return null;
    }
}
