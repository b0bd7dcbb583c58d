/*
 * Builds the reader screen's Android view tree when invoked with a Context: a DrawerLayout whose
 * content frame stacks a page view, a loading label, a top action bar and a bottom settings menu,
 * plus an end-side drawer holding a list. The constructor only captures Compose MutableState
 * holders, callbacks and book data. invoke creates each view, styles it from the current theme
 * color, font size and page style, and writes the views into those holders. The listeners built
 * along the way receive the holders rather than the views, so the views and listeners share state
 * through them. The top bar and menu start hidden, and the DrawerLayout is the call's result.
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
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.compose.foundation.layout.BoxScope;
import androidx.compose.runtime.MutableState;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import reader.PagerView;

/**
 * Acts as a one-argument function from Context to the built view; everything invoke reads comes
 * from the fields set in the constructor.
 */
public final class ReaderDrawerViewFactory implements Function1 {
   /**
    * Each MutableState field is either an input setting or an output slot: invoke reads theme
    * color, page style, font size and the TTS state from some, and writes the created views into
    * the drawer, pager, loading, top-bar, menu and panel holders.
    */
   public final MutableState bookmarkButtonState;
   public final Function1 onBookmarkClick;
   public final MutableState colorPanelState;
   public final MutableState fontPanelState;
   public final BoxScope boxScope;
   public final boolean isCollected;
   public final MutableState drawerLayoutState;
   public final MutableState themeColorState;
   public final MutableState pageStyleState;
   public final MutableState fontSizeState;
   public final MutableState lineSpacingState;
   public final List chapterList;
   public final int bookId;
   public final MutableState pageModeState;
   public final MutableState animationState;
   public final MutableState tapZoneState;
   public final MutableState scrollState;
   public final MutableState topBarState;
   public final MutableState menuPanelState;
   public final MutableState pagerViewState;
   public final MutableState loadingViewState;
   public final Function0 onBackClick;
   public final Function2 onListenClick;
   public final MutableState ttsPlayingState;
   public final MutableState brightnessPanelState;
   public final MutableState brightnessLevelState;
   public final MutableState fontSizePanelState;
   public final MutableState lineSpacingPanelState;
   /**
    * Kept apart from the Context passed to invoke: the theme swatch listeners and both row-binding
    * calls use appContext, while every view is constructed with the invoke argument.
    */
   public final Context appContext;
   public ReaderDrawerViewFactory(BoxScope boxScope, boolean isCollected, MutableState drawerLayout, MutableState themeColor, MutableState pageStyle, MutableState fontSize, MutableState lineSpacing, List chapterList, int bookId, MutableState pageMode, MutableState animation, MutableState tapZone, MutableState scroll, MutableState topBar, MutableState menuPanel, MutableState pagerView, MutableState loadingView, Function0 onBackClick, Function2 onListenClick, MutableState ttsPlaying, Function1 onBookmarkClick, MutableState bookmarkButton, MutableState brightnessPanel, MutableState brightnessLevel, MutableState fontSizePanel, MutableState lineSpacingPanel, MutableState colorPanel, Context context, MutableState fontPanel) {
      this.boxScope = boxScope;
      this.isCollected = isCollected;
      this.drawerLayoutState = drawerLayout;
      this.themeColorState = themeColor;
      this.pageStyleState = pageStyle;
      this.fontSizeState = fontSize;
      this.lineSpacingState = lineSpacing;
      this.chapterList = chapterList;
      this.bookId = bookId;
      this.pageModeState = pageMode;
      this.animationState = animation;
      this.tapZoneState = tapZone;
      this.scrollState = scroll;
      this.topBarState = topBar;
      this.menuPanelState = menuPanel;
      this.pagerViewState = pagerView;
      this.loadingViewState = loadingView;
      this.onBackClick = onBackClick;
      this.onListenClick = onListenClick;
      this.ttsPlayingState = ttsPlaying;
      this.onBookmarkClick = onBookmarkClick;
      this.bookmarkButtonState = bookmarkButton;
      this.brightnessPanelState = brightnessPanel;
      this.brightnessLevelState = brightnessLevel;
      this.fontSizePanelState = fontSizePanel;
      this.lineSpacingPanelState = lineSpacingPanel;
      this.colorPanelState = colorPanel;
      this.appContext = context;
      this.fontPanelState = fontPanel;
   }

   @Override
   public final Object invoke(Object o) {
      // The cast requires a Context argument, and any other type throws ClassCastException;
      // density feeds every PlaybackState.dp call and the corner radii below.
      Context context = (Context)o;
      float density = context.getResources().getDisplayMetrics().density;
      DrawerLayout drawerLayout = new DrawerLayout(context);
      drawerLayout.setLayoutParams(new LayoutParams(-1, -1));
      drawerLayout.setFitsSystemWindows(false);
      // Published before any child exists, so the contents button's lambda, which reads this
      // holder only when clicked, finds the layout.
      this.drawerLayoutState.setValue(drawerLayout);
      // getIdentifier returns 0 when the platform has no such dimension; the status bar then falls
      // back to PlaybackState.dp(density, 24), while the navigation bar falls back to 0, adding no
      // extra bottom margin.
      int statusBarResId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
      int statusBarHeight = statusBarResId > 0 ? context.getResources().getDimensionPixelSize(statusBarResId) : PlaybackState.dp(density, 24);
      int navBarResId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
      int navBarHeight = navBarResId > 0 ? context.getResources().getDimensionPixelSize(navBarResId) : 0;
      // FrameLayout draws children in insertion order, so the pager view sits at the bottom and
      // the loading label, top bar and menu panel are layered above it.
      FrameLayout root = new FrameLayout(context);
      root.setLayoutParams(new DrawerLayout.LayoutParams(-1, -1));
      root.setBackgroundColor(PlaybackState.colorOf(this.themeColorState));
      // With fitsSystemWindows off nothing is inset by the system; the top bar and menu panel add
      // the status and navigation bar heights themselves.
      root.setFitsSystemWindows(false);
      root.setPadding(0, 0, 0, 0);
      PagerView pagerView = new PagerView(context);
      pagerView.setLayoutParams(new LayoutParams(-1, -1));
      // Clickable and focusable in touch mode so the pager view takes taps and focus itself.
      pagerView.setClickable(true);
      pagerView.setFocusable(true);
      pagerView.setFocusableInTouchMode(true);
      pagerView.setFitsSystemWindows(false);
      // Initial styling from the current page style, theme, font size and line spacing happens
      // before the listeners are attached and before the pager is published.
      PlaybackState.bindViews(this.pageStyleState, this.themeColorState, this.fontSizeState, this.lineSpacingState, pagerView);
      pagerView.setOnPageChangeListener(new PageChangeListener(pagerView, this.chapterList, this.bookId, this.pageModeState, this.animationState, this.tapZoneState, this.scrollState));
      // topBarState and menuPanelState are still empty at this point; the top bar and menu panel
      // are created and stored further down, so the toggle receives only their holders.
      pagerView.setOnClickRegionListener(new VisibilityToggle(pagerView, this.topBarState, this.menuPanelState, 1));
      root.addView(pagerView);
      // The listen action and the font-size, line-spacing, theme and page-effect listeners all
      // receive pagerViewState, and they are all created after this assignment.
      this.pagerViewState.setValue(pagerView);
      TextView loadingText = new TextView(context);
      LayoutParams loadParams = new LayoutParams(-2, -2);
      // Gravity 17 is CENTER, placing the label in the middle of the frame over the pager.
      loadParams.gravity = 17;
      loadingText.setLayoutParams(loadParams);
      loadingText.setText("加载中...");
      loadingText.setTextSize(14.0F);
      loadingText.setTextColor(-2144128205);
      root.addView(loadingText);
      // Published in loadingViewState; nothing in this method hides the label.
      this.loadingViewState.setValue(loadingText);
      LinearLayout topBar = new LinearLayout(context);
      // Height is PlaybackState.dp(density, 56) plus the status bar, and the matching top padding
      // keeps the buttons in the lower band; with a 63 px status bar the bar gets 63 px extra
      // height and 63 px top padding. Gravity 48 pins it to the TOP.
      LayoutParams topBarParams = new LayoutParams(-1, PlaybackState.dp(density, 56) + statusBarHeight);
      topBarParams.gravity = 48;
      topBar.setLayoutParams(topBarParams);
      GradientDrawable background = new GradientDrawable();
      background.setColor(((Number)this.themeColorState.getValue()).intValue());
      topBar.setBackground(background);
      // Gravity 16 is CENTER_VERTICAL and orientation 0 is horizontal, so the buttons form one
      // vertically centered row.
      topBar.setGravity(16);
      topBar.setOrientation(0);
      topBar.setPadding(0, statusBarHeight, 0, 0);
      // Visibility 8 is GONE; the bar takes no space and this method never shows it.
      topBar.setVisibility(8);
      topBar.addView(PlaybackState.createActionButton(context, this.themeColorState, density, "返回", this.onBackClick));
      View spacer = new View(context);
      // Zero width with weight 1 absorbs all spare width, pushing the back button to the start and
      // the other three buttons to the end.
      spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1.0F));
      topBar.addView(spacer);
      // The listen action gets the chapter list, the box scope, the callback, the TTS state and
      // the pager holder.
      topBar.addView(PlaybackState.createActionButton(context, this.themeColorState, density, "听书", new ChapterSelectAction(this.chapterList, this.boxScope, this.onListenClick, this.ttsPlayingState, this.pagerViewState)));
      // The label reflects isCollected only at build time; clicking passes the current value of
      // ttsPlayingState to onBookmarkClick, and the button itself is kept in bookmarkButtonState.
      TextView bookmarkButton = PlaybackState.createActionButton(context, this.themeColorState, density, this.isCollected ? "已收藏" : "加书架", () -> this.onBookmarkClick.invoke(this.ttsPlayingState.getValue()));
      topBar.addView(bookmarkButton);
      this.bookmarkButtonState.setValue(bookmarkButton);
      // GravityCompat.END must match the END gravity of drawerContent below, because openDrawer
      // throws when no drawer child has that gravity.
      topBar.addView(PlaybackState.createActionButton(context, this.themeColorState, density, "目录", () -> { ((DrawerLayout) this.drawerLayoutState.getValue()).openDrawer(GravityCompat.END); return Unit.INSTANCE; }));
      root.addView(topBar);
      this.topBarState.setValue(topBar);
      FrameLayout menuPanel = new FrameLayout(context);
      LayoutParams menuPanelParams = new LayoutParams(-1, -2);
      // Gravity 80 is BOTTOM; the bottom margin adds navBarHeight to the 12-unit gap so the panel
      // clears the navigation bar.
      menuPanelParams.gravity = 80;
      menuPanelParams.setMargins(PlaybackState.dp(density, 12), 0, PlaybackState.dp(density, 12), PlaybackState.dp(density, 12) + navBarHeight);
      menuPanel.setLayoutParams(menuPanelParams);
      menuPanel.setVisibility(8);
      // Being clickable with a listener set, the panel consumes taps on itself and its padding
      // instead of letting them reach the pager view underneath.
      menuPanel.setClickable(true);
      menuPanel.setFocusable(true);
      menuPanel.setOnClickListener(new NoOpClickListener(0));
      // A new GradientDrawable is made for each surface rather than sharing one, since setColor
      // and setCornerRadius change a drawable in place and the surfaces differ in color and
      // radius.
      background = new GradientDrawable();
      background.setColor(((Number)this.themeColorState.getValue()).intValue());
      background.setCornerRadius(18.0F * density);
      menuPanel.setBackground(background);
      menuPanel.setPadding(PlaybackState.dp(density, 16), PlaybackState.dp(density, 16), PlaybackState.dp(density, 16), PlaybackState.dp(density, 12));
      LinearLayout menuRow = new LinearLayout(context);
      // Orientation 1 is vertical: brightness row, font-size and line-spacing row, theme swatches
      // and page modes, separated by fixed-height spacers.
      menuRow.setOrientation(1);
      LinearLayout brightnessRow = new LinearLayout(context);
      brightnessRow.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 44)));
      brightnessRow.setOrientation(0);
      FrameLayout brightnessPanel = new FrameLayout(context);
      brightnessPanel.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 1.0F));
      background = new GradientDrawable();
      background.setColor(PlaybackState.tintOf(((Number)this.themeColorState.getValue()).intValue()));
      background.setCornerRadius(8.0F * density);
      brightnessPanel.setBackground(background);
      brightnessPanel.setPadding(PlaybackState.dp(density, 16), 0, PlaybackState.dp(density, 16), 0);
      this.brightnessPanelState.setValue(brightnessPanel);
      SeekBar brightnessBar = new SeekBar(context);
      LayoutParams brightnessParams = new LayoutParams(-1, -2);
      brightnessParams.gravity = 16;
      brightnessParams.setMarginEnd(PlaybackState.dp(density, 28));
      brightnessBar.setLayoutParams(brightnessParams);
      // The range 0..255 matches the system screen_brightness setting, and 127 is the midpoint
      // used when that setting cannot be read.
      brightnessBar.setMax(255);
      int brightness = 127;

      try {
         // Without a default argument, Settings.System.getInt throws SettingNotFoundException when
         // the value is absent, and the catch absorbs it.
         brightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness");
      } catch (Exception ignored) {
         // keep the mid-range default when the system brightness can't be read
      }

      brightnessBar.setProgress(brightness);
      // Reads back from the bar instead of using brightness directly, so the stored level is the
      // value after SeekBar has clamped it into 0..255.
      this.brightnessLevelState.setValue(brightnessBar.getProgress());
      brightnessBar.setOnSeekBarChangeListener(new BrightnessSeekListener(0, this.brightnessLevelState));
      brightnessPanel.addView(brightnessBar);
      ImageView brightnessIcon = new ImageView(context);
      LayoutParams brightnessIconParams = new LayoutParams(PlaybackState.dp(density, 20), PlaybackState.dp(density, 20));
      // 8388629 is END | CENTER_VERTICAL; the seek bar's 28-unit end margin leaves room for this
      // 20-unit icon so the two do not overlap.
      brightnessIconParams.gravity = 8388629;
      brightnessIcon.setLayoutParams(brightnessIconParams);
      brightnessIcon.setImageResource(android.R.drawable.ic_menu_gallery);
      brightnessIcon.setColorFilter(PlaybackState.contrastTextColor(((Number)this.themeColorState.getValue()).intValue()));
      brightnessPanel.addView(brightnessIcon);
      brightnessRow.addView(brightnessPanel);
      menuRow.addView(brightnessRow);
      spacer = new View(context);
      spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 16)));
      menuRow.addView(spacer);
      LinearLayout sizeOptionsRow = new LinearLayout(context);
      sizeOptionsRow.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 44)));
      sizeOptionsRow.setOrientation(0);
      LinearLayout fontSizePanel = new LinearLayout(context);
      fontSizePanel.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0F));
      background = new GradientDrawable();
      background.setColor(PlaybackState.tintOf(((Number)this.themeColorState.getValue()).intValue()));
      background.setCornerRadius(8.0F * density);
      fontSizePanel.setBackground(background);
      fontSizePanel.setGravity(16);
      fontSizePanel.setOrientation(0);
      fontSizePanel.setPadding(PlaybackState.dp(density, 12), 0, PlaybackState.dp(density, 12), 0);
      // Stored in its holder before being filled; sizeOptionsRow later reads this holder back,
      // which yields the same instance.
      this.fontSizePanelState.setValue(fontSizePanel);
      int contrastColor = PlaybackState.contrastTextColor(((Number)this.themeColorState.getValue()).intValue());
      TextView sizeValueText = new TextView(context);
      sizeValueText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
      // The size is shown truncated to a whole number: a stored 17.8 displays as "17".
      sizeValueText.setText(String.valueOf((int)((Number)this.fontSizeState.getValue()).floatValue()));
      sizeValueText.setTextSize(16.0F);
      sizeValueText.setTextColor(contrastColor);
      sizeValueText.setGravity(17);
      TextView decreaseBtn = new TextView(context);
      decreaseBtn.setLayoutParams(new LinearLayout.LayoutParams(PlaybackState.dp(density, 36), -1));
      decreaseBtn.setText("A-");
      decreaseBtn.setTextSize(16.0F);
      decreaseBtn.setTextColor(contrastColor);
      decreaseBtn.setGravity(17);
      // Both font buttons receive the same value label and holders and differ only in the final
      // argument, 2 for A- and 3 for A+.
      decreaseBtn.setOnClickListener(new FontSizeClickListener(sizeValueText, context, this.fontSizeState, this.pagerViewState, this.themeColorState, this.pageStyleState, 2));
      TextView increaseBtn = new TextView(context);
      increaseBtn.setLayoutParams(new LinearLayout.LayoutParams(PlaybackState.dp(density, 36), -1));
      increaseBtn.setText("A+");
      increaseBtn.setTextSize(16.0F);
      increaseBtn.setTextColor(contrastColor);
      increaseBtn.setGravity(17);
      increaseBtn.setOnClickListener(new FontSizeClickListener(sizeValueText, context, this.fontSizeState, this.pagerViewState, this.themeColorState, this.pageStyleState, 3));
      // Added as decrease, value, increase, so the weighted value label fills the space between
      // the two fixed-width buttons.
      fontSizePanel.addView(decreaseBtn);
      fontSizePanel.addView(sizeValueText);
      fontSizePanel.addView(increaseBtn);
      LinearLayout lineSpacingPanel = new LinearLayout(context);
      LinearLayout.LayoutParams lineSpacingParams = new LinearLayout.LayoutParams(0, -1, 1.0F);
      lineSpacingParams.setMarginStart(PlaybackState.dp(density, 14));
      lineSpacingPanel.setLayoutParams(lineSpacingParams);
      background = new GradientDrawable();
      background.setColor(PlaybackState.tintOf(((Number)this.themeColorState.getValue()).intValue()));
      background.setCornerRadius(8.0F * density);
      lineSpacingPanel.setBackground(background);
      lineSpacingPanel.setGravity(16);
      lineSpacingPanel.setOrientation(0);
      lineSpacingPanel.setPadding(PlaybackState.dp(density, 16), 0, PlaybackState.dp(density, 16), 0);
      this.lineSpacingPanelState.setValue(lineSpacingPanel);
      TextView lineSpacingLabel = new TextView(context);
      lineSpacingLabel.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
      lineSpacingLabel.setText("行距");
      lineSpacingLabel.setTextSize(16.0F);
      lineSpacingLabel.setTextColor(contrastColor);
      TextView lineIncreaseBtn = new TextView(context);
      lineIncreaseBtn.setLayoutParams(new LinearLayout.LayoutParams(PlaybackState.dp(density, 32), -1));
      lineIncreaseBtn.setText("+");
      lineIncreaseBtn.setTextSize(20.0F);
      lineIncreaseBtn.setTextColor(contrastColor);
      lineIncreaseBtn.setGravity(17);
      // The plus button is built with 2 and the minus button with 1; they are added as label,
      // plus, minus.
      lineIncreaseBtn.setOnClickListener(new LineSpacingClickListener(this.lineSpacingState, this.pagerViewState, 2));
      TextView lineDecreaseBtn = new TextView(context);
      lineDecreaseBtn.setLayoutParams(new LinearLayout.LayoutParams(PlaybackState.dp(density, 32), -1));
      lineDecreaseBtn.setText("-");
      lineDecreaseBtn.setTextSize(20.0F);
      lineDecreaseBtn.setTextColor(contrastColor);
      lineDecreaseBtn.setGravity(17);
      lineDecreaseBtn.setOnClickListener(new LineSpacingClickListener(this.lineSpacingState, this.pagerViewState, 1));
      lineSpacingPanel.addView(lineSpacingLabel);
      lineSpacingPanel.addView(lineIncreaseBtn);
      lineSpacingPanel.addView(lineDecreaseBtn);
      // Both halves carry weight 1 with zero width, so they split the row evenly after the
      // line-spacing panel's start margin.
      sizeOptionsRow.addView((LinearLayout)this.fontSizePanelState.getValue());
      sizeOptionsRow.addView((LinearLayout)this.lineSpacingPanelState.getValue());
      menuRow.addView(sizeOptionsRow);
      spacer = new View(context);
      spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 24)));
      menuRow.addView(spacer);
      LinearLayout colorRow = new LinearLayout(context);
      colorRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      colorRow.setOrientation(0);
      colorRow.setGravity(17);
      this.colorPanelState.setValue(colorRow);
      // Fixed ARGB swatch colors; each item's tag holds its color, and ThemeClickListener receives
      // that color together with every panel holder.
      Iterable colors = CollectionsKt.listOf(new Integer[]{-921103, -527896, -2831440, -3820655, -10072246});
      Iterator colorIterator = colors.iterator();

      while(colorIterator.hasNext()) {
         int color = ((Number)colorIterator.next()).intValue();
         int dotSize = PlaybackState.dp(density, 34);
         FrameLayout colorItem = new FrameLayout(context);
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
         lp.setMarginEnd(PlaybackState.dp(density, 14));
         colorItem.setLayoutParams(lp);
         colorItem.setTag(color);
         colorItem.setOnClickListener(new ThemeClickListener(color, this.appContext, this.themeColorState, this.fontSizeState, this.pageStyleState, this.pagerViewState, this.topBarState, this.menuPanelState, this.fontSizePanelState, this.lineSpacingPanelState, this.brightnessPanelState, this.colorPanelState, this.fontPanelState, 0));
         GradientDrawable dotBg = new GradientDrawable();
         // Shape 1 is OVAL, so each swatch is a circle dotSize across.
         dotBg.setShape(1);
         dotBg.setColor(color);
         View dot = new View(context);
         dot.setLayoutParams(new LayoutParams(dotSize, dotSize));
         dot.setBackground(dotBg);
         TextView selectedCheck = new TextView(context);
         LayoutParams checkParams = new LayoutParams(-2, -2);
         checkParams.gravity = 17;
         selectedCheck.setLayoutParams(checkParams);
         selectedCheck.setText("\u2713");
         selectedCheck.setTextSize(14.0F);
         // White (-1) only on the swatch whose color is -10072246, black (-16777216) on the rest.
         selectedCheck.setTextColor(color == -10072246 ? -1 : -16777216);
         // Visibility 4 is INVISIBLE, which keeps the check's space; this loop shows none of the
         // checks.
         selectedCheck.setVisibility(4);
         selectedCheck.setGravity(17);
         colorItem.addView(dot);
         colorItem.addView(selectedCheck);
         colorRow.addView(colorItem);
      }

      menuRow.addView(colorRow);
      // Runs only after every swatch is in the row, with the current theme color, so the full row
      // is in colorPanelState when it is called.
      PlaybackState.bindThemeRow(this.colorPanelState, this.appContext, ((Number)this.themeColorState.getValue()).intValue());
      spacer = new View(context);
      spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 24)));
      menuRow.addView(spacer);
      LinearLayout fontPanel = new LinearLayout(context);
      LinearLayout.LayoutParams fontPanelParams = new LinearLayout.LayoutParams(-1, -2);
      fontPanelParams.bottomMargin = PlaybackState.dp(density, 4);
      fontPanel.setLayoutParams(fontPanelParams);
      fontPanel.setOrientation(0);
      fontPanel.setGravity(17);
      this.fontPanelState.setValue(fontPanel);
      // Each pair is a label and an integer mode code; the code goes into the button's tag and
      // into its PageEffectClickListener.
      List pageModes = CollectionsKt.listOf(new Pair[]{new Pair("平移", 4), new Pair("覆盖", 3), new Pair("仿真", 2), new Pair("滚动", 5), new Pair("曲面", 7)});
      // One chip color, computed once from the current theme, is shared by every mode button,
      // though each button still gets its own drawable.
      int modeButtonBg = PlaybackState.chipColor(((Number)this.themeColorState.getValue()).intValue());
      Iterator modeIterator = pageModes.iterator();

      while(modeIterator.hasNext()) {
         Pair pageMode = (Pair)modeIterator.next();
         String label = (String)pageMode.getFirst();
         int mode = ((Number)pageMode.getSecond()).intValue();
         TextView modeButton = new TextView(context);
         LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(PlaybackState.dp(density, 50), PlaybackState.dp(density, 34));
         modeParams.setMarginEnd(PlaybackState.dp(density, 10));
         modeButton.setLayoutParams(modeParams);
         modeButton.setPadding(PlaybackState.dp(density, 2), 0, PlaybackState.dp(density, 2), 0);
         modeButton.setGravity(17);
         modeButton.setText(label);
         modeButton.setTextSize(12.0F);
         // Every mode button starts with the same text color; nothing in this loop marks the
         // current mode.
         modeButton.setTextColor(-9542054);
         modeButton.setTag(mode);
         GradientDrawable modeBackground = new GradientDrawable();
         modeBackground.setColor(modeButtonBg);
         modeBackground.setCornerRadius(17.0F * density);
         modeButton.setBackground(modeBackground);
         modeButton.setOnClickListener(new PageEffectClickListener(mode, context, this.pageStyleState, this.fontSizeState, this.themeColorState, this.pagerViewState, this.appContext, this.fontPanelState, 0));
         fontPanel.addView(modeButton);
      }

      menuRow.addView(fontPanel);
      // As with the swatches, this runs only after every mode button is in fontPanel, and it
      // passes the current page style.
      PlaybackState.bindPageModeRow(this.appContext, this.fontPanelState, this.themeColorState, ((Number)this.pageStyleState.getValue()).intValue());
      menuPanel.addView(menuRow);
      root.addView(menuPanel);
      this.menuPanelState.setValue(menuPanel);
      // root has no gravity, so DrawerLayout treats it as the main content; the END-gravity child
      // added after it becomes the sliding drawer.
      drawerLayout.addView(root);
      LinearLayout drawerContent = new LinearLayout(context);
      DrawerLayout.LayoutParams drawerParams = new DrawerLayout.LayoutParams(PlaybackState.dp(density, 300), -1);
      // 8388613 is Gravity.END, the side the contents button opens.
      drawerParams.gravity = 8388613;
      drawerContent.setLayoutParams(drawerParams);
      drawerContent.setOrientation(1);
      int themeColor = ((Number)this.themeColorState.getValue()).intValue();
      // The shifts and masks pull the red, green and blue bytes out of the ARGB int, ignoring
      // alpha.
      int red = themeColor >> 16 & 255;
      int green = themeColor >> 8 & 255;
      int blue = themeColor & 255;
      // darken light themes and lighten dark ones, judged by perceived luminance
      int drawerBackground = (double)blue * 0.114 + ((double)green * 0.587 + (double)red * 0.299) > 140.0 ? Color.rgb((int)((float)red * 0.82F), (int)((float)green * 0.82F), (int)((float)blue * 0.82F)) : Color.rgb(Math.min(255, (int)((float)red * 1.25F)), Math.min(255, (int)((float)green * 1.25F)), Math.min(255, (int)((float)blue * 1.25F)));
      drawerContent.setBackgroundColor(drawerBackground);
      TextView drawerHeader = new TextView(context);
      drawerHeader.setLayoutParams(new LinearLayout.LayoutParams(-1, PlaybackState.dp(density, 56)));
      drawerHeader.setText("目录");
      drawerHeader.setTextSize(20.0F);
      drawerHeader.setTextColor(PlaybackState.contrastTextColor(((Number)this.themeColorState.getValue()).intValue()));
      drawerHeader.setGravity(16);
      drawerHeader.setPadding(PlaybackState.dp(density, 20), 0, 0, 0);
      drawerHeader.setBackgroundColor(PlaybackState.tintOf(((Number)this.themeColorState.getValue()).intValue()));
      // Style 1 is BOLD, applied on top of the DEFAULT_BOLD typeface.
      drawerHeader.setTypeface(Typeface.DEFAULT_BOLD, 1);
      drawerContent.addView(drawerHeader);
      ListView listView = new ListView(context);
      listView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
      listView.setDivider(new ColorDrawable(-2042431));
      // Rows are separated by a 1-pixel ColorDrawable line.
      listView.setDividerHeight(1);
      drawerContent.addView(listView);
      drawerLayout.addView(drawerContent);
      // The same DrawerLayout instance that was stored in drawerLayoutState at the start.
      return drawerLayout;
   }
}
