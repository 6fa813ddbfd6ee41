/*
 * Dialog that plays a progress bar animation while work runs, then shows a success or failure
 * panel. The caller builds it through Builder, shows it and reports the outcome with
 * finishProgress. If the bar reaches 100 first, the current resultCode picks the panel, so no
 * report at all means failure. The cancel link pauses the animation and swaps in a panel with exit
 * and continue buttons; continuing resumes it and shows any result that arrived meanwhile. The
 * flags animating, paused, resultCode and resultReported are shared by the click handlers, the
 * animator callbacks and finishProgress, and keep a result from being shown twice. Separately,
 * initAd loads an ad into adContainer and stops back presses or outside taps from closing the
 * dialog.
 */
package color.notes.note.pad.book.reminder.app.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.ApplicationEx;
import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.general.ads.AdIdManager;
import color.notes.note.pad.book.reminder.app.general.ads.AdIds;
import color.notes.note.pad.book.reminder.app.general.ads.AdLayoutConfig;
import color.notes.note.pad.book.reminder.app.general.ads.MixAdLoader;
import color.notes.note.pad.book.reminder.app.general.ads.AdNetworkConfig;
import color.notes.note.pad.book.reminder.app.general.ads.AdSource;
import color.notes.note.pad.book.reminder.app.general.ads.AdViewInflater;
import color.notes.note.pad.book.reminder.app.utils.debug.DebugConfig;

import com.google.android.gms.ads.AdSize;
import com.mopub.test.manager.TestManager;

/**
 * 操作进度对话框，判断是否进行进度 {@link ProgressBar} 加载动画，或者取消进度等
 * <br>
 * 是否支持取消功能
 * <br>
 * 执行完成后，显示成功失败提示页面，需要自定义标题和按钮文案
 *
 * <br>
 * 使用 {@link Builder} 创建实例，当用户点击取消按钮后，点击继续，继续进度增长，点击取消，关闭对话框，{@link #finishProgress(boolean)} 完成进度
 * 完成进度后，完成页面进行展示。
 *
 * <br>
 * <pre>
 *     ProcessingDialog dialog = new ProcessingDialog.Builder(getActivity())
 *                                         .setConfirmListener(confirmListener)
 *                                         .setProcessResultListener(processResultListener)
 *                                         .setConfirmSuccessText("successTitle","confirm")
 *                                         .setConfirmFailText("failTitle", "confirm")
 *                                         .setProgressDuration(3*60*1000)
 *                                         .build();
 * </pre>
 */
public class ProcessingDialog extends Dialog {

    /**
     * 进度条处理中提示文案
     */
    private TextView loadingMessageText, loadingPercentText;
    /**
     * Cancel link on the progress panel; made invisible, keeping its space, when showCancelButton
     * is false.
     */
    private TextView tvCancel;
    private TextView failTitleText, failConfirmText, successTitleText, successConfirmText;
    /**
     * 进度操作中布局，进度布局 {@link #progressLayout}，取消布局 {@link #dialogLayout}
     */
    private View progressLayout, loadingLayout,loadingMessageLayout,loadingBgLayout,lineView, dialogLayout, cancelLayout;
    /**
     * Receives the ad view; found in bindViews, so it is null until onCreate has run.
     */
    private ViewGroup adContainer;
    private AdViewInflater adInflater;
    private String adLocation;
    /**
     * The last ad handed over by the loader's fill callback; showAd does nothing while it is null.
     */
    private Object adObject;
    private Button btnExit;
    private Button btnCancel;
    /**
     * {@link #closeButton} 点击后关闭对话框，{@link #progressBar} 进度条
     */
    private ImageView closeButton;
    private ProgressBar progressBar;
    /**
     * Created by startProgressAnim and stays null when progressDuration is 0; every use checks for
     * null.
     */
    ValueAnimator progressAnimator;
    private Context context;
    /**
     * 是否显示取消按钮，默认 {@code true} 显示
     */
    private boolean showCancelButton = true;
    /**
     * 标识是否进度是进度条处理中
     */
    boolean animating = false,paused = false;
    /**
     * 0 while no outcome is known, 1 after finishProgress(true), 2 after finishProgress(false);
     * onAnimationEnd and resumeProgress read it to pick the panel.
     */
    private int resultCode = 0;
    /**
     * Set once a panel has been shown and cleared in onCreate; finishProgress and onAnimationEnd
     * check it, so the outcome is shown and reported at most once.
     */
    private boolean resultReported = false;
    /**
     * 成功或失败页面点击确认按钮后的回调
     */
    private ConfirmListener confirmListener;
    /**
     * 当进度完成后，返回当前结果 true-成功 false-失败
     */
    private OnProcessResultListener processResultListener;
    /**
     * 进度条处理完成后显示的文案，如果确认按钮文案为空，不显示对应的按钮区域
     */
    private String successTitle, successConfirm, failTitle, failConfirm;
    /**
     * 进度条处理中按钮点击后回调
     */
    private OnExitClickListener exitClickListener;

    /**
     * Milliseconds for the bar to reach 100. The constructor overwrites this default with
     * Builder.duration, which is 0 unless setProgressDuration is called; a value of 0 skips the
     * animation entirely.
     */
    private long progressDuration = 3000;

    /**
     * From Builder.setHideCancelButton; when true, bindViews removes the whole cancel area from
     * the layout.
     */
    private boolean hideCancelButton = false;
    MixAdLoader adLoader;

    /**
     * Stores the filled ad and tries to show it at once; see showAd for when that attempt returns
     * false.
     */
    MixAdLoader.FillListener fillListener = new MixAdLoader.FillListener() {
        @Override
        public void fillAd(Object o) {
            adObject = o;
            showAd();
        }
    };

    MixAdLoader.ImpressionListener impressListener = new MixAdLoader.ImpressionListener() {
        @Override
        public void onAdImpressed(Object o) {

        }
    };

    /**
     * 创建实例必须通过 {@link ProcessingDialog.Builder}.
     */
    public ProcessingDialog(Builder builder) {
        // Every setting is copied from the builder here; the views do not exist until onCreate.
        super(builder.context, R.style.custom_dialog);
        this.context = builder.context;
        this.showCancelButton = builder.showCancel;
        this.confirmListener = builder.confirmListener;
        this.processResultListener = builder.processResultListener;
        this.exitClickListener = builder.exitClickListener;
        this.successTitle = builder.successTitle;
        this.successConfirm = builder.successConfirm;
        this.failTitle = builder.failTitle;
        this.failConfirm = builder.failConfirm;
        this.progressDuration = builder.duration;
        this.hideCancelButton = builder.hideCancel;
    }

    public void setAdInflater(AdViewInflater adInflater) {
        this.adInflater = adInflater;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before bindListeners and the animation, since both use the views it
        // finds; the progress update listener would otherwise write to a null progress bar.
        setContentView(R.layout.layout_processing_dialog);

        bindViews();
        bindListeners();
        // With a duration of 0, the bar stays at 0 and animating stays false until finishProgress
        // is called.
        if(0 != progressDuration){
            startProgressAnim();
        }
        // Cleared whenever onCreate runs, so the guards in finishProgress and onAnimationEnd start
        // open.
        resultReported = false;
    }

    @Override
    public void dismiss() {
        // Cleared before cancel, so the onAnimationEnd that cancel triggers reports nothing for a
        // closed dialog.
        animating = false;
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.dismiss();
    }

    private void bindViews() {
        progressLayout = findViewById(R.id.ly_progress);
        loadingLayout = findViewById(R.id.ly_loading);
        loadingBgLayout = findViewById(R.id.layout_loading_bg);
        lineView = findViewById(R.id.view_line);
        loadingMessageLayout = findViewById(R.id.ly_loading_message);
        dialogLayout = findViewById(R.id.ly_dialog);
        cancelLayout = findViewById(R.id.ll_cancel);
        adContainer = findViewById(R.id.ad_container);

        loadingMessageText = findViewById(R.id.tv_loading_message);
        loadingPercentText = findViewById(R.id.tv_loading_percent);
        failLayout = findViewById(R.id.ly_complete_fail);
        failTitleText = findViewById(R.id.tv_complete_fail_title);
        failConfirmText = findViewById(R.id.tv_complete_fail_confirm);
        failActionLayout = findViewById(R.id.ly_complete_fail_action);
        successLayout = findViewById(R.id.ly_complete_success);
        successTitleText = findViewById(R.id.tv_complete_success_title);
        successConfirmText = findViewById(R.id.tv_complete_success_confirm);
        successActionLayout = findViewById(R.id.ly_complete_success_action);
        closeButton = findViewById(R.id.btn_cancel);
        progressBar = findViewById(R.id.pb_progress);
        tvCancel = findViewById(R.id.tv_cancel);
        btnExit = findViewById(R.id.btn_dialog_exit);
        btnCancel = findViewById(R.id.btn_dialog_cancel);

        // The close button appears only once a result panel is shown; INVISIBLE keeps its space in
        // the layout.
        showCloseButton(View.INVISIBLE);
        if(hideCancelButton)
            cancelLayout.setVisibility(View.GONE);
        // Starts the bar at 0; startProgressAnim then moves on from its own random start value.
        updateProgress(0);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(view -> {
            dismiss();
        });

        // Swaps the progress panel for the confirm-cancel panel and pauses; a result that arrives
        // now is only stored.
        tvCancel.setOnClickListener(view -> {
            setPrgressLayoutVisibility(View.GONE);
            setDialogLayoutVisibility(View.VISIBLE);
            animating = false;
            pauseProgress();
        });

        // Closes the dialog first, then notifies the listener; no result panel or processResult
        // call follows.
        btnExit.setOnClickListener(view -> {
            animating = false;
            dismiss();
            if (exitClickListener != null) {
                exitClickListener.onExitClick();
            }
        });

        btnCancel.setOnClickListener(view -> {
            setPrgressLayoutVisibility(View.VISIBLE);
            setDialogLayoutVisibility(View.GONE);
            // resumeProgress sets animating again and shows a result that came while paused.
            resumeProgress();
        });
        // Each result panel has a confirm action, which runs the matching ConfirmListener method
        // before closing, and a cancel action, which closes without any callback.
        successConfirmText.setOnClickListener(view -> {
            if (confirmListener != null) {
                confirmListener.onSuccessConfirmClick();
            }
            animating = false;
            dismiss();
        });
        failConfirmText.setOnClickListener(view -> {
            if (confirmListener != null) {
                confirmListener.onFailConfirmClick();
            }
            animating = false;
            dismiss();
        });
        findViewById(R.id.tv_complete_success_cancel).setOnClickListener(view -> {
            dismiss();
        });
        findViewById(R.id.tv_complete_fail_cancel).setOnClickListener(view -> {
            dismiss();
        });

        // Only the link is hidden here; the surrounding cancel area stays unless hideCancelButton
        // was set.
        if (!showCancelButton) {
            tvCancel.setVisibility(View.INVISIBLE);
        }

    }

    private void pauseProgress() {
        // Animator pause and resume exist only from KITKAT on. On older versions only the flags
        // change and the animator keeps running, but because animating is false its end callback
        // shows nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (null != progressAnimator && progressAnimator.isRunning()) {
                progressAnimator.pause();
            }
        }
        animating = false;
        paused = true;
    }

    private void resumeProgress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (null != progressAnimator && progressAnimator.isPaused()) {
                progressAnimator.resume();
            }
        }
        paused = false;
        animating = true;
        // A result stored while paused is shown now through finishProgress, which passes its
        // guards because paused was just cleared; 1 means success and 2 failure.
        if (resultCode != 0) {
            finishProgress(resultCode == 1);
        }
    }

    /**
     * 开始进度条动画
     */
    public void startProgressAnim(){
        // The bar starts at a random value from 0 to 14, because (int)(15*random) uses a random
        // value below 1. It then rises to 100 over progressDuration with the animator's default
        // easing.
        progressAnimator = ValueAnimator.ofInt((int)(15*Math.random()), 100);
        progressAnimator.setDuration(progressDuration);

        progressAnimator.addUpdateListener(valueAnimator -> {
            updateProgress((int) valueAnimator.getAnimatedValue());
        });

        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Runs both when the bar reaches 100 and when the animator is cancelled. The guard
                // skips cancellations from finishProgress and dismiss, which clear animating
                // first, and skips results already shown. A natural end with resultCode still 0
                // shows the failure panel.
                if (animating && !resultReported) {
                    if(resultCode == 1)
                        onProgressFinished(true);
                    else
                        onProgressFinished(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.start();
        // Set after start so that the end callback may report the outcome when the bar reaches
        // 100.
        animating = true;
        paused = false;
    }

    /**
     * 显示执行结果 true - 显示成功页面 false - 显示失败页面
     *
     */
    private void onProgressFinished(boolean success) {
        // The listener hears the outcome before the panel changes. The bar is forced to 100 so it
        // looks complete even when finishProgress cut the animation short.
        if (null != processResultListener) {
            processResultListener.processResult(success);
        }
        showCloseButton(View.VISIBLE);
        updateProgress(100);
        resultReported = true;
        if (success) {
            showSuccessState();
        } else {
            showFailState();
        }

    }

    /**
     * Records the outcome. While paused, or once a result was shown, only resultCode changes and
     * nothing is displayed; continuing after a pause shows it.
     */
    public void finishProgress(boolean success){
        resultCode = success ? 1 : 2;
        if(!paused && !resultReported) {
            // Cleared before cancel so that the end callback cancel triggers skips its report, and
            // this method shows the panel itself. Example: finishProgress(true) at 60% cancels the
            // animator, the bar jumps to 100 and the success panel appears.
            animating = false;
            if (progressAnimator != null && progressAnimator.isRunning())
                progressAnimator.cancel();
            onProgressFinished(success);
        }
    }

    /**
     * 显示成功页面
     */
    private void showSuccessState() {
        loadingLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        failLayout.setVisibility(View.GONE);
        successTitleText.setText(successTitle);
        successConfirmText.setText(successConfirm);
        successActionLayout.setVisibility(TextUtils.isEmpty(successConfirm) ? View.GONE : View.VISIBLE);
    }

    /**
     * 显示失败页面
     */
    private void showFailState() {
        loadingLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        failTitleText.setText(failTitle);
        failConfirmText.setText(failConfirm);
        failActionLayout.setVisibility(TextUtils.isEmpty(failConfirm) ? View.GONE : View.VISIBLE);
    }

    public void showCloseButton(int visibility) {
        closeButton.setVisibility(visibility);
    }

    /**
     *
     * @param visibility {@link View#VISIBLE},{@link View#GONE},{@link View#INVISIBLE}
     */
    public void setPrgressLayoutVisibility(int visibility) {
        progressLayout.setVisibility(visibility);
    }
    /**
     *
     * @param visibility {@link View#VISIBLE},{@link View#GONE},{@link View#INVISIBLE}
     */
    public void setDialogLayoutVisibility(int visibility) {
        dialogLayout.setVisibility(visibility);
    }
    /**
     * 更新进度
     */
    public void updateProgress(int value) {
        progressBar.setProgress(value);
    }

    /**
     * Needs an ad from the fill callback, an inflater from setupAdInflater and the container from
     * bindViews. Returns false when any of these is missing, logging if DebugConfig.enabled, and
     * true once AdViewInflater.attachAd has been called.
     */
    public boolean showAd(){

        if(null == adObject) {
            if(DebugConfig.enabled){
                Log.v("ad-popup","no ad object");
            }
            return false;
        }

        if(null == adInflater || null == adContainer) {
            if(DebugConfig.enabled){
                Log.v("ad-popup","fail to show: " + (adInflater == null ? "null inflater" : "null container"));
            }
            return false;
        }
        AdViewInflater.attachAd(adObject, adInflater, adContainer);
        return true;
    }

    /**
     * Stores the location that selects ad IDs and click settings, then starts loading.
     */
    public void initAd(String location){
        adLocation = location;
        loadAd();
    }

    private void loadAd(){
        // The loader is built only on the first call, with IDs for the location set at that time;
        // each ID comes from AdIdManager, with a per-network default as fallback. Later calls
        // reuse the loader, rebuild the inflater and load again.
        if(null == adLoader) {
            String adLocation = this.adLocation;
            final String FB_AD_ID = AdIdManager.getInstance().getAdId(adLocation, AdSource.AdType.Facebook,
                    AdIds.defaultFacebookId(adLocation));
            final String ADMOB_AD_ID = AdIdManager.getInstance().getAdId(adLocation, AdSource.AdType.Admob,
                    AdIds.defaultAdmobId(adLocation));
            final String ADMOB_BANNER_ID = AdIdManager.getInstance().getAdId(adLocation, AdSource.AdType.AdmobBanner,
                    AdIds.defaultAdmobBannerId(adLocation));
            final String mopubId = AdIdManager.getInstance().getAdId(adLocation, AdSource.AdType.Mopub,
                    TestManager.getInstance(ApplicationEx.getInstance()).getMopubId(adLocation));
            adLoader = new MixAdLoader.Builder()
                    .setContext(getContext())
                    .setLocation(adLocation)
                    .setFbNativeID(FB_AD_ID)
                    .setAdmobNativeId(ADMOB_AD_ID)
                    .setAdmobBannerId(ADMOB_BANNER_ID)
                    .setAdmobBannerSize(new AdSize(320, 300))
                    .setMopubID(mopubId)
                    .setFillListener(fillListener)
                    .setFbAdImpressListener(impressListener)
                    .build();
        }

        setupAdInflater();
        // The default network priority is set again before every load.
        adLoader.setDefaultPriority(AdNetworkConfig.admobNetworks);
        adLoader.load();
    }

    private void setupAdInflater() {
        setAdInflater(new AdViewInflater.Builder()
                .setContext(getContext())
                .setBaseLayoutResId(R.layout.ad_facebook_base_native_dialog)
                .setAdmobLayoutResId(R.layout.ad_admob_native_dialog)
                .setFbAdClickController(AdLayoutConfig.create(adLocation))
                .build());

        // After this runs, outside taps and back no longer cancel the dialog. The key listener
        // returns true for every key, so all key events are consumed and only the dialog's own
        // buttons close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode){
                    case KeyEvent.KEYCODE_BACK:
                        if(event != null && event.getAction() == KeyEvent.ACTION_DOWN){

                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
    }

    /**
     * 当进度操作结束后进行回调，返回成功与失败状态
     */
    public interface OnProcessResultListener{
        /**
         * 设置进度结束结果回调
         * @param success true - 成功  false - 失败
         */
        void processResult(boolean success);
    }

    /**
     * 当成功失败显示页面，点击继续按钮后，进行回调
     */
    public interface ConfirmListener {
        /**
         * 当成功页面点击确定按钮，进行回调
         */
        void onSuccessConfirmClick();

        /**
         * 当失败页面点击确定按钮，进行回调
         */
        void onFailConfirmClick();
    }

    /**
     * Called from the exit button of the confirm-cancel panel, after the dialog is dismissed.
     */
    public interface OnExitClickListener{
        void onExitClick();
    }

    /**
     * Result panel views, found in bindViews and switched by showSuccessState and showFailState.
     */
    private ViewGroup failActionLayout, successActionLayout;
    private View successLayout;
    private View failLayout;

    /**
     * 创建 ProcessingDialog 实例
     */
    public static class Builder {
        private Context context;
        private ConfirmListener confirmListener;
        private OnProcessResultListener processResultListener;
        private OnExitClickListener exitClickListener;
        private boolean showCancel = true, hideCancel = false;
        private String successTitle,successConfirm;
        private String failTitle, failConfirm;
        /**
         * Stays 0 unless setProgressDuration is called, and 0 means the dialog shows no animation.
         */
        private long duration;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Creates the dialog without showing it; show() runs onCreate, which starts the animation.
         */
        public ProcessingDialog build() {
            return new ProcessingDialog(this);
        }

        public Builder setConfirmListener(ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public Builder setProcessResultListener(OnProcessResultListener processResultListener){
            this.processResultListener = processResultListener;
            return this;
        }

        public Builder setDialogBtnClickListener(OnExitClickListener exitClickListener){
            this.exitClickListener = exitClickListener;
            return this;
        }

        public Builder setConfirmSuccessText(String successTitle, String successConfirm) {
            this.successTitle = successTitle;
            this.successConfirm = successConfirm;
            return this;
        }

        public Builder setConfirmFailText(String failTitle, String failConfirm) {
            this.failTitle = failTitle;
            this.failConfirm = failConfirm;
            return this;
        }

        /**
         * In milliseconds; 3*60*1000, for example, makes the bar take three minutes from its start
         * value to 100.
         */
        public Builder setProgressDuration(long duration){
            this.duration = duration;
            return this;
        }

        public Builder setHideCancelButton(boolean hide){
            this.hideCancel = hide;
            return this;
        }
    }
}
