/*
 * Shows the preferences screen: checkboxes for lock screen, call note, password lock and
 * copy-to-note, plus rows that open other settings screens. Each toggle is read from
 * SettingToggles at init, with a server-config default. A change writes the new value back and
 * logs an analytics event only when it differs from the stored value. Call note needs the call
 * permission; when it is missing, the fragment requests it, and the host must then pass the
 * request code to onRequestPermissionsResult. The password checkbox follows PinCodeUtils rather
 * than a stored toggle. When hosted in LockScreenActivity, several rows are hidden.
 */
package color.notes.note.pad.book.reminder.app.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.general.control.ServerConfigLoader;
import color.notes.note.pad.book.reminder.app.ui.activity.DataExportActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.LanguageSettingActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.LockScreenActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.SwipeSettingActivity;
import color.notes.note.pad.book.reminder.app.ui.activity.WallPageGalleryActivity;
import color.notes.note.pad.book.reminder.app.ui.base.BaseFragment;
import color.notes.note.pad.book.reminder.app.ui.dialog.ChangePinDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.PasswordSettingDialog;
import color.notes.note.pad.book.reminder.app.ui.dialog.PinCodeDialog;
import color.notes.note.pad.book.reminder.app.utils.PermissionUtils;
import color.notes.note.pad.book.reminder.app.utils.PinCodeUtils;
import color.notes.note.pad.book.reminder.app.utils.SystemUtils;
import color.notes.note.pad.book.reminder.app.utils.analytics.FlurryTracker;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingKeys;
import color.notes.note.pad.book.reminder.app.utils.settings.SettingToggles;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * These are assigned in initView and stay null until onScreenInit runs. Only
     * onRequestPermissionsResult checks callNoteCheck for null.
     */
    CheckBox lockScreenCheck;
    CheckBox callNoteCheck;
    CheckBox passwordLockCheck;
    CheckBox copyToNoteCheck;
    ViewGroup lockScreenMore;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onScreenInit(View rootView, Bundle savedInstanceState, Bundle arguments) {
        ((TextView) rootView.findViewById(R.id.tv_header_title)).setText(R.string.txt_preferences);

        // initView must run first because bindClick and initData both use the CheckBox fields it
        // assigns. initData comes before bindClick, so showing the stored values fires no handler.
        initView(rootView);
        initData(rootView);
        bindClick(rootView);
    }

    protected void initView(View rootView) {
        lockScreenCheck = rootView.findViewById(R.id.checkbox_lockscreen);
        lockScreenMore = rootView.findViewById(R.id.lockscreen_more);
        callNoteCheck = rootView.findViewById(R.id.checkbox_call_note);
        passwordLockCheck = rootView.findViewById(R.id.checkbox_password_lock);
        copyToNoteCheck = rootView.findViewById(R.id.checkbox_copy_to_note);
    }

    /**
     * At init, each toggle falls back to its server-config default when it has never been set. The
     * handlers below read the previous value with a default of false, only to decide whether to
     * log.
     */
    protected void initData(View rootView) {
        boolean callNote = SettingToggles.isSettingOn(getContext(),
                SettingKeys.PHONE_CALL_KEY,
                ServerConfigLoader.getInstance().serverConfig().pc_nt_def_on);

        callNoteCheck.setChecked(callNote);

        boolean lockScreen = SettingToggles.isSettingOn(getContext(),
                SettingKeys.LOCK_SCREEN_KEY,
                ServerConfigLoader.getInstance().serverConfig().lc_nt_def_on);

        lockScreenCheck.setChecked(lockScreen);
        // The extra lock-screen rows are shown only while the lock-screen box is checked, here and
        // in onLockScreenChecked.
        lockScreenMore.setVisibility(lockScreen? View.VISIBLE : View.GONE);
        // The change-PIN row is shown only once a PIN exists.
        rootView.findViewById(R.id.tv_change_pwd).setVisibility(PinCodeUtils.hasPinCode() ? View.VISIBLE : View.GONE);


        passwordLockCheck.setChecked(PinCodeUtils.hasPinCode());
        boolean copy2Note = SettingToggles.isSettingOn(getContext(),
                SettingKeys.COPY_NOTE_KEY,
                ServerConfigLoader.getInstance().serverConfig().cpn_def_on);
        copyToNoteCheck.setChecked(copy2Note);

        // hide some parts in lock screen settings
        if (getActivity() instanceof LockScreenActivity) {
            final View languageLayout = rootView.findViewById(R.id.layout_language);

            languageLayout.setVisibility(View.GONE);

            final View phoneCallNote = rootView.findViewById(R.id.phone_call_note);

            phoneCallNote.setVisibility(View.GONE);

            final View lyPassword = rootView.findViewById(R.id.ly_password);
            lyPassword.setVisibility(View.GONE);

            final View changePassword = rootView.findViewById(R.id.tv_change_pwd);
            changePassword.setVisibility(View.GONE);

            final View layoutEasySwipe = rootView.findViewById(R.id.layout_easy_swipe);
            layoutEasySwipe.setVisibility(View.GONE);
        }
    }

    /**
     * The password checkbox gets a click listener rather than a checked-change listener. Only a
     * user tap opens a PIN dialog, and the setChecked calls in the dismiss listeners never reopen
     * one. The other three checkboxes react to every checked change, whether from a tap or from
     * code.
     */
    protected void bindClick(View rootView) {
        rootView.findViewById(R.id.iv_header_back).setOnClickListener(this);
        rootView.findViewById(R.id.layout_language).setOnClickListener(this);
        rootView.findViewById(R.id.lockscreen_check).setOnClickListener(this);
        rootView.findViewById(R.id.lockscreen_disable_system).setOnClickListener(this);
        rootView.findViewById(R.id.lockscreen_select_wallpaper).setOnClickListener(this);
        rootView.findViewById(R.id.phone_call_note).setOnClickListener(this);
        rootView.findViewById(R.id.layout_easy_swipe).setOnClickListener(this);
        rootView.findViewById(R.id.layout_export).setOnClickListener(this);
        rootView.findViewById(R.id.checkbox_password_lock).setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_pwd).setOnClickListener(this);

        lockScreenCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onLockScreenChecked(isChecked);
        });
        callNoteCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCallNoteChecked(isChecked);
        });
        copyToNoteCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onCopy2NoteChecked(isChecked);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap flips the box, but its real state is whether a PIN exists. With no PIN the
            // setup dialog opens; with one, the PIN dialog opens. Either dismiss listener resets
            // the box and the change-PIN row from PinCodeUtils, which undoes the tap if nothing
            // changed.
            case R.id.checkbox_password_lock: {
                if(!PinCodeUtils.hasPinCode()) {
                    PasswordSettingDialog dialog = new PasswordSettingDialog(getContext());
                    dialog.setOnDismissListener(dismissedDialog -> {
                        passwordLockCheck.setChecked(PinCodeUtils.hasPinCode());
                        getView().findViewById(R.id.tv_change_pwd).setVisibility(PinCodeUtils.hasPinCode() ? View.VISIBLE : View.GONE);
                    });
                    dialog.show();
                } else {
                    PinCodeDialog dialog = new PinCodeDialog(getContext());
                    dialog.setOnDismissListener(dismissedDialog -> {
                        passwordLockCheck.setChecked(PinCodeUtils.hasPinCode());
                        getView().findViewById(R.id.tv_change_pwd).setVisibility(PinCodeUtils.hasPinCode() ? View.VISIBLE : View.GONE);
                    });
                    dialog.show();
                }
            }
            break;

            case R.id.iv_header_back: {
                onBackClicked();
            }
            break;

            case R.id.layout_language: {
                LanguageSettingActivity.start(getActivity());
            }
            break;

            case R.id.layout_easy_swipe: {
                SwipeSettingActivity.start(getActivity());
            }
            break;

            case R.id.layout_export: {
                DataExportActivity.start(getActivity());
            }
            break;

            case R.id.lockscreen_select_wallpaper: {
                selectWallpaper();
            }
            break;

            case R.id.lockscreen_disable_system: {
                toScreenLockSetting();
            }
            break;

            case R.id.tv_change_pwd: {
                new ChangePinDialog(getContext()).show();
            }
            break;
        }
    }

    @Override
    public void onScreenVisible() {
    }

    @Override
    public void onScreenGone() {
    }

    // region Handler below
    protected void onLockScreenChecked(boolean isChecked) {
        // Setting the state the box already has fires no listener, so this call does not recurse.
        // Example: stored true and the user unchecks; prev is true, the new value is false, and
        // one event with status "false" is logged.
        lockScreenCheck.setChecked(isChecked);
        boolean prevSetting = SettingToggles.isSettingOn(getContext(), SettingKeys.LOCK_SCREEN_KEY, false);
        SettingToggles.setSetting(getContext(), SettingKeys.LOCK_SCREEN_KEY, isChecked);
        lockScreenMore.setVisibility(isChecked? View.VISIBLE : View.GONE);

        if (isChecked != prevSetting) {
            final String title = "setting - switch - lock_screen";
            final String status = "" + isChecked;
            FlurryTracker.logEvent(title, status);
        }
    }

    /**
     * Turning call note on without permission only requests it with code 1239. Nothing is stored,
     * and the box stays ticked until onRequestPermissionsResult settles both the box and the
     * stored value. Turning it off, or on with permission, stores the value at once.
     */
    protected void onCallNoteChecked(boolean isChecked) {
        if (isChecked && !hasCallPermission()) {
            PermissionUtils.tryRequireCallPermissions(getActivity(), 1239);
        } else {
            callNoteCheck.setChecked(isChecked);
            boolean prevSetting = SettingToggles.isSettingOn(getContext(), SettingKeys.PHONE_CALL_KEY, false);
            SettingToggles.setSetting(getContext(), SettingKeys.PHONE_CALL_KEY, isChecked);

            if (isChecked != prevSetting) {
                final String title = "setting - switch - call_note";
                final String status = "" + isChecked;
                FlurryTracker.logEvent(title, status);
            }
        }
    }

    /**
     * Follows the same store-then-log-on-change steps as onLockScreenChecked, under COPY_NOTE_KEY.
     */
    protected void onCopy2NoteChecked(boolean isChecked) {
        copyToNoteCheck.setChecked(isChecked);
        boolean prevSetting = SettingToggles.isSettingOn(getContext(), SettingKeys.COPY_NOTE_KEY, false);
        SettingToggles.setSetting(getContext(), SettingKeys.COPY_NOTE_KEY, isChecked);

        if (isChecked != prevSetting) {
            final String title = "setting - switch - clipper";
            final String status = "" + isChecked;
            FlurryTracker.logEvent(title, status);
        }
    }

    protected void selectWallpaper() {
        WallPageGalleryActivity.start(getContext());
    }

    protected void toScreenLockSetting() {
        SystemUtils.toSecuritySetting(getContext());
    }

    /**
     * The header's back arrow acts like the host activity's own back press.
     */
    protected void onBackClicked() {
        getActivity().onBackPressed();
    }


    private boolean hasCallPermission() {
        return PermissionUtils.isCallPermissionAllowed();
    }

    /**
     * Any code other than 1239, the one onCallNoteChecked uses, is ignored. The grant is read from
     * the current permission state, and that decides both the checkbox and the stored value.
     */
    public void onRequestPermissionsResult(int requestCode) {
        boolean isChecked = false;
        if(requestCode == 1239) {
            if (hasCallPermission()) {
                isChecked = true;
                if (DebugConfig.enabled) Log.d("tag-permission", "授权电话权限");
            } else {
                isChecked = false;
                if (DebugConfig.enabled) Log.d("tag-permission", "未授权电话权限");
            }

            // When a denial unticks a box the user had ticked, the checked-change listener first
            // runs onCallNoteChecked(false), which stores and logs. The lines below then find no
            // change, so only one event is logged.
            if(null != callNoteCheck) callNoteCheck.setChecked(isChecked);

            boolean prevSetting = SettingToggles.isSettingOn(getContext(), SettingKeys.PHONE_CALL_KEY, false);
            SettingToggles.setSetting(getContext(), SettingKeys.PHONE_CALL_KEY, isChecked);

            if (isChecked != prevSetting) {
                final String title = "setting - switch - call_note";
                final String status = "" + isChecked;
                FlurryTracker.logEvent(title, status);
            }
        }
    }
    // endregion
}
