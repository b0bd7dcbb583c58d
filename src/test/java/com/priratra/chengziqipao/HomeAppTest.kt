package com.priratra.chengziqipao

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home page as the app shows it on the 首页 tab. */
@RunWith(RobolectricTestRunner::class)
class HomeAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val app = AppDriver(rule)

    @Test
    fun homeTabShowsTheListenHomeAndSwitchesCategories() {
        assertTrue(app.waitFor(20_000) { app.texts().contains("今日推荐") })
        assertTrue(app.texts().containsAll(listOf("推荐", "新书", "广播剧")))
        app.tap("广播剧")
        assertTrue(app.waitFor { app.texts().contains("星河夜航（有声版）") })
    }
}
