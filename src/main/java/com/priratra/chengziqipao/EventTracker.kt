/*
 * Wraps UserBehaviorTracker so that screens record an event with a few arguments; each method
 * fills in the event type, jump target and trailing nulls.
 */
package com.priratra.chengziqipao

import com.priratra.chengziqipao.utils.UserBehaviorTracker
import com.priratra.chengziqipao.utils.UserBehaviorTracker.BehaviorModule

/** The screens' analytics events, recorded through UserBehaviorTracker. */
class EventTracker {
    /**
     * A getter, so each call asks getInstance() again rather than holding an instance.
     */
    private val tracker get() = UserBehaviorTracker.getInstance()

    fun track(page: PageEvent, module: BehaviorModule, action: String, title: String) =
        tracker.trackBehavior(page, module, AnalyticsEvent.USER_CLICK, action, JumpTargetType.CONTENT, title, null, null, null, null, null)

    /**
     * A null tab falls back to label, so both text fields are filled. It records USER_INTO with a
     * PAGE target, unlike the click events.
     */
    fun trackStoreEvent(page: PageEvent, module: BehaviorModule, tab: String?, label: String) =
        tracker.trackBehavior(page, module, AnalyticsEvent.USER_INTO, label, JumpTargetType.PAGE, tab ?: label, null, null, null, null, null)

    /**
     * HomeScreen calls this on each text change, so every edit is recorded, not only searched
     * queries.
     */
    fun onSearchChanged(query: String) =
        tracker.trackBehavior(PageEvent.NOVEL_SEARCH_BOX, BehaviorModule.STORE, AnalyticsEvent.USER_CLICK, "搜索", JumpTargetType.CONTENT, query, null, null, null, null, null)

    fun onTabSelected(tab: String) =
        tracker.trackBehavior(PageEvent.NOVEL_STORE, BehaviorModule.STORE, AnalyticsEvent.USER_CLICK, "切换分类", JumpTargetType.PAGE, tab, null, null, null, null, null)
}
