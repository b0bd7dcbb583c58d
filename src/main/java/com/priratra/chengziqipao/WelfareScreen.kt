/*
 * Drives the welfare page from state held in remember blocks, starting with a gate config read
 * from ApiConfig. While that config reports not unlocked, a rewarded ad is shown per watch, the
 * watch is recorded, and the config is read again to decide whether the gate closes. Once past the
 * gate, items picked in the web view are held in pending state. A further rewarded ad copies them
 * into the open state. Non-null open values draw a detail page over the web view until its back
 * action clears them.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay

/**
 * The 福利 (welfare) page. While the gate config is locked a gate dialog is shown; otherwise a web page is
 * displayed whose items can be unlocked through a dialog and then opened full screen.
 */
@Composable
fun WelfareScreen(
    manager: AdManager,
    onBack: () -> Unit
) {
    // The config object is replaced after every recorded watch, so anything reading
    // gateConfig.value sees the re-read config rather than the first one.
    val gateConfig = remember { mutableStateOf(ApiConfig.welfareGateConfig()) }

    // The gate's visibility is decided here and is recomputed only in the gate's ad reward
    // callback.
    val showGate = remember {
        mutableStateOf(!gateConfig.value.isUnlocked())
    }
    val watchCount = remember {
        mutableStateOf(gateConfig.value.watchCount)
    }
    val isLoading = remember { mutableStateOf(false) }
    // The gate's exit button stays disabled until this 10-second countdown reaches zero.
    val countdown = remember { mutableStateOf(10) }
    val showTitle = remember { mutableStateOf(true) }
    val cooldown = remember { mutableStateOf(0) }
    val openTitle = remember { mutableStateOf<String?>(null) }
    val openContent = remember { mutableStateOf<String?>(null) }
    val openSubtitle = remember { mutableStateOf<String?>(null) }
    val showUnlockDialog = remember { mutableStateOf(false) }
    val pendingTitle = remember { mutableStateOf("") }
    val pendingContent = remember { mutableStateOf("") }
    val pendingSubtitle = remember { mutableStateOf("") }
    val unlockLoading = remember { mutableStateOf(false) }
    val unlockCooldown = remember { mutableStateOf(0) }

    // Counts down while the gate is shown
    LaunchedEffect(showGate.value) {
        if (showGate.value) {
            while (countdown.value > 0) {
                delay(1000)
                countdown.value -= 1
            }
        }
    }
    // Each decrement changes the key, which relaunches this effect for the next tick. A value of 3
    // therefore reaches 0 after about three seconds, one effect per step.
    LaunchedEffect(cooldown.value) {
        if (cooldown.value > 0) {
            delay(1000)
            cooldown.value -= 1
        }
    }
    LaunchedEffect(unlockCooldown.value) {
        if (unlockCooldown.value > 0) {
            delay(1000)
            unlockCooldown.value -= 1
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .statusBarsPadding()) {
            AsyncImage(
                model = "https://cdn.example/welfare/welfare_bg.png", // 背景图
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            if (showGate.value) {
                WelfareGateDialog(
                    config = gateConfig.value,
                    watchCount = watchCount.value,
                    countdown = countdown.value,
                    isLoading = isLoading.value,
                    cooldown = cooldown.value,
                    onWatchAd = {
                        if (!isLoading.value && cooldown.value == 0) {
                            isLoading.value = true
                            // isLoading is cleared only by the second callback, so it stays true
                            // until that callback runs.
                            manager.showRewardedAd(
                                {
                                    watchCount.value += 1
                                    // The watch is recorded on the current config, which is then
                                    // re-read so that isUnlocked reflects it. The gate hides as
                                    // soon as the re-read config reports unlocked.
                                    gateConfig.value.recordWatch()
                                    gateConfig.value = ApiConfig.welfareGateConfig()
                                    showGate.value = !gateConfig.value.isUnlocked()
                                },
                                { isLoading.value = false }
                            )
                        }
                    },
                    onExit = {
                        showGate.value = false
                        onBack()
                    }
                )
            } else {
                // Only the first configured URL is loaded. Any other URLs are ignored.
                val url = gateConfig.value.urls.firstOrNull() ?: ""
                // A picked item is kept pending until it is unlocked in the dialog below
                WelfareWebView(url, onBack) { title, content, subtitle ->
                    pendingTitle.value = title
                    pendingContent.value = content
                    pendingSubtitle.value = subtitle
                    showUnlockDialog.value = true
                }
                val strTitle = openTitle.value
                val strContent = openContent.value
                // The detail page takes a non-null subtitle, so a missing subtitle is passed as an
                // empty string.
                val strSubtitle = openSubtitle.value ?: ""
                if (showUnlockDialog.value) {
                    // Back presses and outside taps are ignored, so the dialog closes only through
                    // the reward callback or the cancel button.
                    Dialog(
                        onDismissRequest = {},
                        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
                    ) {
                        Column(
                            modifier = Modifier
                                .background(Color.White)
                                .padding(24.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(text = pendingTitle.value)
                            Button(
                                onClick = {
                                    unlockLoading.value = true
                                    manager.showRewardedAd(
                                        {
                                            // The pending item becomes the open item only in the
                                            // reward callback, so the detail page never shows an
                                            // item without a completed ad.
                                            openTitle.value = pendingTitle.value
                                            openContent.value = pendingContent.value
                                            openSubtitle.value = pendingSubtitle.value
                                            showUnlockDialog.value = false
                                        },
                                        { unlockLoading.value = false }
                                    )
                                },
                                enabled = !unlockLoading.value && unlockCooldown.value == 0
                            ) {
                                Text(text = "观看广告解锁")
                            }
                            // Cancel leaves the pending values in place; the next pick from the
                            // web view overwrites them.
                            TextButton(onClick = { showUnlockDialog.value = false }) {
                                Text(text = "取消")
                            }
                        }
                    }
                }
                // Both title and content must be set. Because this Box is a later child of the
                // outer Box, it is drawn on top of the web view.
                if (strTitle != null && strContent != null) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.White),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The back action clears all three open values, which removes this overlay
                        // and reveals the web view again.
                        WelfareDetailPage(strTitle, strContent, strSubtitle) {
                            openTitle.value = null
                            openContent.value = null
                            openSubtitle.value = null
                        }
                    }
                }
            }
        }
}

/**
 * Renders only the values its caller passes in and keeps no state of its own. The watch button is
 * disabled while an ad is loading or a cooldown is running, and the exit button is disabled until
 * the countdown reaches zero. Each button shows its remaining seconds in place of its label.
 */
@Composable
fun WelfareGateDialog(
    config: WelfareGateConfig,
    watchCount: Int,
    countdown: Int,
    isLoading: Boolean,
    cooldown: Int,
    onWatchAd: () -> Unit,
    onExit: () -> Unit
) {
    // Back presses and outside taps are ignored here too, so onExit is the only way out of the
    // gate.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Column(
            modifier = Modifier
                .background(Color.White)
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = "$watchCount")
            Button(onClick = onWatchAd, enabled = !isLoading && cooldown == 0) {
                Text(text = if (cooldown > 0) "$cooldown" else "观看广告")
            }
            TextButton(onClick = onExit, enabled = countdown == 0) {
                Text(text = if (countdown > 0) "$countdown" else "返回")
            }
        }
    }
}
