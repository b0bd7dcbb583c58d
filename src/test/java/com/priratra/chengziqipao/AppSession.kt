package com.priratra.chengziqipao

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command's session (not a test): starts the app under Robolectric as Android would and
 * runs the commands of the file named by -Dstart.script, or of standard input.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSession {
    @get:Rule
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
