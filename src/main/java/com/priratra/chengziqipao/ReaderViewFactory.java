/*
 * Builds the reader screen's whole Android view tree when invoke is handed a Context, and returns
 * a DrawerLayout whose first child is the reading area and whose second is a right-side contents
 * drawer. The reading area stacks a PagerView, a loading label, a top action bar, a round listen
 * button and a bottom settings panel for brightness, font size, line spacing, theme colour and
 * page mode. The constructor only stores shared state holders, and invoke uses them both ways: it
 * reads colours, font size and shelf status from some, and writes each view it creates into
 * others. The click listeners receive those same holders, so they can reach views and values that
 * invoke creates later. Styling comes from PlaybackState helpers, which are given the background
 * colour held at build time.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.runtime.MutableState;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;
import androidx.core.view.GravityCompat;

import reader.PagerView;

/**
 * A Function1 used as a view factory: each call to invoke builds a fresh tree from the given
 * Context, and every field is captured once in the constructor.
 */
public final class ReaderViewFactory implements Function1 {
    /**
     * Several MutableState fields serve as output slots: invoke writes a view or value into them
     * so listeners and other code can reach it after the build.
     */
    public final BoxScope boxScope;
    public final MutableState drawerLayoutState;
    public final MutableState backgroundColorState;
    public final MutableState textColorState;
    public final MutableState fontSizeState;
    public final MutableState lineSpacingState;
    public final List chapterList;
    public final String bookId;
    public final String bookTitle;
    public final String bookAuthor;
    public final String bookCoverUrl;
    public final MutableState pageIndexState;
    public final MutableState chapterIndexState;
    public final MutableState progressState;
    public final MutableState bookmarkState;
    public final MutableState contentsPanelState;
    public final MutableState contentsVisibleState;
    public final MutableState pagerViewState;
    public final MutableState loadingViewState;
    /**
     * Passed unchanged to the back button built in invoke.
     */
    public final Function0 onBackClick;
    public final MutableState onShelfState;
    public final MutableState shelfButtonState;
    /**
     * Kept apart from the Context passed to invoke; the listen button, the theme swatches and the
     * two bind calls get this one, while most other views and listeners get the invoke argument.
     */
    public final Context context;
    /**
     * Stored as received and passed only to the listen button's listener.
     */
    public final CoroutineScope readerConfig;
    public final Map styleMap;
    public final MutableState contentsPanelBgState;
    public final MutableState brightnessState;
    public final MutableState fontControlsState;
    public final MutableState lineSpacingPanelState;
    public final MutableState themeState;
    public final MutableState pageModeState;

    /**
     * Stores each argument unchanged; a BoxScopeInstance is taken but kept in a field of the wider
     * BoxScope type.
     */
    public ReaderViewFactory(BoxScopeInstance boxScope, MutableState drawerLayoutState, MutableState backgroundColorState, MutableState textColorState, MutableState fontSizeState, MutableState lineSpacingState, List chapterList, String bookId, String bookTitle, String bookAuthor, String bookCoverUrl, MutableState pageIndexState, MutableState chapterIndexState, MutableState progressState, MutableState bookmarkState, MutableState contentsPanelState, MutableState contentsVisibleState, MutableState pagerViewState, MutableState loadingViewState, Function0 onBackClick, MutableState onShelfState, MutableState shelfButtonState, Context context, CoroutineScope readerConfig, Map styleMap, MutableState contentsPanelBgState, MutableState brightnessState, MutableState fontControlsState, MutableState lineSpacingPanelState, MutableState themeState, MutableState pageModeState) {
        this.boxScope = boxScope;
        this.drawerLayoutState = drawerLayoutState;
        this.backgroundColorState = backgroundColorState;
        this.textColorState = textColorState;
        this.fontSizeState = fontSizeState;
        this.lineSpacingState = lineSpacingState;
        this.chapterList = chapterList;
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        this.bookAuthor = bookAuthor;
        this.bookCoverUrl = bookCoverUrl;
        this.pageIndexState = pageIndexState;
        this.chapterIndexState = chapterIndexState;
        this.progressState = progressState;
        this.bookmarkState = bookmarkState;
        this.contentsPanelState = contentsPanelState;
        this.contentsVisibleState = contentsVisibleState;
        this.pagerViewState = pagerViewState;
        this.loadingViewState = loadingViewState;
        this.onBackClick = onBackClick;
        this.onShelfState = onShelfState;
        this.shelfButtonState = shelfButtonState;
        this.context = context;
        this.readerConfig = readerConfig;
        this.styleMap = styleMap;
        this.contentsPanelBgState = contentsPanelBgState;
        this.brightnessState = brightnessState;
        this.fontControlsState = fontControlsState;
        this.lineSpacingPanelState = lineSpacingPanelState;
        this.themeState = themeState;
        this.pageModeState = pageModeState;
    }

    @Override
    public final Object invoke(Object obj) {
        // The raw Object argument is cast, so any non-Context argument fails here with
        // ClassCastException.
        Context ctx = (Context) obj;
        // Calling getClass on a null reference throws NullPointerException, so this line rejects a
        // null Context before any view is built.
        ctx.getClass();
        // Scale factor passed to PlaybackState.dp and also multiplied directly into the corner
        // radii, which GradientDrawable takes in raw pixels.
        float density = ctx.getResources().getDisplayMetrics().density;
        DrawerLayout drawer = new DrawerLayout(ctx);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(-1, -1);
        drawer.setLayoutParams(layoutParams1);
        drawer.setFitsSystemWindows(false);
        // Published at once because the contents button's lambda reads this state when clicked to
        // find the drawer to open.
        this.drawerLayoutState.setValue(drawer);
        int identifier = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimension does not exist, so the fallback is
        // PlaybackState.dp applied to 24.
        int status_bar_height = identifier > 0 ? ctx.getResources().getDimensionPixelSize(identifier) : PlaybackState.dp(density, 24);
        int identifier2 = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Without a navigation bar dimension the bottom panel gets no extra margin for it.
        int nav_height = identifier2 > 0 ? ctx.getResources().getDimensionPixelSize(identifier2) : 0;
        FrameLayout container = new FrameLayout(ctx);
        DrawerLayout.LayoutParams layoutParams2 = new DrawerLayout.LayoutParams(-1, -1);
        container.setLayoutParams(layoutParams2);
        // The reading area's background comes from backgroundColorState through
        // PlaybackState.colorOf, while later views unbox the state's Number directly.
        container.setBackgroundColor(PlaybackState.colorOf(this.backgroundColorState));
        container.setFitsSystemWindows(false);
        container.setPadding(0, 0, 0, 0);
        PagerView pagerViewView = new PagerView(ctx);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-1, -1);
        pagerViewView.setLayoutParams(layoutParams3);
        pagerViewView.setClickable(true);
        pagerViewView.setFocusable(true);
        pagerViewView.setFocusableInTouchMode(true);
        pagerViewView.setFitsSystemWindows(false);
        // Binds the current text colour, background, font size and line spacing onto the pager
        // before its listeners are attached.
        PlaybackState.bindViews(this.textColorState, this.backgroundColorState, this.fontSizeState, this.lineSpacingState, pagerViewView);
        // Page changes are reported to a listener that holds the chapter list, book details and
        // the page, chapter, progress and bookmark states.
        pagerViewView.setOnPageChangeListener(new PageChangeListener(pagerViewView, this.chapterList, this.bookId, this.bookTitle, this.bookAuthor, this.bookCoverUrl, this.pageIndexState, this.chapterIndexState, this.progressState, this.bookmarkState));
        // Region taps go to a toggle that holds the top-bar and settings-panel slots; both are
        // still empty now and are filled later in this method.
        pagerViewView.setOnClickRegionListener(new VisibilityToggle(pagerViewView, this.contentsPanelState, this.contentsVisibleState, 0));
        container.addView(pagerViewView);
        // Stored so that listeners given pagerViewState, such as the font, spacing, theme and
        // page-mode controls, can reach the pager when clicked.
        this.pagerViewState.setValue(pagerViewView);
        TextView loadingView = new TextView(ctx);
        FrameLayout.LayoutParams layoutParams4 = new FrameLayout.LayoutParams(-2, -2);
        // Gravity 17 is CENTER, so the loading label sits in the middle of the pager area.
        layoutParams4.gravity = 17;
        loadingView.setLayoutParams(layoutParams4);
        loadingView.setText("加载中...");
        loadingView.setTextSize(14.0f);
        loadingView.setTextColor(-2144128205);
        container.addView(loadingView);
        this.loadingViewState.setValue(loadingView);
        LinearLayout topBar = new LinearLayout(ctx);
        // The bar's height is the value dp gives for 56 plus the status bar height, so its
        // background reaches under the status bar.
        FrameLayout.LayoutParams layoutParams5 = new FrameLayout.LayoutParams(-1, PlaybackState.dp(density, 56) + status_bar_height);
        layoutParams5.gravity = 48;
        topBar.setLayoutParams(layoutParams5);
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(((Number) this.backgroundColorState.getValue()).intValue());
        topBar.setBackground(gradientDrawable1);
        topBar.setGravity(16);
        topBar.setOrientation(0);
        // The top padding equals the status bar height, which moves the buttons below the status
        // bar while the bar's height still covers it.
        topBar.setPadding(0, status_bar_height, 0, 0);
        // Visibility 8 is GONE, so the bar starts hidden and takes no space.
        topBar.setVisibility(8);
        topBar.addView(PlaybackState.createActionButton(ctx, this.backgroundColorState, density, "返回", this.onBackClick));
        View spacer = new View(ctx);
        // A zero-width view with weight 1 takes all free width, pushing the shelf and contents
        // buttons to the bar's end.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1.0f));
        topBar.addView(spacer);
        MutableState mutableState = this.onShelfState;
        // The label is chosen once, from onShelfState as it is during the build; the button is
        // then kept in shelfButtonState so it can be reached later.
        TextView shelfButton = PlaybackState.createActionButton(ctx, this.backgroundColorState, density, ((Boolean) mutableState.getValue()).booleanValue() ? "已在书架" : "加入书架", new ShelfClickListener(this.bookId, this.bookTitle, this.bookAuthor, this.bookCoverUrl, ctx, this.onShelfState, 1));
        topBar.addView(shelfButton);
        this.shelfButtonState.setValue(shelfButton);
        // The lambda reads the drawer from state when clicked and opens the END side, which
        // matches the gravity given to the contents panel, so the two must change together.
        topBar.addView(PlaybackState.createActionButton(ctx, this.backgroundColorState, density, "目录", () -> { ((DrawerLayout) this.drawerLayoutState.getValue()).openDrawer(GravityCompat.END); return Unit.INSTANCE; }));
        container.addView(topBar);
        // The top bar goes into contentsPanelState, the slot VisibilityToggle and
        // ThemeClickListener were given.
        this.contentsPanelState.setValue(topBar);
        TextView listenButton = new TextView(ctx);
        FrameLayout.LayoutParams layoutParams6 = new FrameLayout.LayoutParams(PlaybackState.dp(density, 54), PlaybackState.dp(density, 54));
        // Gravity 8388629 is END combined with CENTER_VERTICAL, so the listen button floats
        // halfway down the trailing edge, inset by the end margin below.
        layoutParams6.gravity = 8388629;
        layoutParams6.setMarginEnd(PlaybackState.dp(density, 14));
        listenButton.setLayoutParams(layoutParams6);
        listenButton.setText("听");
        listenButton.setTextSize(18.0f);
        listenButton.setTextColor(-1);
        listenButton.setGravity(17);
        listenButton.setTypeface(Typeface.DEFAULT_BOLD);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        // Shape 1 is OVAL; with equal width and height the button is drawn as a circle.
        gradientDrawable2.setShape(1);
        gradientDrawable2.setColor(-869258715);
        listenButton.setBackground(gradientDrawable2);
        listenButton.setElevation(PlaybackState.dp(density, 6));
        // The listener gets the chapter list, book details, the CoroutineScope, the style map and
        // the pager and page-index states.
        listenButton.setOnClickListener(new BookOpenClickListener(this.chapterList, this.context, this.bookTitle, this.bookAuthor, this.bookId, this.bookCoverUrl, this.readerConfig, this.pagerViewState, this.styleMap, this.pageIndexState));
        container.addView(listenButton);
        FrameLayout controlsContainer = new FrameLayout(ctx);
        FrameLayout.LayoutParams layoutParams7 = new FrameLayout.LayoutParams(-1, -2);
        layoutParams7.gravity = 80;
        // The bottom margin adds nav_height, so the floating panel clears the navigation bar as
        // well as keeping its own gap.
        layoutParams7.setMargins(PlaybackState.dp(density, 12), 0, PlaybackState.dp(density, 12), PlaybackState.dp(density, 12) + nav_height);
        controlsContainer.setLayoutParams(layoutParams7);
        controlsContainer.setVisibility(8);
        // A clickable view takes the touch events that land on it, so taps on the panel's
        // background do not reach the pager below.
        controlsContainer.setClickable(true);
        controlsContainer.setFocusable(true);
        controlsContainer.setOnClickListener(new NoOpClickListener(0));
        GradientDrawable gradientDrawable3 = new GradientDrawable();
        gradientDrawable3.setColor(((Number) this.backgroundColorState.getValue()).intValue());
        // Corner radius in pixels, for example 18 × 2.0 = 36 px at density 2.0.
        gradientDrawable3.setCornerRadius(18.0f * density);
        controlsContainer.setBackground(gradientDrawable3);
        controlsContainer.setPadding(PlaybackState.dp(density, 16), PlaybackState.dp(density, 16), PlaybackState.dp(density, 16), PlaybackState.dp(density, 12));
        LinearLayout panel = new LinearLayout(ctx);
        // Orientation 1 is vertical: the panel stacks the brightness row, the font and spacing
        // row, the theme row and the page-mode row, with spacer views between them.
        panel.setOrientation(1);
        LinearLayout additionalControlsRow = new LinearLayout(ctx);
        additionalControlsRow.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 44)));
        additionalControlsRow.setOrientation(0);
        FrameLayout f = new FrameLayout(ctx);
        f.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0f));
        GradientDrawable gradientDrawable4 = new GradientDrawable();
        gradientDrawable4.setColor(PlaybackState.tintOf(((Number) this.backgroundColorState.getValue()).intValue()));
        gradientDrawable4.setCornerRadius(8.0f * density);
        f.setBackground(gradientDrawable4);
        f.setPadding(PlaybackState.dp(density, 16), 0, PlaybackState.dp(density, 16), 0);
        // The brightness row's frame is stored in contentsPanelBgState and handed to
        // ThemeClickListener.
        this.contentsPanelBgState.setValue(f);
        SeekBar seekBar = new SeekBar(ctx);
        FrameLayout.LayoutParams layoutParams8 = new FrameLayout.LayoutParams(-1, -2);
        layoutParams8.gravity = 16;
        // The end margin leaves room for the icon placed at the frame's end below, which is
        // narrower than the margin.
        layoutParams8.setMarginEnd(PlaybackState.dp(density, 28));
        seekBar.setLayoutParams(layoutParams8);
        // 255 is the top of the range used by the system screen_brightness setting, so the setting
        // maps straight onto the bar.
        seekBar.setMax(255);
        try {
            // Settings.System.getInt throws when the setting is absent; the catch then starts the
            // bar at 127, roughly half of the 0 to 255 range.
            seekBar.setProgress(Settings.System.getInt(ctx.getContentResolver(), "screen_brightness"));
        } catch (Exception e) {
            seekBar.setProgress(127);
        }
        // The state is seeded before the listener is attached, so it holds the starting brightness
        // even if the bar is never moved.
        this.brightnessState.setValue(Integer.valueOf(seekBar.getProgress()));
        seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(1, this.brightnessState));
        f.addView(seekBar);
        ImageView imageView = new ImageView(ctx);
        FrameLayout.LayoutParams layoutParams9 = new FrameLayout.LayoutParams(PlaybackState.dp(density, 20), PlaybackState.dp(density, 20));
        layoutParams9.gravity = 8388629;
        imageView.setLayoutParams(layoutParams9);
        imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        // The icon is tinted with the same contrast colour the text labels use, taken from the
        // build-time background.
        imageView.setColorFilter(PlaybackState.contrastTextColor(((Number) this.backgroundColorState.getValue()).intValue()));
        f.addView(imageView);
        additionalControlsRow.addView(f);
        panel.addView(additionalControlsRow);
        View topPadSpacer = new View(ctx);
        topPadSpacer.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 16)));
        panel.addView(topPadSpacer);
        LinearLayout controlsRow = new LinearLayout(ctx);
        controlsRow.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 44)));
        controlsRow.setOrientation(0);
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0f));
        GradientDrawable gradientDrawable5 = new GradientDrawable();
        gradientDrawable5.setColor(PlaybackState.tintOf(((Number) this.backgroundColorState.getValue()).intValue()));
        gradientDrawable5.setCornerRadius(8.0f * density);
        linearLayout.setBackground(gradientDrawable5);
        linearLayout.setGravity(16);
        linearLayout.setOrientation(0);
        linearLayout.setPadding(PlaybackState.dp(density, 12), 0, PlaybackState.dp(density, 12), 0);
        // This row is read back from fontControlsState when the controls row is put together, so
        // this write must come first.
        this.fontControlsState.setValue(linearLayout);
        // Computed once and shared by every label and button in the font and spacing rows.
        int contrastTextColor = PlaybackState.contrastTextColor(((Number) this.backgroundColorState.getValue()).intValue());
        TextView fontSizeDisplay = new TextView(ctx);
        fontSizeDisplay.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        // The font size is truncated for display: a held value of 18.5 shows as "18".
        fontSizeDisplay.setText(String.valueOf((int) ((Number) this.fontSizeState.getValue()).floatValue()));
        fontSizeDisplay.setTextSize(16.0f);
        fontSizeDisplay.setTextColor(contrastTextColor);
        fontSizeDisplay.setGravity(17);
        TextView minusButton = new TextView(ctx);
        minusButton.setLayoutParams(new LinearLayout.LayoutParams(PlaybackState.dp(density, 36), -1));
        minusButton.setText("A-");
        minusButton.setTextSize(16.0f);
        minusButton.setTextColor(contrastTextColor);
        minusButton.setGravity(17);
        // The minus and plus listeners share the display label and the same states and differ only
        // in their last argument, 0 here and 1 below.
        minusButton.setOnClickListener(new FontSizeClickListener(fontSizeDisplay, ctx, this.fontSizeState, this.pagerViewState, this.backgroundColorState, this.textColorState, 0));
        TextView plusButton = new TextView(ctx);
        plusButton.setLayoutParams(new LinearLayout.LayoutParams(PlaybackState.dp(density, 36), -1));
        plusButton.setText("A+");
        plusButton.setTextSize(16.0f);
        plusButton.setTextColor(contrastTextColor);
        plusButton.setGravity(17);
        plusButton.setOnClickListener(new FontSizeClickListener(fontSizeDisplay, ctx, this.fontSizeState, this.pagerViewState, this.backgroundColorState, this.textColorState, 1));
        linearLayout.addView(minusButton);
        linearLayout.addView(fontSizeDisplay);
        linearLayout.addView(plusButton);
        LinearLayout lineSpacingRow = new LinearLayout(ctx);
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(0, -1, 1.0f);
        layoutParams10.setMarginStart(PlaybackState.dp(density, 14));
        lineSpacingRow.setLayoutParams(layoutParams10);
        GradientDrawable gradientDrawable6 = new GradientDrawable();
        gradientDrawable6.setColor(PlaybackState.tintOf(((Number) this.backgroundColorState.getValue()).intValue()));
        gradientDrawable6.setCornerRadius(8.0f * density);
        lineSpacingRow.setBackground(gradientDrawable6);
        lineSpacingRow.setGravity(16);
        lineSpacingRow.setOrientation(0);
        lineSpacingRow.setPadding(PlaybackState.dp(density, 16), 0, PlaybackState.dp(density, 16), 0);
        // As with the font row, this must be written before the controls row reads it back.
        this.lineSpacingPanelState.setValue(lineSpacingRow);
        TextView lineSpacingLabel = new TextView(ctx);
        lineSpacingLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        lineSpacingLabel.setText("行距");
        lineSpacingLabel.setTextSize(16.0f);
        lineSpacingLabel.setTextColor(contrastTextColor);
        TextView increaseLineSpacingButton = new TextView(ctx);
        increaseLineSpacingButton.setLayoutParams(new LinearLayout.LayoutParams(PlaybackState.dp(density, 32), -1));
        increaseLineSpacingButton.setText("+");
        increaseLineSpacingButton.setTextSize(20.0f);
        increaseLineSpacingButton.setTextColor(contrastTextColor);
        increaseLineSpacingButton.setGravity(17);
        // The two spacing buttons use one listener class with final arguments 0 and 3.
        increaseLineSpacingButton.setOnClickListener(new LineSpacingClickListener(this.lineSpacingState, this.pagerViewState, 0));
        TextView decreaseLineSpacingButton = new TextView(ctx);
        decreaseLineSpacingButton.setLayoutParams(new LinearLayout.LayoutParams(PlaybackState.dp(density, 32), -1));
        decreaseLineSpacingButton.setText("-");
        decreaseLineSpacingButton.setTextSize(20.0f);
        decreaseLineSpacingButton.setTextColor(contrastTextColor);
        decreaseLineSpacingButton.setGravity(17);
        decreaseLineSpacingButton.setOnClickListener(new LineSpacingClickListener(this.lineSpacingState, this.pagerViewState, 3));
        lineSpacingRow.addView(lineSpacingLabel);
        lineSpacingRow.addView(increaseLineSpacingButton);
        lineSpacingRow.addView(decreaseLineSpacingButton);
        // Both rows are added from their state slots rather than the local variables; they are the
        // same objects written just above, so each needs its setValue first.
        controlsRow.addView((LinearLayout) this.fontControlsState.getValue());
        controlsRow.addView((LinearLayout) this.lineSpacingPanelState.getValue());
        panel.addView(controlsRow);
        View topMarginSpacer = new View(ctx);
        topMarginSpacer.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 24)));
        panel.addView(topMarginSpacer);
        LinearLayout themeRow = new LinearLayout(ctx);
        themeRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        themeRow.setOrientation(0);
        themeRow.setGravity(17);
        this.themeState.setValue(themeRow);
        // Each of the five colour ints becomes one round swatch in the theme row.
        Iterable themeColors = CollectionsKt.listOf(new Integer[]{-921103, -527896, -2831440, -3820655, -10072246});
        for (Object element : themeColors) {
            int themeColor = ((Number) element).intValue();
            int size = PlaybackState.dp(density, 34);
            FrameLayout themeButton = new FrameLayout(ctx);
            LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(size, size);
            layoutParams11.setMarginEnd(PlaybackState.dp(density, 14));
            themeButton.setLayoutParams(layoutParams11);
            // The tag carries the swatch's colour int, the same value its listener receives.
            themeButton.setTag(Integer.valueOf(themeColor));
            // Each swatch's listener gets its colour plus every styled view slot, so a theme
            // change can restyle the pager, bars and panels.
            themeButton.setOnClickListener(new ThemeClickListener(themeColor, this.context, this.backgroundColorState, this.fontSizeState, this.textColorState, this.pagerViewState, this.contentsPanelState, this.contentsVisibleState, this.fontControlsState, this.lineSpacingPanelState, this.contentsPanelBgState, this.themeState, this.pageModeState, 1));
            GradientDrawable gradientDrawable7 = new GradientDrawable();
            gradientDrawable7.setShape(1);
            gradientDrawable7.setColor(themeColor);
            View circle = new View(ctx);
            circle.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            circle.setBackground(gradientDrawable7);
            TextView checkMark = new TextView(ctx);
            FrameLayout.LayoutParams layoutParams12 = new FrameLayout.LayoutParams(-2, -2);
            layoutParams12.gravity = 17;
            checkMark.setLayoutParams(layoutParams12);
            checkMark.setText("✓");
            checkMark.setTextSize(14.0f);
            // The last colour in the list gets a different check-mark colour from the other four.
            checkMark.setTextColor(themeColor == -10072246 ? -1 : -16777216);
            // Visibility 4 is INVISIBLE, so every check mark is hidden but still takes its space;
            // bindThemeRow runs after the loop.
            checkMark.setVisibility(4);
            checkMark.setGravity(17);
            themeButton.addView(circle);
            themeButton.addView(checkMark);
            themeRow.addView(themeButton);
        }
        panel.addView(themeRow);
        // Called only after all swatches are in the row, with the background colour held at build
        // time.
        PlaybackState.bindThemeRow(this.themeState, this.context, ((Number) this.backgroundColorState.getValue()).intValue());
        View modeSpacerView = new View(ctx);
        modeSpacerView.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 24)));
        panel.addView(modeSpacerView);
        LinearLayout pageModeContainer = new LinearLayout(ctx);
        LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams13.bottomMargin = PlaybackState.dp(density, 4);
        pageModeContainer.setLayoutParams(layoutParams13);
        pageModeContainer.setOrientation(0);
        pageModeContainer.setGravity(17);
        this.pageModeState.setValue(pageModeContainer);
        // Each pair holds a label and a page-mode code. The code becomes the button tag
        // and the listener's argument.
        Iterable pageModes = CollectionsKt.listOf(new Pair[]{new Pair("平移", 4), new Pair("覆盖", 3), new Pair("仿真", 2), new Pair("滚动", 5), new Pair("曲面", 7)});
        // Worked out once from the build-time background and shared by all five mode buttons.
        int pageModeButtonBackgroundColor = PlaybackState.chipColor(((Number) this.backgroundColorState.getValue()).intValue());
        for (Object element : pageModes) {
            Pair modeItem = (Pair) element;
            int modeValue = ((Number) modeItem.getSecond()).intValue();
            TextView modeButton = new TextView(ctx);
            LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(PlaybackState.dp(density, 50), PlaybackState.dp(density, 34));
            layoutParams14.setMarginEnd(PlaybackState.dp(density, 10));
            modeButton.setLayoutParams(layoutParams14);
            modeButton.setPadding(PlaybackState.dp(density, 2), 0, PlaybackState.dp(density, 2), 0);
            modeButton.setGravity(17);
            modeButton.setText((String) modeItem.getFirst());
            modeButton.setTextSize(12.0f);
            modeButton.setTextColor(-9542054);
            // The mode code from the pair is kept as the tag, for example 4 for the first button.
            modeButton.setTag(Integer.valueOf(modeValue));
            GradientDrawable gradientDrawable8 = new GradientDrawable();
            gradientDrawable8.setColor(pageModeButtonBackgroundColor);
            // The corner radius of 17 × density is half the button height of dp 34 when dp scales
            // by density, giving fully rounded ends.
            gradientDrawable8.setCornerRadius(17.0f * density);
            modeButton.setBackground(gradientDrawable8);
            modeButton.setOnClickListener(new PageEffectClickListener(modeValue, ctx, this.textColorState, this.fontSizeState, this.backgroundColorState, this.pagerViewState, this.context, this.pageModeState, 1));
            pageModeContainer.addView(modeButton);
        }
        panel.addView(pageModeContainer);
        // Runs after every mode button is added, with the text colour held at build time.
        PlaybackState.bindPageModeRow(this.context, this.pageModeState, this.backgroundColorState, ((Number) this.textColorState.getValue()).intValue());
        controlsContainer.addView(panel);
        container.addView(controlsContainer);
        // The settings panel fills contentsVisibleState, the second slot handed to
        // VisibilityToggle.
        this.contentsVisibleState.setValue(controlsContainer);
        // DrawerLayout treats its first child as the main content, so the reading area must be
        // added before the drawer panel.
        drawer.addView(container);
        LinearLayout directoryPanel = new LinearLayout(ctx);
        DrawerLayout.LayoutParams layoutParams15 = new DrawerLayout.LayoutParams(PlaybackState.dp(density, 300), -1);
        // Gravity 8388613 is END, which makes this child the drawer that the contents button
        // opens.
        layoutParams15.gravity = 8388613;
        directoryPanel.setLayoutParams(layoutParams15);
        directoryPanel.setOrientation(1);
        int backgroundColor = ((Number) this.backgroundColorState.getValue()).intValue();
        // Only the red, green and blue channels are taken; the alpha byte is dropped and Color.rgb
        // returns an opaque colour.
        int red = (backgroundColor >> 16) & 255;
        int green = (backgroundColor >> 8) & 255;
        int blue = backgroundColor & 255;
        // Darken light backgrounds and lighten dark ones, judged by perceived luminance
        directoryPanel.setBackgroundColor(blue * 0.114d + (green * 0.587d + red * 0.299d) > 140.0d ? Color.rgb((int) (red * 0.82f), (int) (green * 0.82f), (int) (blue * 0.82f)) : Color.rgb(Math.min(255, (int) (red * 1.25f)), Math.min(255, (int) (green * 1.25f)), Math.min(255, (int) (blue * 1.25f))));
        TextView directoryTitle = new TextView(ctx);
        directoryTitle.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 56)));
        directoryTitle.setText("目录");
        directoryTitle.setTextSize(20.0f);
        directoryTitle.setTextColor(PlaybackState.contrastTextColor(((Number) this.backgroundColorState.getValue()).intValue()));
        directoryTitle.setGravity(16);
        directoryTitle.setPadding(PlaybackState.dp(density, 20), 0, 0, 0);
        directoryTitle.setBackgroundColor(PlaybackState.tintOf(((Number) this.backgroundColorState.getValue()).intValue()));
        // Style 1 is BOLD, applied on top of the bold default typeface.
        directoryTitle.setTypeface(Typeface.DEFAULT_BOLD, 1);
        directoryPanel.addView(directoryTitle);
        ListView listView = new ListView(ctx);
        listView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        listView.setDivider(new ColorDrawable(-2042431));
        // setDividerHeight takes pixels, so dividers stay one pixel thick at any density.
        listView.setDividerHeight(1);
        directoryPanel.addView(listView);
        // The drawer panel is added last; the list has no adapter set here.
        drawer.addView(directoryPanel);
        return drawer;
    }
}
