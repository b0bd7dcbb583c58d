/*
 * Drives the running app under Robolectric to check the profile tab, then composes the web-page
 * and source screens on their own. ProfileTest launches MainActivity and uses an AppDriver to wait
 * for, read and tap visible texts. It checks that the profile switch keeps its state across a tab
 * switch and writes it to shared preferences. It also checks that each text entry starts an
 * activity; that intent is replayed into TextDetailActivity and compared with an asset file.
 * WebPagesTest finds the WebView by walking the view tree and counts back callbacks from both the
 * back button and the system back dispatcher.
 */
package com.priratra.chengziqipao

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile tab in the running app: its entries, its switch, and the text pages it opens. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * The welfareUnlockedJustNow call runs while the test instance is constructed, so it happens
     * before the rule starts the activity for each test.
     */
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }

    private fun openProfile() {
        // Waits for the tab bar first, then for profile content, because taps only land once those
        // texts exist.
        assertTrue(app.waitFor { app.texts().contains("我的") })
        app.tap("我的")
        assertTrue(app.waitFor { app.texts().contains("隐私政策") })
    }

    @Test
    fun showsEntriesAndASwitchThatKeepsItsState() {
        openProfile()
        assertTrue(app.texts().containsAll(listOf("浏览历史", "个性化推荐", "隐私政策", "用户协议", "关于我们")))
        // The switch must start on; the next tap must turn it off.
        rule.onNodeWithContentDescription("个性化推荐").assertIsOn()
        app.tap("个性化推荐")
        rule.onNodeWithContentDescription("个性化推荐").assertIsOff()
        // Leaving for the home tab and coming back rebuilds the profile content, so the off state
        // has to survive that.
        app.tap("首页")
        app.tap("我的")
        rule.onNodeWithContentDescription("个性化推荐").assertIsOff()
        // The default passed to getBoolean is true, so this passes only if false was actually
        // stored under "personalized".
        assertTrue(!rule.activity.getSharedPreferences("app_settings", 0).getBoolean("personalized", true))
    }

    @Test
    fun eachEntryOpensItsTextPage() {
        openProfile()
        for ((title, asset) in listOf("隐私政策" to "privacy_policy.txt", "用户协议" to "user_agreement.txt", "关于我们" to "us.txt")) {
            app.tap(title)
            // nextStartedActivity takes the intent the shadow recorded for this tap, so each loop
            // round consumes the intent of its own entry.
            val intent = shadowOf(rule.activity).nextStartedActivity
            // The recorded intent is fed to a freshly built TextDetailActivity, so the title and
            // text come from what the profile put in it.
            val page = Robolectric.buildActivity(TextDetailActivity::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.tv_title).text.toString())
            // The shown content must equal the whole asset file, read through the page's own
            // AssetManager.
            assertEquals(page.assets.open(asset).bufferedReader().readText(), page.findViewById<TextView>(R.id.tv_content).text.toString())
        }
    }
}

/** The web page and source page screens: what they load and show, and back. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * Counts onBack calls; each screen is given a lambda that increments it.
     */
    private var backs = 0

    /**
     * Depth-first search from the decor view that returns the first WebView found, or null when
     * the tree has none.
     */
    private fun webView(view: View = rule.activity.window.decorView): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    private fun backTwice() {
        rule.onNodeWithContentDescription("返回").performClick()
        // The second back goes through the activity's dispatcher on the UI thread, so the screen
        // must register a system back handler too for the count to reach 2.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
        assertEquals(2, backs)
    }

    @Test
    fun webPageLoadsItsUrlAndGoesBack() {
        rule.setContent { WebPageScreen("活动", "https://books.example/page", { backs++ }) }
        rule.onNodeWithText("活动").assertExists()
        // The shadow records the last URL passed to loadUrl.
        assertEquals("https://books.example/page", shadowOf(webView()).lastLoadedUrl)
        backTwice()
    }

    @Test
    fun sourcePageShowsTheBooksSourceAndGoesBack() {
        rule.setContent { SourceScreen("https://books.example/book/7", "书名", "https://cdn.example/cover/7.jpg", { backs++ }) }
        rule.onNodeWithText("书名").assertExists()
        rule.onNodeWithText("来源：https://books.example/book/7").assertExists()
        assertEquals("https://books.example/book/7", shadowOf(webView()).lastLoadedUrl)
        backTwice()
    }
}
