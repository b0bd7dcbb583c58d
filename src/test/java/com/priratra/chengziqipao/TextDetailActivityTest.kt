/*
 * Builds TextDetailActivity under Robolectric from an intent holding a title and, optionally, a
 * content extra, then checks what its title and content views show and what its back button does.
 */
package com.priratra.chengziqipao

import android.app.Application
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class TextDetailActivityTest {
    /**
     * The content extra is added only when given, so open(title) alone builds an intent with no
     * content extra at all.
     */
    private fun open(title: String, content: String? = null) = Robolectric.buildActivity(
        TextDetailActivity::class.java,
        Intent(ApplicationProvider.getApplicationContext(), TextDetailActivity::class.java)
            .putExtra("title", title).apply { content?.let { putExtra("content", it) } },
    ).setup().get()

    @Test
    fun entryTitlesShowTheirAssetTextAndOtherTitlesTheirExtra() {
        for ((title, asset) in listOf("隐私政策" to "privacy_policy.txt", "用户协议" to "user_agreement.txt", "关于我们" to "us.txt")) {
            // A content extra is passed for each of these three titles, yet the content view must
            // match the named asset file read whole, so the extra must be ignored.
            val activity = open(title, content = "ignored")
            val expected = activity.assets.open(asset).bufferedReader().readText()
            assertEquals(title, activity.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(expected, activity.findViewById<TextView>(R.id.tv_content).text.toString())
        }
        // A title outside those three shows its content extra unchanged.
        val other = open("书籍来源", content = "来源：books.example")
        assertEquals("来源：books.example", other.findViewById<TextView>(R.id.tv_content).text.toString())
    }

    @Test
    fun backButtonFinishes() {
        val activity = open("关于我们")
        // The activity must be finishing after the click; whether it is then destroyed is not
        // checked here.
        activity.findViewById<android.view.View>(R.id.btn_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
