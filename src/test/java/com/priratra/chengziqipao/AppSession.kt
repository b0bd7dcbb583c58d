package com.priratra.chengziqipao

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import kotlin.system.exitProcess

/**
 * The start command's session (not a test): starts the app under Robolectric as Android would and
 * runs the commands of the file named by -Dstart.script, or of standard input.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSession {
    // Native graphics set up on the main thread before the app starts: its first use on a
    // background thread (an image decode) aborts the JVM in Robolectric's native runtime.
    @get:Rule(order = 0)
    val graphics = object : ExternalResource() {
        override fun before() {
            val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            Canvas(bitmap).drawColor(Color.WHITE)
            bitmap.copyPixelsToBuffer(ByteBuffer.allocate(4))
            val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            BitmapFactory.decodeByteArray(png, 0, png.size)
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun session() {
        val driver = AppDriver(rule)
        driver.waitFor { driver.hasCompose() }
        val script = System.getProperty("start.script")
        val input = if (script.isNullOrEmpty()) System.`in`.bufferedReader() else File(script).bufferedReader()
        input.useLines { lines -> lines.all { println("> $it"); driver.run(it) } }
    }
}

/** Start command entry: see README ("Start"). */
fun main(args: Array<String>) {
    args.firstOrNull()?.let { System.setProperty("start.script", File(it).absolutePath) }
    val result = JUnitCore.runClasses(AppSession::class.java)
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
