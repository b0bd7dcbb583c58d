package com.priratra.chengziqipao

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.MutableState
import effects.PageEffects
import reader.PagerView

/** The reader's settings as saved: body text size (sp), background colour, line spacing, page-turn mode. */
data class ReaderSettings(val fontSize: Float, val themeColor: Int, val lineSpacing: Float, val pageEffect: Int)

/** Helpers of the reader's view tree: sizes, colours, the menu rows and the saved reader settings. */
object PlaybackState {
    /** The background swatches of the reader menu, in their order. */
    @JvmField
    val THEME_COLORS = listOf(-921103, -527896, -2831440, -3820655, -10072246)

    private const val SETTINGS = "reader_settings"

    @JvmStatic
    fun dp(density: Float, value: Int): Int = (value * density + 0.5f).toInt()

    @JvmStatic
    fun colorOf(state: MutableState<*>): Int = (state.value as Number).toInt()

    private fun isLight(color: Int) = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114 > 140

    /** Dark text on a light background, light text on a dark one. */
    @JvmStatic
    fun contrastTextColor(color: Int): Int = if (isLight(color)) -13421773 else -2236963

    /** The background of the menu's panels: a little darker on light themes, lighter on dark ones. */
    @JvmStatic
    fun tintOf(color: Int): Int = shade(color, if (isLight(color)) 0.92f else 1.3f)

    /** The background of the page-mode chips. */
    @JvmStatic
    fun chipColor(color: Int): Int = shade(color, if (isLight(color)) 0.85f else 1.5f)

    private fun shade(color: Int, f: Float) =
        Color.rgb(minOf(255, (Color.red(color) * f).toInt()), minOf(255, (Color.green(color) * f).toInt()), minOf(255, (Color.blue(color) * f).toInt()))

    /** Puts the page-turn mode, the colours, the text size and the line spacing of the states onto the pager. */
    @JvmStatic
    fun bindViews(effect: MutableState<*>, theme: MutableState<*>, fontSize: MutableState<*>, lineSpacing: MutableState<*>, pager: PagerView) {
        val color = colorOf(theme)
        pager.setPageEffect(PageEffects.fromIndex(colorOf(effect)))
        pager.setBackgroundColor(color)
        pager.setTextColor(contrastTextColor(color))
        pager.setTextSize((fontSize.value as Number).toFloat())
        pager.setLineSpacing((lineSpacing.value as Number).toFloat())
    }

    @JvmStatic
    fun createActionButton(context: Context, theme: MutableState<*>, density: Float, label: String, onClick: Function0<*>): TextView =
        TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(-2, -1)
            text = label
            textSize = 15f
            gravity = 17
            setPadding(dp(density, 12), 0, dp(density, 12), 0)
            setTextColor(contrastTextColor(colorOf(theme)))
            setOnClickListener { onClick.invoke() }
        }

    /** Shows the check mark on the swatch (tagged with its colour) of [color] only. */
    @JvmStatic
    fun bindThemeRow(row: MutableState<*>, context: Context, color: Int) {
        val layout = row.value as? LinearLayout ?: return
        for (i in 0 until layout.childCount) {
            val item = layout.getChildAt(i) as? FrameLayout ?: continue
            item.getChildAt(1)?.visibility = if (item.tag == color) View.VISIBLE else View.INVISIBLE
        }
    }

    /** Marks the button (tagged with its mode) of [effect] in the page-mode row. */
    @JvmStatic
    fun bindPageModeRow(context: Context, row: MutableState<*>, theme: MutableState<*>, effect: Int) {
        val layout = row.value as? LinearLayout ?: return
        val density = context.resources.displayMetrics.density
        for (i in 0 until layout.childCount) {
            val button = layout.getChildAt(i) as? TextView ?: continue
            val selected = button.tag == effect
            button.background = GradientDrawable().apply {
                setColor(if (selected) -869258715 else chipColor(colorOf(theme)))
                cornerRadius = 17f * density
            }
            button.setTextColor(if (selected) Color.WHITE else -9542054)
        }
    }

    @JvmStatic
    fun applyPageEffect(context: Context, row: MutableState<*>, theme: MutableState<*>, effect: Int) = bindPageModeRow(context, row, theme, effect)

    /** The index of the state's colour among [THEME_COLORS] (0 when it is none of them). */
    @JvmStatic
    fun themeIndexOf(theme: MutableState<*>): Int = THEME_COLORS.indexOf(colorOf(theme)).coerceAtLeast(0)

    @JvmStatic
    fun saveReaderSettings(context: Context, fontSize: Float, themeIndex: Int, pageEffect: Int) {
        context.getSharedPreferences(SETTINGS, 0).edit().putFloat("font_size", fontSize)
            .putInt("theme_index", themeIndex).putInt("page_effect", pageEffect).apply()
    }

    @JvmStatic
    fun saveLineSpacing(context: Context, lineSpacing: Float) {
        context.getSharedPreferences(SETTINGS, 0).edit().putFloat("line_spacing", lineSpacing).apply()
    }

    /** Fills the web novel's cover and description states, where blank, from what is saved of book [source]. */
    @JvmStatic
    fun bindReaderStates(title: MutableState<String>, cover: MutableState<String>, description: MutableState<String>, source: MutableState<String>, pager: PagerView) {
        if (cover.value.isBlank()) cover.value = ApiConfig.getBookCover(source.value)
        if (description.value.isBlank()) description.value = ApiConfig.getBookIntro(source.value)
        if (title.value.isBlank()) title.value = pager.getChapter(pager.curChapIndex)
    }

    /** Where a web novel is read: its chapter (by URL hash) and page, saved under the book URL's hash. */
    @JvmStatic
    fun saveReadingRecord(url: String, title: String, coverUrl: String, chapterIndex: Int, description: String, latestChapter: String?, latestUrl: String?) {
        ReaderProgressStore.saveProgress(ReaderProgressState(url.hashCode(), latestUrl?.hashCode(), latestChapter, 0, chapterIndex, System.currentTimeMillis()))
        ApiConfig.saveBookMeta(url, title, "", "")
    }

    /** A cover URL or a description as saved: trimmed. */
    fun normalizeCoverUrl(url: String): String = url.trim()

    fun normalizeDescription(text: String): String = text.trim()

    @JvmStatic
    fun loadReaderSettings(context: Context): ReaderSettings {
        val prefs = context.getSharedPreferences(SETTINGS, 0)
        return ReaderSettings(
            prefs.getFloat("font_size", 18f),
            THEME_COLORS.getOrElse(prefs.getInt("theme_index", 0)) { THEME_COLORS[0] },
            prefs.getFloat("line_spacing", 0.6f),
            prefs.getInt("page_effect", 4),
        )
    }
}
