/*
 * A toolbar view that inflates one layout holding two containers, a normal View layout and a
 * Search layout, and switches between them with setTitleMode using a cross-fade. Callers change
 * settings through the Configure object from getConfigure(), whose setters only store values in
 * the bar's fields; nothing reaches the widgets until apply(), applyConfigure(), update() or
 * updateViews() pushes that shared state into the current mode's views. Each update rebuilds the
 * right-hand row from the enabled ButtonItems, showing at most maxRightButtons slots and moving
 * the rest into a "more" button that opens a PopupWindow list. Long clicks on these buttons show
 * their label in a Toast placed just below the button.
 */
package com.welvelix.common.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.welvelix.apphider.R;
import com.welvelix.common.activity.BaseActivity;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TitleBar extends FrameLayout {
    /**
     * Starts as View; initView reads it to pick the visible container, and setTitleMode,
     * getButtonItems and updateViews all branch on it.
     */
    TitleMode titleMode = TitleMode.View;
    /**
     * Widgets and title settings of the View container; editModeViews holds the same for the
     * Search container.
     */
    ModeViews normalModeViews;
    ModeViews editModeViews;

    private View rootView;
    private Configure configure;

    /**
     * Read only when greater than 0; otherwise the th_title_bar_bg colour resource is used.
     */
    private int backgroundColorRes;
    /**
     * Boxed so that null means no colour was given; when set, updateViews prefers it over
     * backgroundColorRes and the default resource.
     */
    private Integer backgroundColor;
    /**
     * Turned on only by Configure.setBackClickListener; updateViews also uses it to choose the
     * title's padding and text size.
     */
    private boolean showBackButton = false;
    private View.OnClickListener backClickListener;
    /**
     * Holds the listener given to Configure.setSearchBackButtonClickListener, run by the
     * Search-mode close button after the bar has returned to View mode.
     */
    View.OnClickListener titleClickListener;

    /**
     * Buttons for View mode; getButtonItems reads editButtonItems instead while in Search mode.
     */
    private List<ButtonItem> buttonItems;
    private List<ButtonItem> editButtonItems;
    private OnTitleButtonClickListener searchButtonClickListener;
    private SearchTextChangedListener searchTextChangedListener;
    private TitleModeChangedListener titleModeChangedListener;
    /**
     * The overflow popup currently shown, set on each "more" click and cleared when one of its
     * items is clicked.
     */
    PopupWindow morePopup;
    /**
     * Set when a popup item is clicked and reset by the popup's dismiss listener.
     */
    boolean menuItemClicked = false;

    /**
     * Loaded from a dimension in initView, replaced by Configure.setElevation, and reapplied on
     * every updateViews.
     */
    private float elevation;
    /**
     * Copied from a BaseActivity theme's translucent status bar flag; when true, updateViews shows
     * a spacer as tall as the status bar.
     */
    private boolean statusBarVisible = false;

    /**
     * Builder for the bar's settings. As an inner class each setter writes the enclosing
     * TitleBar's fields directly and returns this for chaining; apply() is the step that makes the
     * stored values visible.
     */
    public final class Configure {
        public final Configure setBackClickListener(View.OnClickListener listener) {
            // Any call shows the View-mode back button on the next update, even when the listener
            // is null.
            showBackButton = true;
            backClickListener = listener;
            return this;
        }

        /** The same as {@link #setBackClickListener}. */
        public final Configure setBackButtonClickListener(View.OnClickListener listener) {
            return setBackClickListener(listener);
        }

        /** The same as {@link #setBackClickListener}. */
        public final Configure setBackButtonListener(View.OnClickListener listener) {
            return setBackClickListener(listener);
        }

        /** The same as {@link #setBackClickListener}. */
        public final Configure setOnBackButtonClickListener(View.OnClickListener listener) {
            return setBackClickListener(listener);
        }

        /** The same as {@link #setBackClickListener}. */
        public final Configure setBackButtonOnClickListener(View.OnClickListener listener) {
            return setBackClickListener(listener);
        }

        /** The same as {@link #setBackClickListener}. */
        public final Configure setOnBackClickListener(View.OnClickListener listener) {
            return setBackClickListener(listener);
        }

        /**
         * Any mode other than View sets the search-mode title.
         */
        public final Configure setTitle(TitleMode mode, String title) {
            if (mode == TitleMode.View) {
                normalModeViews.title = title;
            } else {
                editModeViews.title = title;
            }
            return this;
        }

        public final Configure setTitle(TitleMode mode, int titleResId) {
            // The resource is resolved to a String at once, so the stored title is fixed text.
            return setTitle(mode, getContext().getString(titleResId));
        }

        /**
         * modeViews maps View to the normal set and every other mode to the Search set.
         * updateViews reads titleVisible, titleMaxLines and titleClickable only in View mode; in
         * Search mode it uses only the title, as the hint.
         */
        public final Configure setTitleVisible(TitleMode mode, boolean visible) {
            modeViews(mode).titleVisible = visible;
            return this;
        }

        public final Configure setTitleMaxLines(TitleMode mode, int maxLines) {
            modeViews(mode).titleMaxLines = maxLines;
            return this;
        }

        public final Configure setTitleClickable(TitleMode mode, boolean clickable) {
            modeViews(mode).titleClickable = clickable;
            return this;
        }

        /** The right-hand buttons of View mode. */
        public final Configure setButtons(List<ButtonItem> items) {
            // The list is kept by reference; getButtonItems filters it on each update, so later
            // changes to the caller's list show after the next updateViews.
            buttonItems = items;
            return this;
        }

        /** The same as {@link #setButtons}. */
        public final Configure setButtonItems(List<ButtonItem> items) {
            return setButtons(items);
        }

        /** The same as {@link #setButtons}. */
        public final Configure setRightButtons(List<ButtonItem> items) {
            return setButtons(items);
        }

        /** The same as {@link #setButtons}. */
        public final Configure setRightButtonInfoList(List<ButtonItem> items) {
            return setButtons(items);
        }

        /** The same as {@link #setButtons}. */
        public final Configure setMenuItems(List<ButtonItem> items) {
            return setButtons(items);
        }

        public final Configure setElevation(float titleElevation) {
            elevation = titleElevation;
            return this;
        }

        public final Configure setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        /** Shows a search button in View mode that calls the listener. */
        public final Configure setSearchButtonClickListener(OnTitleButtonClickListener listener) {
            // A non-null listener makes each View-mode update put a search button first in the
            // row, where it takes a slot like any other button.
            searchButtonClickListener = listener;
            return this;
        }

        /** Called with the back button of Search mode, after the bar went back to View mode. */
        public final Configure setSearchBackButtonClickListener(View.OnClickListener listener) {
            titleClickListener = listener;
            return this;
        }

        public final Configure setSearchTextChangedListener(SearchTextChangedListener listener) {
            searchTextChangedListener = listener;
            return this;
        }

        public final Configure setTitleModeChangedListener(TitleModeChangedListener listener) {
            titleModeChangedListener = listener;
            return this;
        }

        /**
         * Pushes every stored setting into the current mode's views and returns the bar for
         * further calls.
         */
        public final TitleBar apply() {
            updateViews();
            return TitleBar.this;
        }
    }

    /**
     * Widget references found by bindModeViews plus the per-mode title settings read by
     * updateViews. A widget stays null when its container has no view with that id.
     */
    public final class ModeViews {
        View container;
        ImageView backButton;
        ProgressBar progressBar;
        TextView titleText;
        String title;
        boolean titleVisible = true;
        int titleMaxLines = 1;
        boolean titleClickable;
        EditText searchText;
        LinearLayout rightButtonContainer;

        /**
         * Slots in the right-hand row, the "more" button included. updateViews throws
         * IllegalArgumentException when it is 0 or less; only the View-mode value can be changed,
         * through setRightButtonCount.
         */
        int maxRightButtons = 2;
        TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;
        /**
         * When true, computeVisibleButtonCount keeps one slot for the "more" button even if every
         * button would fit.
         */
        public boolean hasMoreButton;
    }

    public enum TitleMode {
        View, Search
    }

    public static final class ButtonShowPolicy {
        public static final int ALWAYS = 1;
        public static final int IF_ROOM = 2;
        public static final int NEVER = 3;

        /**
         * The protected constructor leaves the class as a holder for its constants, which are
         * stored in ButtonItem.showPolicy.
         */
        protected ButtonShowPolicy() {
        }
    }

    public interface OnTitleButtonClickListener {
        void onTitleButtonClick();
    }

    public interface SearchTextChangedListener {
        void onSearchTextChanged(String text);
    }

    public interface TitleModeChangedListener {
        void onTitleModeChanged(TitleMode mode);
    }

    public TitleBar(Context context) {
        super(context);
        initView(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout with this FrameLayout as its parent, then sets the status bar spacer,
     * background and elevation, binds both view sets, and hooks the search field before showing
     * the container of the current mode.
     */
    private void initView(Context c) {
        this.configure = new Configure();
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.th_title_bar, this);
        // Only a BaseActivity supplies the theme flag; any other context keeps statusBarVisible
        // false and leaves the spacer as the layout defines it.
        if (getContext() instanceof BaseActivity) {
            final BaseActivity act = (BaseActivity) getContext();
            statusBarVisible = act.themeConfig.translucentStatusBar;
            setTitleMarginTopVisible(statusBarVisible);
        }

        if (backgroundColorRes > 0) {
            setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.th_title_bar_bg));
        }

        // This default is overwritten by a Configure.setElevation value on the next updateViews.
        elevation = getResources().getDimension(R.dimen.th_title_elevation);
        ViewCompat.setElevation(this, elevation);
        normalModeViews = new ModeViews();
        View normalModeViewsContainer = rootView.findViewById(R.id.mode_view);
        bindModeViews(normalModeViews, normalModeViewsContainer);

        editModeViews = new ModeViews();
        View editModeViewsContainer = rootView.findViewById(R.id.mode_edit);
        bindModeViews(editModeViews, editModeViewsContainer);
        // Forwards the full text after each edit, but only while the bar is in Search mode, so
        // setSearchText in View mode reaches no listener.
        editModeViews.searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (searchTextChangedListener != null && titleMode == TitleMode.Search) {
                    searchTextChangedListener.onSearchTextChanged(text.toString());
                }
            }
        });

        // Only the current mode's container is visible; setTitleMode swaps them later with a
        // cross-fade.
        if (titleMode == TitleMode.View) {
            normalModeViews.container.setVisibility(VISIBLE);
            editModeViews.container.setVisibility(GONE);
        } else {
            normalModeViews.container.setVisibility(GONE);
            editModeViews.container.setVisibility(VISIBLE);
        }
    }


    /**
     * Both containers are searched with the same ids, so each ModeViews gets the widgets of its
     * own container; lookups that find nothing leave null, which is why progressBar and titleText
     * are checked before use.
     */
    private static void bindModeViews(ModeViews mv, View v) {
        mv.container = v;
        mv.backButton = (ImageView) v.findViewById(R.id.th_btn_title_left_button);
        mv.progressBar = (ProgressBar) v.findViewById(R.id.th_progress_bar);
        // Tints the indeterminate spinner with a fixed colour on API 21 and above, when the
        // container has a progress bar.
        if (android.os.Build.VERSION.SDK_INT >= 21 && mv.progressBar != null) {
            mv.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#AAffffff"), PorterDuff.Mode.SRC_IN);
        }
        mv.titleText = (TextView) v.findViewById(R.id.th_tv_title);
        // Starts the title with the ModeViews default truncation, END.
        if (mv.titleText != null)
            mv.titleText.setEllipsize(mv.ellipsize);
        mv.rightButtonContainer = (LinearLayout) v.findViewById(R.id.ll_right_button_container);
        mv.searchText = (EditText) v.findViewById(R.id.th_et_search);
    }

    public Configure getConfigure() {
        return this.configure;
    }

    public TitleMode getTitleMode() {
        return this.titleMode;
    }

    /**
     * Switches between View and Search mode with a cross-fade and tells the mode listener. The
     * search field gets the focus in Search mode.
     */
    public void setTitleMode(TitleMode mode) {
        // Returns early when the mode is unchanged: no update, no animation and no listener call.
        if (titleMode == mode) {
            return;
        }
        titleMode = mode;
        // The update runs before the fade so the incoming container already shows the new mode's
        // title, back button and right-hand buttons when it appears.
        updateViews();
        if (titleMode == TitleMode.View) {
            crossFadeViews(normalModeViews.container, editModeViews.container);
        } else {
            crossFadeViews(editModeViews.container, normalModeViews.container);
            // The search field takes focus so the user can type at once.
            editModeViews.searchText.requestFocus();
        }
        if (titleModeChangedListener != null) {
            titleModeChangedListener.onTitleModeChanged(titleMode);
        }
    }

    public void setSearchText(String text) {
        // Setting the text runs the TextWatcher, so the search listener hears it only in Search
        // mode.
        editModeViews.searchText.setText(text);
    }

    /** The same as {@link #updateViews()}. */
    public void applyConfigure() {
        updateViews();
    }

    /** The same as {@link #updateViews()}. */
    public void update() {
        updateViews();
    }

    private ModeViews modeViews(TitleMode mode) {
        return mode == TitleMode.View ? normalModeViews : editModeViews;
    }

    public void setTitleTextEllipsize(TextUtils.TruncateAt ellipsize) {
        // Changes only the View-mode title and takes effect immediately, without an update.
        normalModeViews.titleText.setEllipsize(ellipsize);
    }

    /**
     * Applies background, status bar spacer, elevation, title, back button and right-hand buttons,
     * in that order, for the current mode only. Every call removes and re-inflates the right-hand
     * row, so it can be called repeatedly.
     */
    public final void updateViews() {
        // Precedence: an explicit colour, then a positive colour resource, then th_title_bar_bg.
        if (backgroundColor != null) {
            setBackgroundColor(backgroundColor);
        } else if (backgroundColorRes > 0) {
            setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.th_title_bar_bg));
        }

        setTitleMarginTopVisible(statusBarVisible);

        ViewCompat.setElevation(this, elevation);

        if (titleMode == TitleMode.View) {
            normalModeViews.titleText.setText(normalModeViews.title);
            normalModeViews.titleText.setMaxLines(normalModeViews.titleMaxLines);
            normalModeViews.titleText.setClickable(normalModeViews.titleClickable);
            // Padding and text size are set only when a title goes from GONE to VISIBLE here, so a
            // title that is already visible keeps its current padding and size.
            if (!normalModeViews.titleVisible) {
                normalModeViews.titleText.setVisibility(GONE);
            }
            if (normalModeViews.titleVisible && normalModeViews.titleText.getVisibility() == GONE) {
                normalModeViews.titleText.setVisibility(VISIBLE);
                if (!showBackButton) {
                    // Without a back button the title gets a 15 dp gap on its starting side: right
                    // padding for right-to-left layouts, left padding otherwise.
                    if (AndroidUtils.isRtl(getContext())) {
                        normalModeViews.titleText.setPadding(0, 0,
                                DisplayUtils.dpToPx(getContext(), 15), 0);
                    } else {
                        normalModeViews.titleText.setPadding(DisplayUtils.dpToPx(getContext(), 15),
                                0, 0, 0);
                    }
                    normalModeViews.titleText.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size)
                    );
                } else {
                    normalModeViews.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_back_button));
                }
            }
        } else {
            // In Search mode the search field takes the title's place; the title is its hint.
            editModeViews.searchText.setHint(editModeViews.title);
        }

        if (titleMode == TitleMode.Search) {
            // In Search mode the back button becomes a close icon. Its click first returns to View
            // mode, then calls titleClickListener, so that listener sees getTitleMode() return
            // View.
            editModeViews.backButton.setImageResource(R.drawable.th_title_button_close);
            editModeViews.backButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.th_title_bar_edit_mode_button));
            editModeViews.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    setTitleMode(TitleMode.View);

                    if (titleClickListener != null) {
                        titleClickListener.onClick(v);
                    }
                }
            });
            if (editModeViews.backButton.getVisibility() == GONE) {
                editModeViews.backButton.setVisibility(VISIBLE);
            }
        } else {
            // In View mode the back button shows with backClickListener only after a back listener
            // was configured; otherwise it is GONE.
            if (showBackButton) {
                normalModeViews.backButton.setImageResource(R.drawable.th_title_button_back);
                normalModeViews.backButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.th_title_bar_view_mode_button));
                normalModeViews.backButton.setOnClickListener(backClickListener);
                normalModeViews.backButton.setVisibility(VISIBLE);
            } else {
                normalModeViews.backButton.setVisibility(View.GONE);
            }
            // Looked up across the whole bar, tv_back_word follows the back button's visibility.
            findViewById(R.id.tv_back_word).setVisibility(normalModeViews.backButton.getVisibility());
        }

        if (titleMode == TitleMode.View) {
            if (normalModeViews.maxRightButtons > 0) {
                normalModeViews.rightButtonContainer.removeAllViews();
                List<ButtonItem> buttonItems = getButtonItems();
                // The search button goes to index 0 of the fresh filtered list, so it shows first
                // and never enters the caller's list. With 2 slots, search plus two items gives 3
                // buttons: 3 exceeds 2, so 2 slots minus 1 for "more" leaves the search button
                // alone, and the two items go into the popup.
                if (searchButtonClickListener != null) {
                    buttonItems.add(0, new ButtonItem(new IconInfo(R.drawable.th_title_button_search),
                            new TextInfo(R.string.th_btn_search), searchButtonClickListener));
                }
                // getButtonItems returns a non-null list, empty when no buttons are configured;
                // then the row stays empty.
                if (buttonItems != null && buttonItems.size() > 0) {
                    int alwaysVisibleButtonCount = computeVisibleButtonCount(normalModeViews, buttonItems.size());
                    for (int index = 0; index < alwaysVisibleButtonCount; index++) {
                        View buttonView = View.inflate(getContext(), R.layout.th_title_button, null);
                        ButtonItem buttonItem = buttonItems.get(index);
                        bindButton(buttonView, buttonItem, index, ContextCompat.getColor(getContext(), R.color.th_title_bar_view_mode_button));
                        normalModeViews.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                    // Items from alwaysVisibleButtonCount to the end go into the "more" popup.
                    if (buttonItems.size() > alwaysVisibleButtonCount) {
                        View buttonView = View.inflate(getContext(), R.layout.th_title_button, null);
                        addMoreButton(buttonView, buttonItems, alwaysVisibleButtonCount);
                        normalModeViews.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                }
            } else {
                // A slot count of 0 or less is rejected with IllegalArgumentException on each
                // View-mode update.
                throw new IllegalArgumentException("");
            }
        } else {
            if (editModeViews.maxRightButtons > 0) {
                editModeViews.rightButtonContainer.removeAllViews();
                // In Search mode the list comes from editButtonItems and no search button is
                // added.
                List<ButtonItem> buttonItems = getButtonItems();
                if (buttonItems != null && buttonItems.size() > 0) {
                    int alwaysVisibleButtonCount = computeVisibleButtonCount(editModeViews, buttonItems.size());
                    for (int index = 0; index < alwaysVisibleButtonCount; index++) {
                        View buttonView = View.inflate(getContext(), R.layout.th_title_button, null);
                        ButtonItem buttonItem = buttonItems.get(index);
                        bindButton(buttonView, buttonItem, index, ContextCompat.getColor(getContext(), R.color.th_title_bar_edit_mode_button));
                        editModeViews.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                    if (buttonItems.size() > alwaysVisibleButtonCount) {
                        View buttonView = View.inflate(getContext(), R.layout.th_title_button, null);
                        addMoreButton(buttonView, buttonItems, alwaysVisibleButtonCount);
                        editModeViews.rightButtonContainer.addView(buttonView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                }
            } else {
                throw new IllegalArgumentException("");
            }
        }
    }

    /**
     * Affects only View mode and takes effect on the next update; 0 or less makes that update
     * throw.
     */
    public void setRightButtonCount(int count) {
        normalModeViews.maxRightButtons = count;
    }

    public void setTitleMarginTopVisible(final boolean visible) {
        // Does nothing when the layout has no v_status_bar view; when shown, its height is the
        // status bar height reported by AndroidUtils.
        View statusBar = findViewById(R.id.v_status_bar);
        if (statusBar != null) {
            if (visible) {
                statusBar.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.getStatusBarHeight(getContext()));
                statusBar.setLayoutParams(layoutParams);
            } else {
                statusBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new list on each call holding only the enabled items of the current mode's list. It
     * is never null and is empty when no list is set, so callers may add to it freely.
     */
    private List<ButtonItem> getButtonItems() {
        List<ButtonItem> allButtons;
        if (titleMode == TitleMode.Search) {
            allButtons = editButtonItems;
        } else {
            allButtons = buttonItems;
        }
        List<ButtonItem> items = new ArrayList<>();
        if (allButtons != null)
            for (ButtonItem bi : allButtons) {
                if (bi.enabled) {
                    items.add(bi);
                }
            }
        return items;
    }

    /**
     * Caps the count at maxRightButtons, then gives one slot to "more" when items overflow or
     * hasMoreButton is set. With 2 slots: 1 item gives 1 and 2 items give 2, but 3 items give 2
     * then 1, so one button plus "more". With 1 slot and 2 items the result is 0, so only "more"
     * shows.
     */
    private static int computeVisibleButtonCount(ModeViews mv, int actualButtonCount) {
        int visibleCount = actualButtonCount;

        if (visibleCount > mv.maxRightButtons) {
            visibleCount = mv.maxRightButtons;
        }

        // One slot is taken by the "more" button
        if (mv.hasMoreButton || visibleCount < actualButtonCount) {
            visibleCount -= 1;
        }

        return visibleCount;
    }

    private void addMoreButton(View buttonView, final List<ButtonItem> buttons, final int alwaysVisibleButtonCount) {
        // Rejects a start index past the end of the list.
        if (alwaysVisibleButtonCount > buttons.size()) {
            throw new IllegalArgumentException("alwaysVisibleButtonCount should not be great than titleButtonInfo count");
        }

        ImageView imageView = (ImageView) buttonView.findViewById(R.id.ib_right_button);
        ImageView highlightDot = (ImageView) buttonView.findViewById(R.id.iv_highlight_dot);
        imageView.setImageResource(R.drawable.th_ic_action_more);
        ((TextView) buttonView.findViewById(R.id.tv_right_button)).setText(R.string.th_btn_more);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup's content is rebuilt on each click from the list captured when the row
                // was built, so enabled or highlighted changes appear only after the next
                // updateViews.
                LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.th_popup_actionbar, null);
                LinearLayout menuItemLinearLayout;
                layout.removeAllViewsInLayout();

                for (int i = alwaysVisibleButtonCount, size = buttons.size(); i < size; i++) {
                    final ButtonItem item = buttons.get(i);
                    menuItemLinearLayout = (LinearLayout) View.inflate(getContext(), R.layout.th_popup_action_menu_item, null);
                    ImageView menuItemIconImageView = (ImageView) menuItemLinearLayout.findViewById(R.id.iv_menu_item_icon);
                    menuItemIconImageView.setImageDrawable(item.icon.getIcon(getContext()));
                    menuItemIconImageView.setColorFilter(getResources().getColor(R.color.th_menu_front_color));
                    TextView menuItemNameTextView = (TextView) menuItemLinearLayout.findViewById(R.id.tv_menu_item_name);
                    // Literal text wins over the resource id when both could apply.
                    menuItemNameTextView.setText(item.text.textValue != null ? item.text.textValue : getContext().getString(item.text.textResId));
                    menuItemLinearLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the click, dismisses and forgets the popup, then runs the
                            // item's listener; a null listener is skipped.
                            menuItemClicked = true;
                            if (morePopup != null) {
                                morePopup.dismiss();
                                morePopup = null;
                            }
                            if (item.listener != null) {
                                item.listener.onTitleButtonClick();
                            }
                        }
                    });
                    if (item.highlighted) {
                        menuItemLinearLayout.findViewById(R.id.iv_highlight_dot).setVisibility(VISIBLE);
                    }
                    layout.addView(menuItemLinearLayout);
                }

                // Measuring with both specs 0, which is UNSPECIFIED, gives the natural width of
                // the widest item, and that width is used for the popup.
                layout.measure(0, 0);
                int popupWidth = layout.getMeasuredWidth();
                morePopup = new PopupWindow(layout, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                morePopup.setBackgroundDrawable(new BitmapDrawable());
                // The drop-down is shifted up by th_menu_top_margin so it overlaps the title bar;
                // API 19 and above use the overload that also takes a gravity.
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    //noinspection WrongConstant
                    morePopup.showAsDropDown(v, 0, -1 * getResources().getDimensionPixelOffset(R.dimen.th_menu_top_margin), 8388693);
                } else {
                    morePopup.showAsDropDown(v, 0, -1 * getResources().getDimensionPixelOffset(R.dimen.th_menu_top_margin));
                }

                //make the popup window focusable
                morePopup.setFocusable(true);
                // These flags are changed after the popup is shown, so update() below is needed to
                // apply them to the window already on screen.
                morePopup.setTouchable(true);
                morePopup.setOutsideTouchable(true);

                morePopup.update();
                morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Resets the click flag when the popup closes.
                        if (menuItemClicked) {
                            menuItemClicked = false;
                        }
                    }
                });
            }
        });
        // A long click on "more" shows its own label, like the other buttons.
        bindToastOnLongClick(imageView, getContext().getString(R.string.th_btn_more));
        // The "more" button gets a highlight dot when any overflow item is highlighted.
        boolean hasHighlight = false;
        for (int i = alwaysVisibleButtonCount, size = buttons.size(); i < size; i++) {
            if (buttons.get(i).highlighted) {
                hasHighlight = true;
                break;
            }
        }
        highlightDot.setVisibility(hasHighlight ? View.VISIBLE : View.GONE);
    }

    private void bindButton(View buttonView, final ButtonItem item, int buttonIndex, int iconColor) {
        ImageView imageView = (ImageView) buttonView.findViewById(R.id.ib_right_button);
        ImageView highlightDot = (ImageView) buttonView.findViewById(R.id.iv_highlight_dot);
        // IconInfo returns its Drawable when given one, otherwise it loads the resource id.
        Drawable drawable = item.icon.getIcon(getContext());
        imageView.setImageDrawable(drawable);
        // Animated icons are started so they play in the row.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        imageView.setColorFilter(iconColor);

        TextView word = (TextView) buttonView.findViewById(R.id.tv_right_button);
        word.setText(item.text.textValue != null ? item.text.textValue : getContext().getString(item.text.textResId));
        bindToastOnLongClick(imageView, word.getText());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Called without a null check, so each button shown in the row needs a non-null
                // listener.
                item.listener.onTitleButtonClick();

            }
        });
        highlightDot.setVisibility(item.highlighted ? View.VISIBLE : View.GONE);
    }

    private void bindToastOnLongClick(View v, final CharSequence text) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Places the Toast at the button's screen position: x shifted left by
                // th_menu_toast_offset_x and clamped at 0, y moved below the button by its height
                // plus th_menu_toast_offset_y. With a button at (700, 50), height 48 and offsets
                // of 20 and 8, the Toast sits at (680, 106). Returning true consumes the long
                // click.
                int[] screenPos = new int[2];
                v.getLocationOnScreen(screenPos);
                int x = screenPos[0];
                int y = screenPos[1];
                x = x - getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_x);
                if (x < 0) {
                    x = 0;
                }
                y += v.getHeight() + getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_y);
                Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
                toast.show();
                AndroidUtils.performLongClickFeedback(getContext());
                return true;
            }
        });
    }

    /**
     * Fades fadeView in from alpha 0 and hideView out over 200 ms, and hides hideView with GONE
     * when its fade ends. Clearing fadeView's listener matters because each view reuses one
     * animator: a GONE listener left from when that view was faded out would otherwise hide it at
     * the end of its fade-in.
     */
    static void crossFadeViews(final View fadeView, final View hideView) {
        fadeView.setAlpha(0f);
        fadeView.setVisibility(VISIBLE);
        fadeView.animate().alpha(1f).setDuration(200).setListener(null);
        hideView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                hideView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up the platform's navigation_bar_height_landscape dimension by name and returns its
     * pixel size, or 0 when the platform has no such resource.
     */
    private int getNavigationBarLandscapeWidth() {
        Resources resource = getResources();
        int resourceId = resource.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (resourceId > 0) {
            return resource.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * An icon given either as a resource id or as a Drawable; getIcon prefers the Drawable.
     */
    public static final class IconInfo {
        private int iconResId;
        private Drawable iconDrawable;

        public IconInfo(int iconResId) {
            this.iconResId = iconResId;
        }

        public IconInfo(Drawable iconDrawable) {
            this.iconDrawable = iconDrawable;
        }

        public final Drawable getIcon(Context context) {
            if (iconDrawable != null) {
                return iconDrawable;
            }
            // Each call loads the resource again through the given context.
            return ContextCompat.getDrawable(context, iconResId);
        }
    }

    /**
     * A label given either as a String or as a resource id; callers use textValue when it is
     * non-null and resolve textResId otherwise.
     */
    public static final class TextInfo {
        private int textResId;
        private String textValue;

        public TextInfo(int textResId) {
            this.textResId = textResId;
        }

        public TextInfo(String textValue) {
            this.textValue = textValue;
        }
    }

    /**
     * A right-hand button. getButtonItems drops it when enabled is false, and highlighted shows a
     * dot on the button or on "more". showPolicy is stored only; placement follows list order and
     * maxRightButtons.
     */
    public static final class ButtonItem {
        public TextInfo text;
        public IconInfo icon;

        public int showPolicy = ButtonShowPolicy.ALWAYS;
        public boolean highlighted;
        public boolean enabled = true;
        OnTitleButtonClickListener listener;

        public ButtonItem(IconInfo icon, TextInfo text, OnTitleButtonClickListener listener) {
            // The public constructor sets showPolicy to ALWAYS and highlighted to false; the
            // public fields can be changed afterwards and take effect on the next update.
            this(icon, text, ButtonShowPolicy.ALWAYS, listener);
        }

        private ButtonItem(IconInfo icon, TextInfo text, int showPolicy, OnTitleButtonClickListener listener) {
            this.text = text;
            this.icon = icon;
            this.showPolicy = showPolicy;
            this.highlighted = false;
            this.listener = listener;
        }
    }
}
