/*
 * Launches MainActivity through the Compose rule and uses AppDriver to read texts, tap tabs and
 * press back. It checks that the tab bar follows the cached tab-visibility preference, both at
 * startup and after the preference is edited later. It also checks that back first goes to
 * AppContextHolder's handler and then exits on a second press. Destroying the activity must clear
 * the hooks, release the player and log a close report.
 */
package com.priratra.chengziqipao

import android.content.Context
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The app started as the start command starts it: MyApplication, MainActivity, StartupTask, the shell. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * welfareUnlockedJustNow runs while the test instance is constructed, before the rule launches
     * the activity.
     */
    private val app = AppDriver(rule).also { welfareUnlockedJustNow() }

    private fun started() = assertTrue("the shell shows", app.waitFor { app.texts().contains("首页") })

    @Test
    fun startsOnTheMainTabsAsTheServerSetsThem() {
        started()
        // The stand-in server's welfare config for channel 1/1 shows every tab; 分类 never goes to the bar.
        assertTrue(app.waitFor { app.texts().containsAll(listOf("首页", "书城", "书架", "福利", "我的")) })
        // "分类" must never appear in the bar, even though the cached string at this point shows
        // every tab.
        assertFalse(app.texts().contains("分类"))
        rule.onNodeWithText("首页").assertIsSelected()
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("welfare_webview_config", 0)
        // The app writes the visibility string it received into these preferences after startup,
        // so the test polls for it.
        assertTrue(app.waitFor { prefs.getString("cached_tab_visibility", null) == "111111" })
        // A later config that hides 书架 and 分类 reaches the bar.
        prefs.edit().putString("cached_tab_visibility", "110011").commit()
        assertTrue(app.waitFor { !app.texts().contains("书架") })
        assertTrue(app.texts().containsAll(listOf("首页", "书城", "福利", "我的")))
    }

    @Test
    fun bottomTabsSwitch() {
        started()
        app.tap("我的")
        rule.onNodeWithText("我的").assertIsSelected()
        app.tap("书架")
        rule.onNodeWithText("书架").assertIsSelected()
    }

    @Test
    fun backGoesToThePageHandlerElseExitsOnTheSecondPress() {
        started()
        val handler = AppContextHolder.backPressHandler
        assertNotNull(handler)
        // false means the handler did not take the press, so the activity's own exit logic runs.
        assertFalse("the main tabs take no back press", handler!!.invoke())
        app.back()
        // The first press only shows the toast and must not finish the activity; the second press
        // finishes it.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(rule.activity.isFinishing)
        app.back()
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun leavingTheShellStopsAudioAndClearsItsHooksAndReportsTheClose() {
        started()
        val controller = PlayerRegistry.controller!!
        // Playing on the UI thread creates the player; contextMenu is set by hand so that its
        // clearing can be checked.
        rule.runOnUiThread { controller.play(Episode(contentUrl = "https://cdn.example/audio/1.wav"), 0L) }
        controller.contextMenu = {}
        assertNotNull(controller.player)
        assertNotNull(AppContextHolder.backPressHandler)
        // Moving the scenario to DESTROYED runs the shell's teardown.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertNull(AppContextHolder.backPressHandler)
        assertNull(controller.contextMenu)
        assertNull(controller.player)
        // ShadowLog keeps Log calls; the close report arrives asynchronously, so its log line is
        // polled for.
        assertTrue("close-app report", app.waitFor { ShadowLog.getLogsForTag("UserService").any { it.msg.startsWith("closeApp 上报") } })
    }
}
