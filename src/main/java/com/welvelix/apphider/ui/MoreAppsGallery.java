/*
 * Builds a horizontally scrolling row of app icons from two parallel array resources named in the
 * view's attributes: one array of drawables and one of package names. Taps are reported through
 * OnAppClickListener with the package name at the same index. The constructor inflates the layout,
 * reads the attributes, creates one ImageView per usable icon and adds it to the inner
 * LinearLayout. onLayout then widens the left and right margins of every icon so that the icons
 * fitting across the visible width share the leftover space. Over-scroll and scroll bars are
 * turned off.
 */
package com.welvelix.apphider.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

public class MoreAppsGallery extends HorizontalScrollView {
    private static final ThLogger logger = ThLogger.createLogger("MoreAppsGallery");
    private LinearLayout iconContainer;

    // Icon width
    private int iconWidth;

    // Icon height
    private int iconHeight;

    // Icon margin
    private int iconMargin;

    /**
     * Resource id of the array that holds the app icons.
     */
    private int iconsArrayResId;

    /**
     * Resource id of the array of package names; entry i is the package reported when icon i is
     * tapped, and it stays -1 when the attribute is missing.
     */
    private int pkgNamesArrayResId;

    public MoreAppsGallery(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreAppsGallery(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // inflate layout
        final LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly to the gallery,
        // which is why ll_content is found inside the returned view.
        final View view
                = layoutInflater.inflate(R.layout.more_apps_layout, this);

        // container view
        iconContainer = (LinearLayout) view.findViewById(R.id.ll_content);

        // setOverScrollMode exists only from API level 9, hence the version check.
        if (Build.VERSION.SDK_INT > 8) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        // retrieve attrs
        final TypedArray attributes
                = context.obtainStyledAttributes(attrs, R.styleable.MoreAppsWidget, defStyle, 0);
        // Attributes are read by index from the MoreAppsWidget styleable: width, height and margin
        // as pixel dimensions truncated to int, then the two array resource ids, falling back to 0
        // or -1.
        iconWidth = (int) attributes.getDimension(0, 0.0F);
        iconHeight = (int) attributes.getDimension(1, 0.0F);
        iconMargin = (int) attributes.getDimension(2, 0.0F);
        iconsArrayResId = attributes.getResourceId(3, -1);
        pkgNamesArrayResId = attributes.getResourceId(4, -1);
        attributes.recycle();

        // Every icon shares this one LayoutParams object, so the margin change in onLayout acts on
        // the same instance for each of them.
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
        iconParams.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        final TypedArray iconsArray = getResources().obtainTypedArray(iconsArrayResId);
        final TypedArray pkgNamesArray = getResources().obtainTypedArray(pkgNamesArrayResId);
        // The two arrays must be parallel; if their lengths differ, construction aborts with
        // IllegalArgumentException.
        if (iconsArray.length() != pkgNamesArray.length()) {
            throw new IllegalArgumentException("length of icons does not match length of pkgNames!");
        }
        for (int i = 0; i < iconsArray.length(); i++) {
            final int iconId = iconsArray.getResourceId(i, -1);
            final String pkgName = pkgNamesArray.getString(i);
            // Entries that are not resource references give -1 and are skipped. Their package name
            // is dropped too, so child indexes stop matching array indexes after a skip.
            if (iconId >= 0) {
                final ImageView icon = new ImageView(getContext());
                icon.setLayoutParams(iconParams);

                //set icons scale type
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // set icon
                icon.setImageResource(iconId);

                // pkgName is captured per icon, but listener is read at click time. A listener set
                // after construction still receives clicks, and taps before one is set do nothing.
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAppClick(pkgName);
                        }
                    }
                });

                // add icon
                iconContainer.addView(icon);
            }
        }
        iconsArray.recycle();
        pkgNamesArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //calculate horizontal margin
        final int maxWidth = getWidth();
        final int itemCount = iconContainer.getChildCount();
        // Each icon occupies its width plus one margin on each side.
        final int itemWidthTotal = iconWidth + iconMargin * 2;

        int mHorizontalIconMargin;
        // The base margin is kept when all icons already fit, when the item width is not positive,
        // or when not even one icon fits. The else branch therefore always has count of at least
        // 1, which keeps the division below from dividing by zero.
        if (itemWidthTotal * itemCount < maxWidth || itemWidthTotal <= 0 || maxWidth < itemWidthTotal) {
            mHorizontalIconMargin = iconMargin;
        } else {
            // spread the remaining width over the icons that fit in one row
            final int count = maxWidth / (itemWidthTotal);
            // Example: width 1000, icon width 100 and margin 10 give an item width of 120 and
            // count 8; the 40 pixels left over become 40 / 8 / 2 = 2 extra pixels per side, for a
            // margin of 12.
            final int extraWidth = (maxWidth - itemWidthTotal * count);
            mHorizontalIconMargin = iconMargin + (extraWidth / count / 2);
            logger.i("count=" + count + ", mHorizontalIconMargin=" + mHorizontalIconMargin);
        }

        for (int i = 0; i < itemCount; i++) {
            final View view = iconContainer.getChildAt(i);
            final LinearLayout.LayoutParams layoutParams
                    = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Top and bottom keep the base margin; only the horizontal margins change, and they
            // are set before super.onLayout places the children.
            layoutParams.setMargins(mHorizontalIconMargin, iconMargin, mHorizontalIconMargin, iconMargin);
            view.setLayoutParams(layoutParams);
        }

        super.onLayout(changed, l, t, r, b);
    }

    private OnAppClickListener listener;

    /**
     * Replaces any earlier listener; passing null stops click reports.
     */
    public void setOnAppClickListener(OnAppClickListener listener) {
        this.listener = listener;
    }

    public interface OnAppClickListener {
        void onAppClick(String pkgName);
    }
}
