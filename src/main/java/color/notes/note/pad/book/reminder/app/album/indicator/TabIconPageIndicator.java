/*
 * Shows a scrollable row of tabs, each with an optional icon or remote image and an optional
 * title, kept in step with a ViewPager. setViewPager makes the indicator the pager's page listener
 * and builds one tab per adapter page. notifyDataSetChanged rebuilds the tabs when the adapter
 * changes. Selection from either side ends in setCurrentItem, which moves the pager, recolors the
 * tabs and posts a scroll that centers the chosen tab. Scroll events go on to an optional outside
 * listener, and tapping the already selected tab raises the reselect callback.
 */
package color.notes.note.pad.book.reminder.app.album.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import color.notes.note.pad.book.reminder.app.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class TabIconPageIndicator extends HorizontalScrollView implements PagerIndicator {
    private static final CharSequence emptyTitle = "";
    /**
     * Only suit_self is ever compared; any other mode value gives equal-width tabs.
     */
    private final String equallyMode = "equally";
    private final String suitSelfMode = "suit_self";
    private TabStripLayout tabContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private LayoutInflater inflater;
    private OnTabReselectedListener tabReselectListener;

    /**
     * Pending centering scroll, set to null once it has run. It is kept across detach so it can be
     * posted again on attach.
     */
    private Runnable scrollRunnable;
    private int currentItem;
    private int maxTabWidth;
    private int tabTextSize;
    private int iconWidth;
    private int iconHeight;
    private int normalTextColor;
    private int selectedTextColor;
    private String tabLayoutMode = suitSelfMode;
    private Drawable selectedIconBackground;

    public TabIconPageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Icon sizes default to 24 px and text size to 12 px, and both colors default to the platform
     * dark gray. A missing layout mode reads as null, which selects equal-width tabs.
     */
    public TabIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        inflater = LayoutInflater.from(context);
        tabContainer = new TabStripLayout(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CusViewPagerIndicatorWithIcon);
        iconWidth = ta.getDimensionPixelSize(R.styleable.CusViewPagerIndicatorWithIcon_indicatorTabIconWidth, 24);//返回该属性的Dimension值
        iconHeight = ta.getDimensionPixelSize(R.styleable.CusViewPagerIndicatorWithIcon_indicatorTabIconHeight, 24);//返回该属性的Dimension值,单位像素px, 如果找不到该属性，则返回值为 defValue.
        tabTextSize = (int) ta.getDimension(R.styleable.CusViewPagerIndicatorWithIcon_android_textSize, 12);
        normalTextColor = ta.getColor(R.styleable.CusViewPagerIndicatorWithIcon_indicatorTextColor, context.getResources().getColor(android.R.color.darker_gray));
        selectedTextColor = ta.getColor(R.styleable.CusViewPagerIndicatorWithIcon_indicatorTextColorSelected, context.getResources().getColor(android.R.color.darker_gray));
        tabLayoutMode = ta.getString(R.styleable.CusViewPagerIndicatorWithIcon_indicatorLayoutMode);
        selectedIconBackground = ta.getDrawable(R.styleable.CusViewPagerIndicatorWithIcon_indicatorBackground);

        ta.recycle();
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean fillViewport = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(fillViewport);

        final int childCount = tabContainer.getChildCount();
        // The limit is 40% of the width for three or more tabs, half for exactly two, and -1
        // otherwise. For example, 1000 px gives 400 with three tabs and 500 with two.
        if (childCount > 1
                && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // A changed exact width moves the selected tab within the viewport, so selecting it again
        // posts a new centering scroll.
        if (fillViewport && oldWidth != newWidth) {
            setCurrentItem(currentItem);
        }
    }

    /**
     * The scroll is posted rather than run at once, so it uses child positions from the next
     * layout. Any earlier pending scroll is cancelled first, so only the latest selection is
     * scrolled to.
     */
    private void scrollToChild(int position) {
        final View child = tabContainer.getChildAt(position);

        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }

        scrollRunnable = new Runnable() {
            public void run() {
                // Centers the child by taking its left edge minus half the free space. For
                // example, left 500, child width 100 and view width 400 give 500 - 150 = 350.
                final int scrollPos = child.getLeft()
                        - (getWidth() - child.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };

        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Inflates one tab and stores its page index for the click listener. It sizes the icon from
     * the styled attributes and sets the text size in pixels. A resource id of 0 hides the icon,
     * and a null title hides the text.
     */
    private void addIconTab(int index, CharSequence text, int iconResId, int textColor) {
        TabLinearLayout v = (TabLinearLayout) inflater.inflate(R.layout.indicator_tab_with_icon, null);
        v.setIndex(index);
        v.setFocusable(true);
        v.setOnClickListener(tabClickListener);

        ImageView imageView = v.findViewById(R.id.tab_icon);
        TextView textView = v.findViewById(R.id.tab_text);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = iconWidth;
        params.height = iconHeight;
        imageView.setLayoutParams(params);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);

        textView.setTextColor(textColor);

        if (iconResId != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(iconResId);
        } else {
            imageView.setVisibility(View.GONE);
        }

        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (text != null) {
            textView.setText(text);
        }

        // suit_self tabs wrap their content with 20 px of side padding. Any other mode gives each
        // tab zero width and weight 1, so the tabs share the row equally.
        if (suitSelfMode.equals(tabLayoutMode)) {
            v.setPadding(20, 0, 20, 0);
            tabContainer.addView(v, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            tabContainer.addView(v, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    /**
     * Works like addIconTab, except that Glide loads the icon from the Uri at 128x128 with 4 px
     * rounded corners and shows a placeholder until it loads. A null Uri hides the icon.
     */
    private void addUriTab(int index, CharSequence text, Uri imageUri, int textColor) {
        TabLinearLayout v = (TabLinearLayout) inflater.inflate(R.layout.indicator_tab_with_icon, null);
        v.setIndex(index);
        v.setFocusable(true);
        v.setOnClickListener(tabClickListener);

        ImageView imageView = v.findViewById(R.id.tab_icon);
        TextView textView = v.findViewById(R.id.tab_text);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = iconWidth;
        params.height = iconHeight;
        imageView.setLayoutParams(params);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);

        textView.setTextColor(textColor);

        if (imageUri != null) {
            imageView.setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .override(128, 128)
                    .placeholder(R.drawable.img_default_place).transform(new RoundedCorners(4));
            Glide.with(this.getContext()).load(imageUri).apply(options).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (text != null) {
            textView.setText(text);
        }

        if (suitSelfMode.equals(tabLayoutMode)) {
            v.setPadding(20, 0, 20, 0);
            tabContainer.addView(v, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            tabContainer.addView(v, new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * The tabs are updated before the event is forwarded, so the outside listener sees the
     * indicator already on the new page.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    /**
     * Passing the same pager again does nothing. The old pager stops sending events here. A pager
     * with no adapter is refused with IllegalStateException before any field changes.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        // This takes over the pager's page-change listener; outside code receives the events
        // through this class's setOnPageChangeListener.
        viewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Needs a pager set first. A page whose provider returns an image Uri gets a Uri tab, and any
     * other page gets a resource-icon tab. Without a TabIconProvider, every tab shows text only.
     */
    public void notifyDataSetChanged() {
        tabContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int iconResId = 0;
        Uri iconPath = null;
        TabIconProvider iconProvider = null;
        if (adapter instanceof TabIconProvider) {
            iconProvider = (TabIconProvider) adapter;
        }

        CharSequence title = emptyTitle;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            title = adapter.getPageTitle(i);
            if (iconProvider != null) {
                iconResId = iconProvider.getIconResId(i);
                iconPath = iconProvider.getIconPath(i);
            }
            if (iconPath != null && !"".equals(iconPath)) {
                addUriTab(i, title, iconPath, iconResId);
            } else {
                addIconTab(i, title, iconResId, iconResId);
            }
        }
        // Keeps the selection in range after the page count shrinks. For example, item 5 with 3
        // pages becomes 2, and with 0 pages it becomes -1, so no tab is selected.
        if (currentItem >= count) {
            currentItem = count - 1;
        }
        setCurrentItem(currentItem);
        requestLayout();
    }

    /**
     * Does nothing until a pager is set. The matching tab gets the selected color and icon
     * background, and every other tab is reset. Each child must hold tab_text and tab_icon views,
     * as the tabs built here do.
     */
    public void setCurrentItem(int item) {
        if (viewPager != null) {
            currentItem = item;
            viewPager.setCurrentItem(item);

            final int tabCount = tabContainer.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                final View child = tabContainer.getChildAt(i);
                final boolean isSelected = (i == item);
                child.setSelected(isSelected);
                if (isSelected) {
                    scrollToChild(item);
                    ((TextView) child.findViewById(R.id.tab_text)).setTextColor(selectedTextColor);
                    ((ImageView) child.findViewById(R.id.tab_icon)).setBackground(selectedIconBackground);
                } else {
                    ((TextView) child.findViewById(R.id.tab_text)).setTextColor(normalTextColor);
                    ((ImageView) child.findViewById(R.id.tab_icon)).setBackground(null);
                }
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Tapping a tab only moves the pager, and the tab state follows through onPageSelected. The
     * reselect callback fires only when the tapped index equals the pager's page before the move.
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TabLinearLayout tabLl = (TabLinearLayout) v;
            final int oldSelected = viewPager.getCurrentItem();
            final int newSelected = tabLl.getIndex();
            viewPager.setCurrentItem(newSelected);
            if (tabReselectListener != null && oldSelected == newSelected) {
                tabReselectListener.onTabReselected(newSelected);
            }
        }
    };

    public interface OnTabReselectedListener {

        /**
         * Callback when the selected tab has been reselected.
         *
         * @param position position in the adapter.
         */
        void onTabReselected(int position);
    }
}
