/*
 * Composes a 100-row LazyColumn, keeping its list state and a composition-bound coroutine scope.
 * It runs ScrollToItemTask for index 40 once the UI is idle, then checks that the first visible
 * row is 40 after the launched scroll settles.
 */
package com.priratra.chengziqipao

import android.app.Application
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.CoroutineScope
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ScrollToItemTaskTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun scrollsTheListToTheGivenIndex() {
        // Both are assigned during the first composition inside setContent, before runOnIdle reads
        // them.
        lateinit var state: LazyListState
        lateinit var scope: CoroutineScope
        rule.setContent {
            state = rememberLazyListState()
            scope = rememberCoroutineScope()
            LazyColumn(state = state) { items(100) { Text("row $it") } }
        }
        // invoke launches the scroll in the captured scope; waitForIdle lets that coroutine finish
        // before the index is read.
        rule.runOnIdle { ScrollToItemTask(scope, state, 40).invoke() }
        rule.waitForIdle()
        assertEquals(40, state.firstVisibleItemIndex)
    }
}
