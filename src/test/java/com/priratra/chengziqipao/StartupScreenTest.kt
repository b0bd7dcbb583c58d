/*
 * Sets status_type 3 in ad_config_prefs and reloads AdConfig before launch, so that MainActivity
 * starts under that mode. It launches through ActivityScenario with an empty compose rule and
 * gives AppDriver a lambda returning the activity captured in onActivity. It then checks that the
 * "首页" tab never shows, even after 1.5 seconds and a back press.
 */
package com.priratra.chengziqipao

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** With the server's launch mode 3 (external pre-ad) and no pre-ad watched, the app starts on its startup screen. */
@RunWith(RobolectricTestRunner::class)
class StartupScreenTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun statusCode3StartsOnTheStartupScreenWithoutTheTabs() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so loadLocalConfig reads the new value.
        context.getSharedPreferences("ad_config_prefs", 0).edit().putInt("status_type", 3).commit()
        AdConfig.loadLocalConfig(context)
        // use closes the scenario when the block ends.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            val app = AppDriver(rule) { activity }
            assertTrue(app.waitFor { app.hasCompose() })
            // The wait gives a delayed switch to the tabs time to show, so the check that follows
            // means something.
            app.waitMs(1500)
            assertFalse(app.texts().contains("首页"))
            app.back()
            assertFalse("back does not leave the startup screen", app.texts().contains("首页"))
        }
    }
}
