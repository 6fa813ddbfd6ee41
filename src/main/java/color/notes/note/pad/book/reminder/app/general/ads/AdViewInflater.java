/*
 * Turns a loaded native ad object from the Facebook ads library or Google Mobile Ads into an
 * Android view tree, and places it, or a ready banner view, into a container. attachAd is the
 * usual entry point: it picks a branch by the object's runtime type, inflateAd chooses the
 * matching per-format method, and fillFacebookView or fillAdView replaces the container's children
 * with the result. Each of the four per-format methods first writes the shared field adLayout from
 * a layout resource, then binds the ad's text, images and click targets to views found by fixed
 * ids. An instance is built through Builder and keeps the last inflated layout until destroy
 * clears it.
 */
package color.notes.note.pad.book.reminder.app.general.ads;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;
import color.notes.note.pad.book.reminder.app.utils.DeviceUtils;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

public class AdViewInflater {

    /**
     * Copies every Builder field as it stands, so any layout id left unset stays 0, and a 0 id
     * selects the base layout in the Facebook and AdMob inflate helpers.
     */
    private AdViewInflater(Builder builder) {
        context = builder.context;
        baseLayoutResId = builder.baseLayoutResId;
        alternateLayoutResId = builder.alternateLayoutResId;
        admobLayoutResId = builder.admobLayoutResId;
        extraLayoutResId = builder.extraLayoutResId;
        facebookLayoutResId = builder.facebookLayoutResId;
        clickController = builder.clickController;
        animated = builder.animated;
    }

    private Context context;
    private int baseLayoutResId;
    private int alternateLayoutResId;
    private int admobLayoutResId;
    private int extraLayoutResId;
    private int facebookLayoutResId;
    /**
     * May be null from the Builder; inflateFbAd then replaces it with a default AdLayoutConfig and
     * keeps that instance for later calls.
     */
    private AdLayoutConfig clickController;
    /**
     * Chooses whether attachAd animates AdMob and banner views; Facebook views are always added
     * without a transition.
     */
    private boolean animated;

    /**
     * Holds the view tree from the most recent inflate call; each new inflate overwrites it, so
     * one inflater owns only one live layout at a time.
     */
    private ViewGroup adLayout;

    /**
     * Facebook is tested first, then the three AdMob formats; any other type, including null and
     * banner views, yields null, because banners are attached directly by attachAd.
     */
    public View inflateAd(Object adObject) {
        if (adObject instanceof com.facebook.ads.NativeAd) {
            return inflateFbAd((com.facebook.ads.NativeAd) adObject);
        } else if (adObject instanceof NativeAppInstallAd) {
            return inflateAppInstallView((NativeAppInstallAd) adObject);
        } else if (adObject instanceof NativeContentAd) {
            return inflateContentAdView((NativeContentAd) adObject);
        } else if (adObject instanceof UnifiedNativeAd) {
            return inflateUnifiedView((UnifiedNativeAd) adObject);
        } else {
            return null;
        }
    }

    /**
     * Returns the inflated root, or null when the resource id cannot be found, and stores the same
     * value in adLayout so callers can test either one.
     */
    private View inflateBaseLayout() {
        try {
            adLayout = (ViewGroup) LayoutInflater.from(context).inflate(baseLayoutResId, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            adLayout = null;
        }
        return adLayout;
    }

    private void inflateFacebookLayout() {
        try {
            // With facebookLayoutResId left at 0 the base layout is used, so a Builder given only
            // a base id gives both networks the same layout.
            adLayout = (ViewGroup) LayoutInflater.from(context).inflate(facebookLayoutResId == 0 ? baseLayoutResId : facebookLayoutResId, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            adLayout = null;
        }
    }

    private void inflateAdmobLayout() {
        try {
            adLayout = (ViewGroup) LayoutInflater.from(context).inflate(admobLayoutResId == 0 ? baseLayoutResId : admobLayoutResId, null);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            adLayout = null;
        }
    }

    /**
     * Expects the chosen layout to contain title, body and call-to-action views under the fixed
     * ids, since those three are used without null checks; icon, media and the AdChoices container
     * may be absent.
     */
    public View inflateFbAd(com.facebook.ads.NativeAd fbAd) {
        inflateFacebookLayout();
        // Fall back to the base layout when the Facebook layout could not be inflated.
        if (adLayout == null && inflateBaseLayout() == null) {
            return null;
        }
        AdIconView adIconView = adLayout.findViewById(R.id.nativeAdIcon);
        TextView adHeadline = adLayout.findViewById(R.id.nativeAdTitle);
        TextView adBody = adLayout.findViewById(R.id.nativeAdBody);
        MediaView adMedia = adLayout.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.nativeAdCallToAction);
        FrameLayout adChoiceContainer = adLayout.findViewById(R.id.ad_choices_container);

        nativeAdCallToAction.setText(fbAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        adHeadline.setText(fbAd.getAdHeadline());
        // The selected state lets a marquee ellipsize scroll a long title, if the layout turns
        // marquee on.
        adHeadline.setSelected(true);
        adBody.setText(fbAd.getAdBodyText());
        // Hides the body row instead of leaving an empty gap when the ad has no body text.
        if (TextUtils.isEmpty(fbAd.getAdBodyText())) {
            adBody.setVisibility(View.GONE);
        } else {
            adBody.setVisibility(View.VISIBLE);
        }

        ViewGroup adChoicesView;
        // A NativeAdLayout root gets the AdOptionsView, which needs that layout as its parent
        // reference; any other root type gets an AdChoicesView.
        if (adLayout instanceof NativeAdLayout) {
            adChoicesView = new AdOptionsView(context, fbAd, (NativeAdLayout) adLayout);
        } else {
            adChoicesView = new AdChoicesView(context, fbAd, true);
        }
        // A 16 dp square pinned to the top right corner; it goes into the dedicated container when
        // the layout has one, otherwise straight onto the root.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DeviceUtils.dp2Px(16), DeviceUtils.dp2Px(16));
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        if (adChoiceContainer != null) {
            adChoiceContainer.addView(adChoicesView, layoutParams);
        } else {
            adLayout.addView(adChoicesView, layoutParams);
        }

        List<View> clickableViews = new ArrayList<>();

        // The default config is stored in the field, so it decides clicks on every later Facebook
        // inflate as well.
        if (clickController == null) {
            clickController = new AdLayoutConfig();
        }
        // Each flag adds one view to the click list; the media and icon views are checked for null
        // first because layouts may omit them.
        if (clickController.isRootClickable()) {
            clickableViews.add(adLayout.findViewById(R.id.adUnit));
        }
        if (adMedia != null && clickController.inMediaRatio()) {
            clickableViews.add(adMedia);
        }
        if (clickController.isTitleClickable()) {
            clickableViews.add(adHeadline);
        }
        if (clickController.isBodyClickable()) {
            clickableViews.add(adBody);
        }
        if (adIconView != null && clickController.isIconClickable()) {
            clickableViews.add(adIconView);
        }
        if (clickController.isCtaClickable()) {
            clickableViews.add(nativeAdCallToAction);
        }
        // Hands the root, media and icon views and only the chosen clickable views to the ad;
        // views left out of the list do not open the ad when tapped.
        fbAd.registerViewForInteraction(adLayout, adMedia, adIconView, clickableViews);
        return adLayout;
    }

    /**
     * Unlike inflateFbAd, there is no second try with the base layout: a failed inflate returns
     * null at once.
     */
    public UnifiedNativeAdView inflateUnifiedView(UnifiedNativeAd nativeAd) {
        inflateAdmobLayout();
        if (adLayout == null) {
            return null;
        }
        // The inflated layout is wrapped in the SDK's own container view, so that it can find and
        // track the asset views registered below.
        UnifiedNativeAdView unifiedNativeAdView = new UnifiedNativeAdView(context);
        unifiedNativeAdView.addView(adLayout);
        VideoController videoController = nativeAd.getVideoController();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // The layout must contain a Google MediaView under the nativeAdImage id, since it is used
        // without a null check.
        com.google.android.gms.ads.formats.MediaView mediaView = unifiedNativeAdView.findViewById(R.id.nativeAdImage);
        unifiedNativeAdView.setMediaView(mediaView);
        // Turns on adjustViewBounds for each ImageView that the media view adds, so a scaled image
        // keeps its aspect ratio instead of leaving empty bands.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ((ImageView) child).setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        TextView adHeadline = unifiedNativeAdView.findViewById(R.id.nativeAdTitle);
        adHeadline.setText(nativeAd.getHeadline());
        adHeadline.setSelected(true);
        unifiedNativeAdView.setHeadlineView(adHeadline);

        TextView adBody = unifiedNativeAdView.findViewById(R.id.nativeAdBody);
        adBody.setText(nativeAd.getBody());
        unifiedNativeAdView.setBodyView(adBody);

        ImageView adIconView = unifiedNativeAdView.findViewById(R.id.nativeAdIcon);
        // Ads without an icon hide the icon view; the view is still registered below either way.
        if (nativeAd.getIcon() == null) {
            adIconView.setVisibility(View.GONE);
        } else {
            adIconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            adIconView.setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setIconView(adIconView);

        Button nativeAdCallToAction = unifiedNativeAdView.findViewById(R.id.nativeAdCallToAction);
        nativeAdCallToAction.setText(nativeAd.getCallToAction());
        unifiedNativeAdView.setCallToActionView(nativeAdCallToAction);

        // Called last, after every asset view is registered and filled, so the SDK binds the ad to
        // views that are already in place.
        unifiedNativeAdView.setNativeAd(nativeAd);

        return unifiedNativeAdView;
    }

    /**
     * Registers the asset views first and fills them afterwards through the getters, so the text
     * and images land in the same views the SDK tracks.
     */
    public NativeAppInstallAdView inflateAppInstallView(NativeAppInstallAd nativeAd) {
        inflateAdmobLayout();
        if (adLayout == null) {
            return null;
        }
        NativeAppInstallAdView adView = new NativeAppInstallAdView(context);
        adView.addView(adLayout);

        // Register the view used for each individual asset.
        View headlineView = adView.findViewById(R.id.nativeAdTitle);
        adView.setHeadlineView(headlineView);
        adView.setIconView(adView.findViewById(R.id.nativeAdIcon));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.nativeAdImage));

        if (headlineView instanceof TextView) {
            headlineView.setSelected(true);
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // Handles a call-to-action that is either a TextView or a Button, whichever view the
        // layout uses under that id.
        if (adView.getCallToActionView() instanceof TextView) {
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Only the icon view is null-checked here; the ad's icon is read without a check.
        if (adView.getIconView() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }

        // Only the first image is shown; an empty list leaves the image view as the layout defined
        // it.
        List<NativeAd.Image> images = nativeAd.getImages();
        if (images.size() > 0 && adView.getImageView() != null) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

        return adView;
    }

    /**
     * Same flow as inflateAppInstallView, but the nativeAdIcon view holds the advertiser logo, and
     * the title and body are parsed as HTML.
     */
    public NativeContentAdView inflateContentAdView(NativeContentAd nativeAd) {
        inflateAdmobLayout();
        if (adLayout == null) {
            return null;
        }
        NativeContentAdView adView = new NativeContentAdView(context);
        adView.addView(adLayout);

        // Register the view used for each individual asset.
        View headlineView = adView.findViewById(R.id.nativeAdTitle);
        adView.setHeadlineView(headlineView);
        adView.setImageView(adView.findViewById(R.id.nativeAdImage));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setLogoView(adView.findViewById(R.id.nativeAdIcon));

        // String.valueOf turns each CharSequence into a String for Html.fromHtml, so markup in the
        // text is shown as formatting; a null value becomes the text null.
        if (headlineView instanceof TextView) {
            headlineView.setSelected(true);
        }
        ((TextView) adView.getHeadlineView()).setText(Html.fromHtml(String.valueOf(nativeAd.getHeadline())));

        ((TextView) adView.getBodyView()).setText(Html.fromHtml(String.valueOf(nativeAd.getBody())));

        if (adView.getCallToActionView() instanceof TextView) {
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        } else {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // When the layout has a logo view, it is hidden for ads without a logo and shown again
        // otherwise, so a recycled view does not keep an old state.
        if (adView.getLogoView() != null) {
            NativeAd.Image logo = nativeAd.getLogo();
            if (logo == null) {
                adView.getLogoView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }
        }

        // Same first-image rule as the app install format: an empty list or a missing image view
        // leaves the image untouched.
        List<NativeAd.Image> images = nativeAd.getImages();
        if (images.size() > 0 && adView.getImageView() != null) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);

        return adView;
    }

    /**
     * Matches any NativeAdBase subtype; the null check adds nothing, as instanceof is already
     * false for null.
     */
    @Deprecated
    public static boolean isFacebookAd(Object adObject) {
        return adObject != null && adObject instanceof com.facebook.ads.NativeAdBase;
    }

    /**
     * Returns true once a view has been handed to a fill method, and false for a null container or
     * an unsupported object.
     */
    public boolean attachAd(Object adObject, ViewGroup adContainer) {
        if (adContainer == null) {
            return false;
        }
        // The container is made visible before the type is known, so it stays visible even when
        // false is returned.
        adContainer.setVisibility(View.VISIBLE);
        // A Facebook ad is attached only after it reports loaded; until then this branch is
        // skipped and the call falls through to the later checks.
        if (adObject instanceof com.facebook.ads.NativeAdBase && ((com.facebook.ads.NativeAd) adObject).isAdLoaded()) {
            fillFacebookView(adContainer, inflateAd(adObject));
            return true;
        } else if (adObject instanceof NativeAppInstallAd ||
                adObject instanceof NativeContentAd ||
                adObject instanceof UnifiedNativeAd) {
            fillAdView(adContainer, inflateAd(adObject), animated);
            return true;
        } else if (adObject instanceof MoPubView || adObject instanceof AdView) {
            fillAdView(adContainer, (View) adObject, animated);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static form of attachAd that delegates to the given inflater, which must not be null.
     */
    public static boolean attachAd(Object adObject, AdViewInflater adViewInflater, ViewGroup adContainer) {
        return adViewInflater.attachAd(adObject, adContainer);
    }

    /**
     * Clears the container and adds the view at full width and its own height; either null
     * argument is reported as a FillResult and nothing changes.
     */
    public static FillResult fillFacebookView(ViewGroup frameLayout, View adView) {
        if (frameLayout == null) {
            return FillResult.FILL_FAIL_container_null;
        }
        if (adView == null) {
            return FillResult.FILL_FAIL_adView_null;
        }
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.removeAllViews();

        frameLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return FillResult.FILL_SUCCESS;
    }

    /**
     * The same null checks as fillFacebookView come first, so a failed inflate never empties the
     * container.
     */
    public static FillResult fillAdView(ViewGroup adContainer, View adView, boolean withAnimation) {
        if (adContainer == null) {
            return FillResult.FILL_FAIL_container_null;
        }
        if (adView == null) {
            return FillResult.FILL_FAIL_adView_null;
        }
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();

        // The transition must begin before the view is added, so that the add is the change it
        // animates; an error while loading it only costs the animation.
        if (withAnimation) {
            try {
                TransitionManager.beginDelayedTransition(adContainer, TransitionInflater
                        .from(adContainer.getContext())
                        .inflateTransition(R.transition.ad_transition));
            } catch (Exception e) {
                // Ignored: the ad view is still added without the transition.
            }
        }

        // Index 0 puts the view at the front of the child list, which is empty again after
        // removeAllViews.
        adContainer.addView(adView, 0);
        return FillResult.FILL_SUCCESS;
    }

    /**
     * Outcome of the fill methods; attachAd ignores it and reports success once a fill method is
     * called.
     */
    public enum FillResult {
        FILL_SUCCESS, FILL_FAIL_container_null, FILL_FAIL_adView_null
    }

    /**
     * Clears the layout and context references; call it only after the last inflate, because
     * inflating needs the context it clears.
     */
    public void destroy() {
        adLayout = null;
        context = null;
    }

    /**
     * Fields are package-private with Java defaults: a null context, 0 layout ids, a null click
     * config and no animation until a setter changes them.
     */
    public static class Builder {

        Context context;
        int baseLayoutResId;
        int alternateLayoutResId;
        int admobLayoutResId;
        int extraLayoutResId;
        int facebookLayoutResId;
        AdLayoutConfig clickController;
        boolean animated;

        /**
         * Builds without validation; the base layout id and the context must be set for any
         * inflate call to succeed.
         */
        public AdViewInflater build() {
            return new AdViewInflater(this);
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBaseLayoutResId(int baseLayoutResId) {
            this.baseLayoutResId = baseLayoutResId;
            return this;
        }

        public Builder setAdmobLayoutResId(int admobLayoutResId) {
            this.admobLayoutResId = admobLayoutResId;
            return this;
        }

        public Builder setFacebookLayoutResId(int facebookLayoutResId) {
            this.facebookLayoutResId = facebookLayoutResId;
            return this;
        }

        public Builder setFbAdClickController(AdLayoutConfig clickController) {
            this.clickController = clickController;
            return this;
        }

        /**
         * Sets the animated flag that attachAd passes to fillAdView.
         */
        public Builder admobAnimated(boolean animated) {
            this.animated = animated;
            return this;
        }
    }
}
