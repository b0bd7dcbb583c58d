/*
 * Exercises the ad layer under Robolectric with a paused main looper, so ad callbacks posted to it
 * run only when a test calls idle. Before each test the SDK holder is released and its placements
 * blanked, AdConfigUtil's server fields are nulled, the local ad config is reloaded and a fresh
 * activity is set on AppContextHolder. Tests then call AdManagerImpl, the interstitial manager,
 * reward listeners, BuiltInAdManager or AdsActivity3. They check views, toasts, dialogs and the ad
 * events that reported fetches back from the server by group id, compared as (adType, event) pairs
 * sorted by event code because their arrival order is not fixed.
 */
package com.priratra.chengziqipao

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.ads.AdEventRouter
import app.ads2.BannerHolder
import app.ads2.RewardVideoAdListener
import app.ads2.RewardVideoManager
import app.ads2.SdkHolder
import app.ads3.AdConfigUtil
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.priratra.chengziqipao.api.model.SystemInfoResponse
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/** The ad core through its own classes, on the ad SDK stand-in; ad events are read back from the stand-in server. */
@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class AdsTest {
    private lateinit var app: Application
    private lateinit var activity: Activity
    private val ads = AdManagerImpl()
    /**
     * A getter, not a stored field, so each use reads SdkHolder.manager at that moment.
     */
    private val sdk get() = SdkHolder.manager

    @Before
    fun reset() {
        app = ApplicationProvider.getApplicationContext()
        AppContextHolder.context = app
        sdk.releaseAll()
        sdk.rewardedPlacementId = ""; sdk.interstitialPlacementId = ""; sdk.bannerPlacementId = ""
        // AdConfigUtil keeps server ids stored through configureServerAds in its own fields, so
        // they would survive into the next test; clearing them lets loadLocalConfig start from the
        // local values.
        AdConfigUtil.appId = null; AdConfigUtil.appKey = null; AdConfigUtil.placementJson = null
        AdConfigUtil.rewardedVideoMap = null; AdConfigUtil.interstitialMap = null; AdConfigUtil.bannerMap = null
        AdConfig.loadLocalConfig(app)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set after setup so that ad code looking up the current activity gets the one this test
        // built.
        AppContextHolder.activity = activity
    }

    /**
     * Advances the paused main looper's clock by ms, 100 by default, and runs every task that
     * falls due.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** (adType, event) of the ad events the server recorded for one group, once at least [count] arrived. */
    private fun reported(groupId: String, count: Int): List<Pair<Int, Int>> {
        require(groupId.isNotEmpty())
        var events = emptyList<Pair<Int, Int>>()
        // Reports may arrive after the call under test returns, so the list is fetched up to 50
        // times, 100 ms apart (about 5 s). It returns early once count events match; otherwise it
        // hands back what matched so the caller's assertEquals shows the difference.
        repeat(50) {
            val body = HttpClients.client.newCall(Request.Builder().url("https://api.example/api/novel/ad/behavior/report").build())
                .execute().use { it.body!!.string() }
            events = JsonParser.parseString(body).asJsonObject["data"].asJsonArray.map { it.asJsonObject }
                .filter { it["groupId"]?.takeIf { g -> !g.isJsonNull }?.asString == groupId }
                .map { it["adType"].asInt to it["event"].asInt }
            if (events.size >= count) return events
            Thread.sleep(100)
        }
        return events
    }

    private fun config(status: Int, ads: Int, cooldown: Int) {
        // commit writes synchronously, so the reload below already sees the three values.
        app.getSharedPreferences("ad_config_prefs", 0).edit().putInt("status_type", status).putInt("number_of_ads", ads)
            .putInt("button_cooldown", cooldown).commit()
        AdConfig.loadLocalConfig(app)
    }

    @Test
    fun sdkStartsWithLocalIdsThenTheServers() {
        ads.initialize(app)
        // With no ids passed and none stored, initialize takes the app id from the local config.
        assertEquals("a5f00000000001", ATSDK.appId)
        val info = runBlocking { BookRepository().getSystemInfo() }
        // The first entry of each ad-unit map is used; units[0] goes in the slot that the last
        // assertion reads back as the rewarded placement.
        val units = listOf(info.primaryAdUnits, info.secondaryAdUnits, info.tertiaryAdUnits).map { it.values.first() }
        ads.initialize(app, AdIds(info.appId, info.appKey, units[0], units[1], units[2]))
        AdConfigUtil.configureServerAds(info.appId, info.appKey, null, units[0], units[1], units[2])
        // A plain initialize after configureServerAds must keep the server's app id, key and
        // placements and not fall back to the local config.
        ads.initialize(app)
        assertEquals(info.appId to info.appKey, ATSDK.appId to ATSDK.appKey)
        assertEquals(units[0], sdk.rewardedPlacementId)
    }

    @Test
    fun bannerLoadsShowsAndReportsThenReleaseAllRemovesEveryAd() {
        ads.initialize(activity)
        val container = FrameLayout(activity)
        ads.showBannerAd(container)
        idle()
        val banner = container.getChildAt(0)
        assertEquals(View.VISIBLE, banner.visibility)
        // A shown banner reports two events with adType 7, grouped under the banner holder's
        // adSource.
        assertEquals(listOf(7 to 1, 7 to 2), reported(BannerHolder.instance.adSource, 2).sortedBy { it.second })
        // A later banner takes the earlier one's place.
        ads.showBannerAd(container)
        idle()
        // A single child that is a different view shows the second banner replaced the first
        // instead of being added beside it.
        assertEquals(1, container.childCount)
        assertNotSame(banner, container.getChildAt(0))
        assertEquals(View.VISIBLE, container.getChildAt(0).visibility)
        // Preloading gives destroy a ready rewarded ad to release as well.
        ads.preload()
        idle()
        assertTrue(sdk.isRewardReady())
        ads.destroy()
        // destroy must empty the banner container, drop the ready rewarded ad, clear the
        // initialized flag and clear the single interstitial.
        assertEquals(0, container.childCount)
        assertFalse(sdk.isRewardReady() || sdk.initialized)
        assertNull(sdk.interstitialManager.singleAd)
    }

    @Test
    fun interstitialShowsOnlyOnThePagesTheUserAdConfigNames() {
        // The config names only the reader page for interstitials and lists the app_resume
        // position with enabled 0.
        AdConfig.setCurrentUserAdConfig(Gson().fromJson("""{"pageInterstitialPages":[{"pageCode":"reader","pageName":"阅读页"}],
            "interstitialPositionConfig":[{"code":"app_resume","name":"回到前台","enabled":0}]}""", SystemInfoResponse.UserAdConfig::class.java))
        val manager = InterstitialAdManager.getInstance()
        manager.start(activity)
        idle()
        // A disabled position and a page missing from the list both return false; reader returns
        // true and then reports three adType 4 events.
        assertFalse(manager.onPageShown("app_resume") || manager.onPageShown("bookshelf"))
        assertTrue(manager.onPageShown("reader"))
        idle()
        assertEquals(listOf(4 to 1, 4 to 2, 4 to 4), reported(sdk.interstitialManager.adSource, 3).sortedBy { it.second })
    }

    @Test
    fun rewardedVideoUnlocksAfterCloseAndReloads() {
        ads.initialize(activity)
        ads.preload()
        idle()
        // Kept so it can be compared with rewardAd after the timed reload below.
        val single = sdk.rewardManager.rewardAd
        assertEquals(1, sdk.rewardManager.batchAds.size)
        var unlocked = 0
        var closed = 0
        ads.showRewardedAd({ unlocked++ }, { closed++ })
        idle()
        // Showing and then closing calls the unlock callback and the close callback once each.
        assertEquals(1 to 1, unlocked to closed)
        assertEquals(listOf(1 to 1, 1 to 2, 1 to 4), reported(sdk.rewardManager.groupId, 3).sortedBy { it.second })
        // A new ad is loaded right after the close, so one is ready again.
        assertTrue(sdk.rewardManager.hasReadyAd())
        // Twenty minutes of looper time must replace rewardAd with a different instance that is
        // itself ready.
        idle(Duration.ofMinutes(20).toMillis())
        assertNotSame(single, sdk.rewardManager.rewardAd)
        assertTrue(sdk.rewardManager.rewardAd.isAdReady)
    }

    @Test
    fun noAdOrAFailedLoadShowsItsToastAndTheUserGoesOn() {
        var closed = false
        // Nothing is initialized or preloaded here, and reset released everything, so no ad is
        // ready: the close callback runs at once, before any idle, and the no-ad toast shows.
        ads.showRewardedAd({ }, { closed = true })
        assertTrue(closed)
        assertEquals("暂无可用广告，请稍后再试", ShadowToast.getTextOfLatestToast())
        var wentOn = false
        // Run directly, the runnable calls its go-on callback and shows the load-failure toast.
        AdFailureToastRunnable(activity, { wentOn = true }, 0).run()
        assertTrue(wentOn)
        assertEquals("广告加载失败，请稍后再试", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun eachRewardedEventIsReportedOnceAndACloseWithoutRewardIsASkip() {
        // A fresh manager with a random group id keeps its reported events apart from those of
        // other tests.
        val manager = RewardVideoManager().apply { groupId = UUID.randomUUID().toString() }
        var rewarded = false
        manager.listener = RewardedAdListener(activity, ads, { rewarded = true }, 0)
        val router = AdEventRouter(manager, booleanArrayOf(false))
        val info = ATAdInfo("p", "r", "s")
        router.onRewardedVideoAdPlayStart(info)
        router.onRewardedVideoAdPlayClicked(info)
        // A second click follows, then a close with no onReward in between. The listener must
        // withhold the reward and show the full-viewing toast, and four events must reach the
        // server.
        router.onRewardedVideoAdPlayClicked(info)
        router.onRewardedVideoAdClosed(info)
        idle()
        assertFalse(rewarded)
        assertEquals("需要完整观看激励视频才能收听", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(1 to 1, 1 to 2, 1 to 3, 1 to 5), reported(manager.groupId, 4).sortedBy { it.second })
    }

    @Test
    fun batchAdPassesPlayStartAndPlayFailureOnAndAFailedPlayEarnsNoReward() {
        val screen = Robolectric.buildActivity(AdsActivity3::class.java).setup().get()
        // VmsContext passes the manager's callbacks on to the AdsActivity3 screen, whose fields
        // are checked below.
        val manager = RewardVideoManager().apply { listener = VmsContext(screen, 0) }
        val batchListener = RewardVideoAdListener(manager, 0, ATRewardVideoAd(activity, "p"), booleanArrayOf(false))
        val info = ATAdInfo("p", "r", "s")
        batchListener.onRewardedVideoAdPlayStart(info)
        assertTrue(screen.adShowConfirmed && !screen.isPlayFailed)
        batchListener.onRewardedVideoAdPlayFailed(AdError("1", "x"), info)
        // After a play failure, a reward callback must leave num at 0, with isPlayFailed still
        // set.
        batchListener.onReward(info)
        assertEquals(true to 0, screen.isPlayFailed to screen.num)
    }

    @Test
    fun builtInSequenceCountsToItsTargetAndFinishes() {
        // Two ads to watch, with no button cooldown.
        config(2, 2, 0)
        ads.initialize(activity)
        var completed = false
        BuiltInAdManager(activity).startRewardAdSequence(object : AdCompleteListener {
            override fun onAdComplete() { completed = true }
        }, null)
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Each positive click counts one watched ad; the dialog stays up after the first click and
        // is gone after the second.
        repeat(2) {
            assertTrue(dialog.isShowing)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        assertFalse(dialog.isShowing)
        // Completion comes later than the last click: not within that click's 100 ms idle, but
        // within a further 600 ms.
        assertFalse(completed)
        idle(600)
        assertTrue(completed)
    }

    @Test
    fun preAdScreenCoolsItsButtonDownAndOpensASkipWindow() {
        // Two ads, with a 3-second button cooldown.
        config(3, 2, 3)
        // With no recorded watch, the pre-ad window is closed.
        assertFalse(AdConfigUtil.isPreAdActive())
        val screen = Robolectric.buildActivity(AdsActivity3::class.java).setup().get()
        idle()
        // The button is the third child of the LinearLayout that the screen puts in its content
        // frame.
        val button = ((screen.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0) as LinearLayout).getChildAt(2) as Button
        button.performClick()
        idle()
        assertEquals(1, screen.num)
        // After the first of the two ads, the button is disabled and shows the remaining 3
        // seconds.
        assertEquals("3秒" to false, button.text to button.isEnabled)
        idle(3000)
        assertTrue(button.isEnabled)
        // The second ad reaches the count of 2, so the screen finishes and the pre-ad window
        // opens.
        button.performClick()
        idle()
        assertTrue(screen.isFinishing)
        assertTrue(AdConfigUtil.isPreAdActive())
        // Backdating the last watch by 31 minutes closes the window again, so a watch that old no
        // longer counts.
        app.getSharedPreferences("app_prefs", 0).edit()
            .putLong("last_watched_pre_ad_time", System.currentTimeMillis() - 31 * 60_000L).commit()
        assertFalse(AdConfigUtil.isPreAdActive())
    }
}
