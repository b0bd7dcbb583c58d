/*
 * Builds the rows of one home tab inside a LazyListScope, and picks the layout from
 * homeConfigTab.key: "fiction", "danmei", "male", or any other key. Each branch adds items in a
 * fixed top-to-bottom order, and every item's content is an object that wraps the data and
 * callbacks it needs. A section with no entry in sectionItemsByKey, or with an empty list there,
 * falls back to the flat sections list. Within one branch, the section items share the same key
 * sets, so those sets are reused by every section item in that branch rather than rebuilt for each
 * one.
 */
package com.priratra.chengziqipao

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer

internal class HomeSectionsBuilder(
    private val homeConfigTab: HomeConfigTab,
    private val sectionItemsByKey: Map<String, List<BookSummary>>,
    private val sections: List<BookSummary>,
    private val onItemClick: Function1<BookSummary, Unit>,
    private val actions: BookstoreActions,
    private val navigation: Function2<Composer, Int, Unit>,
    private val onSectionClick: Function1<HomeConfigSection, Unit>,
    private val onSectionMoreClick: Function1<HomeConfigSection, Unit>,
) : Function1<LazyListScope, Unit> {

    override fun invoke(scope: LazyListScope): Unit {
        val sectionItemsByKey = sectionItemsByKey
        val sections = sections
        val navigation = navigation
        val onSectionMoreClick = onSectionMoreClick
        val onItemClick = onItemClick
        val onSectionClick = onSectionClick
        val activeBanner = actions
        val stableBanner = homeConfigTab.banner
        // The single banner slot counts only when the banner exists, is enabled and has a
        // non-blank url; for example, an enabled banner whose url is " " gives false.
        val hasBannerSlot = stableBanner != null && stableBanner.enabled && !stableBanner.url.isBlank()
        val searchSection = homeConfigTab.nav
        val sections2 = homeConfigTab.sections
        val banners = homeConfigTab.banners
        // Matching is by exact string, so any key other than the three named ones uses the generic
        // layout in the else branch.
        when (homeConfigTab.key) {
            "fiction" -> {
                // Only the first section of each type is used; if no section has that type the
                // value is null, and its row falls back to sections or is skipped.
                val rankTabs = sections2.firstOrNull {
                    it.type == "rank_tabs"
                }
                val grid4x2 = sections2.firstOrNull { section ->
                    section.type == "grid_4x2"
                }
                val weekly = sections2.firstOrNull { section ->
                    section.type == "weekly"
                }
                // If the rank_tabs section is missing, or its item list is null or empty, the flat
                // sections list is the source; up to 8 is passed as the count.
                val rankTabSection = sectionItemsByKey[rankTabs?.key].takeIf { books ->
                    !books.isNullOrEmpty()
                } ?: sections
                val rankTabItems = BookstoreScreenParts.pickUnique(rankTabSection, emptySet(), 8)
                val topGrid2Section = run {
                    val topGrid4Section = sectionItemsByKey[grid4x2?.key]
                    if (topGrid4Section.isNullOrEmpty()) {
                        sections
                    } else {
                        topGrid4Section
                    }
                }
                // The keys of the rank picks are passed in here, so the grid pick of 5 is computed
                // against what the rank row already took.
                val topGrid2Pick = BookstoreScreenParts.pickUnique(
                    topGrid2Section,
                    BookstoreScreenParts.dedupKeys(rankTabItems),
                    5,
                )
                val rankTabSection2 = sectionItemsByKey[weekly?.key]
                // The weekly pick is passed the keys of both earlier picks, so the three picks
                // must be computed in this order.
                val weeklyPick = BookstoreScreenParts.pickUnique(
                    if (rankTabSection2.isNullOrEmpty()) sections else rankTabSection2,
                    BookstoreScreenParts.dedupKeys(rankTabItems) + BookstoreScreenParts.dedupKeys(topGrid2Pick),
                    5,
                )
                // Both header keys go through one shared set, and rankTabs is resolved before
                // grid4x2.
                val sectionDedupKeys = LinkedHashSet<String>()
                val rankTabsKey = BookstoreScreenParts.uniqueSectionKey(rankTabs, sectionDedupKeys)
                val gridHeader2Key = BookstoreScreenParts.uniqueSectionKey(grid4x2, sectionDedupKeys)
                // Items are added in this order: rank tabs, a slot item, the optional banner, the
                // grid, then weekly if present.
                scope.item(content = BookstoreTabItemRenderer(rankTabItems, onItemClick, activeBanner, rankTabsKey, navigation, rankTabs))
                scope.item(content = ComposeSlotLambda(activeBanner, 1))
                if (hasBannerSlot) {
                    scope.item(
                        content = BannerItemContent(
                            homeConfigTab,
                            sections,
                            onItemClick,
                            activeBanner,
                            1,
                        ),
                    )
                }
                scope.item(
                    content = BookstoreTabItemRenderer(grid4x2, topGrid2Pick, onItemClick, gridHeader2Key, activeBanner, navigation, 0),
                )
                // weeklyPick is computed in every case, but its item is added only when a weekly
                // section exists.
                if (weekly != null) {
                    scope.item(
                        content = UiStateLambda(activeBanner, weeklyPick, onItemClick, weekly, onSectionClick, 1),
                    )
                }
            }

            "danmei" -> {
                // The banner list is chosen in this order: the banners list if it is non-empty,
                // else the single banner wrapped in a list, else an empty list.
                val originalValue = if (banners.isEmpty()) {
                    if (stableBanner != null) {
                        listOf(stableBanner)
                    } else {
                        emptyList()
                    }
                } else {
                    banners
                }
                // The carousel item is added when at least one entry is enabled and has a
                // non-blank url; for example, [disabled, enabled with url] still adds it.
                if (originalValue.any { adapterItem ->
                        adapterItem.enabled && !adapterItem.url.isBlank()
                    }) {
                    scope.item(content = androidx.compose.foundation.lazy.layout.i(originalValue, sections, onItemClick, activeBanner, 2))
                }
                if (searchSection != null && searchSection.enabled) {
                    scope.item(content = NavItemContent(homeConfigTab, navigation, activeBanner, 1))
                }
                // The first weekly section is held back and rendered after all other sections.
                val weeklyKey = sections2.firstOrNull { section ->
                    section.type == "weekly"
                }
                val uniqueSectionKeys = LinkedHashSet<String>()
                val uniqueHeaderKeys = LinkedHashSet<String>()
                // Every weekly-type section is removed from the body, not just the first; for
                // example, [weekly A, rank, weekly B] gives a body of [rank], and only A is
                // rendered at the end.
                val templateBodySections = ArrayList<HomeConfigSection>()
                for (section in sections2) {
                    if (section.type != "weekly") {
                        templateBodySections += section
                    }
                }
                for (index in templateBodySections.indices) {
                    val section = templateBodySections[index]
                    scope.item(
                        content = SectionItemContent(
                            section,
                            sectionItemsByKey,
                            sections,
                            uniqueSectionKeys,
                            uniqueHeaderKeys,
                            onItemClick,
                            navigation,
                            onSectionMoreClick,
                            onSectionClick,
                            activeBanner,
                            1,
                        ),
                    )
                }
                // The weekly item receives the same uniqueSectionKeys set as the body items above
                // it.
                if (weeklyKey != null) {
                    scope.item(
                        content = WeeklySectionContent(
                            sectionItemsByKey,
                            weeklyKey,
                            uniqueSectionKeys,
                            onItemClick,
                            activeBanner,
                            onSectionClick,
                            sections,
                        ),
                    )
                }
            }

            "male" -> {
                // This layout has no banner; every section, weekly included, is rendered in its
                // configured order, with 2 as the last argument.
                if (searchSection != null && searchSection.enabled) {
                    scope.item(content = NavItemContent(homeConfigTab, navigation, activeBanner, 2))
                }
                val templateUniqueSectionKeys23 = LinkedHashSet<String>()
                val templateUniqueHeaderKeys23 = LinkedHashSet<String>()
                for (bodySection23 in sections2) {
                    scope.item(
                        content = SectionItemContent(
                            bodySection23,
                            sectionItemsByKey,
                            sections,
                            templateUniqueSectionKeys23,
                            templateUniqueHeaderKeys23,
                            onItemClick,
                            navigation,
                            onSectionMoreClick,
                            onSectionClick,
                            activeBanner,
                            2,
                        ),
                    )
                }
            }

            else -> {
                // The generic layout puts the banner first, then the nav, then every section in
                // order, each with 0 as the last argument.
                if (hasBannerSlot) {
                    scope.item(
                        content = BannerItemContent(
                            homeConfigTab,
                            sections,
                            onItemClick,
                            activeBanner,
                            0,
                        ),
                    )
                }
                if (searchSection != null && searchSection.enabled) {
                    scope.item(content = NavItemContent(homeConfigTab, navigation, activeBanner, 0))
                }
                val templateUniqueSectionKeys = LinkedHashSet<String>()
                val templateUniqueHeaderKeys = LinkedHashSet<String>()
                for (bodySection in sections2) {
                    scope.item(
                        content = SectionItemContent(
                            bodySection,
                            sectionItemsByKey,
                            sections,
                            templateUniqueSectionKeys,
                            templateUniqueHeaderKeys,
                            onItemClick,
                            navigation,
                            onSectionMoreClick,
                            onSectionClick,
                            activeBanner,
                            0,
                        ),
                    )
                }
            }
        }
    }
}
