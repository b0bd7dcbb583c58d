package com.priratra.chengziqipao

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The user's finger on the app that [rule] started (MyApplication, then MainActivity): the start
 * command's commands, which the tests use too.
 */
class AppDriver(private val rule: ComposeTestRule, private val activityOf: () -> MainActivity) {
    constructor(rule: AndroidComposeTestRule<*, MainActivity>) : this(rule, { rule.activity })

    /** The activities that the app started, each over the one before it; the top one is the screen. */
    private val started = mutableListOf<ActivityController<out Activity>>()

    private val activity: Activity get() = started.lastOrNull()?.get() ?: activityOf()

    /** Lets [ms] of real time pass for background work while the main thread and Compose keep up. */
    fun waitMs(ms: Long) {
        val end = System.currentTimeMillis() + ms
        do {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            if (hasCompose()) rule.mainClock.advanceTimeBy(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Waits up to [ms] until [check] holds; false when it never did. */
    fun waitFor(ms: Long = 10_000, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            if (runCatching(check).getOrDefault(false)) return true
            waitMs(50)
        }
        return false
    }

    fun hasCompose(): Boolean = started.isEmpty() && runCatching { rule.onAllNodes(isRoot()).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    /** The texts on screen, top to bottom, left to right. */
    fun texts(): List<String> {
        val compose = if (hasCompose()) {
            rule.onAllNodes(SemanticsMatcher("shows text") { it.text() != null }, useUnmergedTree = true)
                .fetchSemanticsNodes().map { Triple(it.boundsInWindow.top, it.boundsInWindow.left, it.text()!!) }
        } else emptyList()
        val views = textViews(activity.window.decorView).map { v ->
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            Triple(at[1].toFloat(), at[0].toFloat(), v.text.toString())
        }
        return (compose + views).filter { it.third.isNotBlank() }.sortedWith(compareBy({ it.first }, { it.second })).map { it.third }
    }

    /** Taps [text] until [done] holds: a tap can land while the page replaces that node (audio moving on). */
    fun tapUntil(text: String, done: () -> Boolean): Boolean = (1..5).any { runCatching { tap(text) }; waitFor(3_000, done) }

    fun tap(text: String) {
        val nodes = if (hasCompose()) rule.onAllNodes(hasText(text), useUnmergedTree = true) else null
        val found = nodes?.fetchSemanticsNodes().orEmpty()
        if (found.isNotEmpty()) {
            // One on the screen when there is one (the first may be scrolled away).
            val screen = activity.window.decorView.let { Rect(0f, 0f, it.width.toFloat(), it.height.toFloat()) }
            nodes!![found.indexOfFirst { !it.boundsInWindow.isEmpty && it.boundsInWindow.overlaps(screen) }.coerceAtLeast(0)].performClick()
        } else {
            val views = textViews(activity.window.decorView).filter { it.text.toString() == text }
            val view = views.firstOrNull { it.getGlobalVisibleRect(android.graphics.Rect()) } ?: views.firstOrNull()
                ?: error("nothing on screen shows \"$text\"")
            view.performClick()
        }
        waitMs(100)
    }

    /** A finger down at the first point, through the others, and up at the last, in pixels of the window. */
    fun touch(vararg points: Pair<Float, Float>) {
        val start = SystemClock.uptimeMillis()
        rule.runOnUiThread {
            points.forEachIndexed { i, (x, y) ->
                val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == points.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
                MotionEvent.obtain(start, start + 16L * i, action, x, y, 0).also { activity.window.decorView.dispatchTouchEvent(it) }.recycle()
            }
        }
        waitMs(300)
    }

    fun type(text: String) {
        val focused = rule.onAllNodes(isFocused() and hasSetTextAction())
        val fields = if (focused.fetchSemanticsNodes().isNotEmpty()) focused else rule.onAllNodes(hasSetTextAction())
        if (hasCompose() && fields.fetchSemanticsNodes().isNotEmpty()) {
            fields.onFirst().performTextInput(text)
        } else {
            val edits = textViews(activity.window.decorView).filterIsInstance<EditText>()
            (edits.firstOrNull { it.isFocused } ?: edits.firstOrNull() ?: error("no text field")).setText(text)
        }
        waitMs(100)
    }

    fun back() {
        rule.runOnUiThread { activity.onBackPressed() }
        waitMs(100)
    }

    fun shot(file: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Shows the app's activities that the app started, each built from its intent as Android would, and
     * drops the ones that have finished, so that the one below shows again.
     */
    private fun follow() {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: break
            // The system's own (the permission request) have no activity here.
            val type = intent.component?.let { runCatching { Class.forName(it.className).asSubclass(Activity::class.java) }.getOrNull() } ?: continue
            started += Robolectric.buildActivity(type, intent).setup()
        }
        while (started.lastOrNull()?.get()?.isFinishing == true) started.removeAt(started.size - 1).pause().stop().destroy()
    }

    /** Runs one command line; false on quit or once MainActivity has finished. */
    fun run(line: String): Boolean {
        val command = line.trim().substringBefore(' ')
        val arg = line.trim().substringAfter(' ', "")
        when (command) {
            "" -> {}
            "tap" -> Regex("(\\d+) (\\d+)").matchEntire(arg)?.let { val (x, y) = it.destructured; touch(x.toFloat() to y.toFloat(), x.toFloat() to y.toFloat()) } ?: tap(arg)
            // A drag from the first point to the second, in ten steps.
            "swipe" -> arg.split(' ').map { it.toFloat() }.let { (x1, y1, x2, y2) -> touch(*Array(11) { x1 + (x2 - x1) * it / 10 to y1 + (y2 - y1) * it / 10 }) }
            "type" -> type(arg)
            "back" -> back()
            "wait" -> waitMs(arg.toLong())
            "dump" -> texts().forEach(::println)
            "shot" -> shot(arg)
            "quit" -> return false
            else -> println("unknown command: $line")
        }
        follow()
        return !activityOf().isFinishing
    }

    private fun SemanticsNode.text(): String? =
        (config.getOrNull(SemanticsProperties.EditableText)?.text
            ?: config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text })

    /** Every View of the activity's window, [view] first. */
    fun views(view: View = activity.window.decorView): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun textViews(view: View): List<TextView> = when (view) {
        is TextView -> if (view.isShown) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/**
 * For a test, before its rule starts the app: the welfare gate counts as unlocked just now (wel_time 90 s), so the
 * welfare tab does not open itself 1.5 s after the start (the stand-in's config turns its gate on).
 */
fun welfareUnlockedJustNow() {
    val context = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.content.Context>()
    context.getSharedPreferences("welfare_config_cache", 0).edit().putInt("wel_time", 90).commit()
    context.getSharedPreferences("welfare_webview_config", 0).edit()
        .putLong("cached_welfare_gate_unlock_time", System.currentTimeMillis()).commit()
}
