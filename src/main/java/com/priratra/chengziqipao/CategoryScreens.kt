/*
 * Three browsing screens: one category's book list, a delayed search, and a category picker that
 * opens a category's list in its own place. Each screen keeps its own remembered state and fills
 * it from BookRepository in a LaunchedEffect keyed on its input, so a new key drops the old state
 * and cancels the old load. Results show through BookstoreSearchResults with the shared compact
 * listSpec, under a BackRow.
 */
package com.priratra.chengziqipao

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** A category's books from the novel API (the cached list first), or its error text. */
@Composable
fun CategoryScreen(repository: BookRepository, categoryId: String, categoryName: String, onBack: () -> Unit, onItemClick: (BookSummary) -> Unit) {
    // Keyed on categoryId, so a new category starts over from its own cache. This is null when
    // nothing is cached, and that null is what lets the loading text show.
    var books by remember(categoryId) { mutableStateOf(repository.findCachedBooks(30, genre = categoryId)?.items) }
    var error by remember(categoryId) { mutableStateOf<String?>(null) }
    // On success the fetched list replaces the cached one. On failure any cached list stays on
    // screen, with the error text above it.
    LaunchedEffect(categoryId) {
        // A path (a bookstore nav item's apiUrl) is fetched as it is; any other id is a category.
        runCatching { if (categoryId.startsWith("/")) repository.fetchBooksFromUrl(categoryId, false).items else repository.loadNovelBooks(pageSize = 30, genre = categoryId).items }
            .onSuccess { books = it }.onFailure { error = "分类内容暂时加载失败" }
    }
    Column(Modifier.fillMaxSize()) {
        BackRow(categoryName, onBack)
        error?.let { BookstoreErrorText(it) }
        // With neither a list nor an error, the loading text shows. An error without a list shows
        // only the error, because the else branch draws nothing.
        books?.let { BookstoreSearchResults(it, onItemClick, listSpec) } ?: if (error == null) LoadingState("正在加载") else Unit
    }
}

/** A search box whose trimmed text (2 characters or more) is searched after 260 ms, and its results. */
@Composable
fun SearchScreen(repository: BookRepository, onBack: () -> Unit, onItemClick: (BookSummary) -> Unit) {
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<BookSummary>?>(null) }
    LaunchedEffect(query) {
        val text = query.trim()
        // Clearing before the length check hides old results at once on every edit, including when
        // the query drops below 2 characters.
        results = null
        if (text.length < 2) return@LaunchedEffect
        // Each edit restarts this effect and cancels this delay, so only a query left unchanged
        // for 260 ms is searched.
        delay(260)
        // A failed search shows as an empty result list, not as an error.
        results = runCatching { repository.searchBooks(text, 1, 30).items }.getOrDefault(emptyList())
    }
    Column(Modifier.fillMaxSize()) {
        BackRow("搜索", onBack)
        HomeHeader(query) { query = it }
        // While results is null (a short query, or during the delay), nothing shows below the box.
        results?.let { BookstoreSearchResults(it, onItemClick, listSpec) }
    }
}

/** The server's categories; one tapped opens its books here, and back returns to the list. */
@Composable
fun ExploreTabScreen(repository: BookRepository, onBack: () -> Unit, onItemClick: (BookSummary) -> Unit) {
    var categories by remember { mutableStateOf(emptyList<Category>()) }
    var open by remember { mutableStateOf<Category?>(null) }
    // Loaded once. A failure leaves the list empty and shows no error.
    LaunchedEffect(Unit) { runCatching { repository.getCategories() }.onSuccess { categories = it } }
    // An open category replaces this whole screen, and the return below skips drawing the list.
    // Both the system back and the row's 返回 close only the category.
    open?.let { category ->
        BackHandler { open = null }
        CategoryScreen(repository, category.id, category.name, { open = null }, onItemClick)
        return
    }
    Column(Modifier.fillMaxSize()) {
        BackRow("分类", onBack)
        LazyColumn {
            items(categories) { category ->
                Text(category.name, Modifier.fillMaxWidth().clickable { open = category }.padding(18.dp, 12.dp), fontSize = 17.sp)
            }
        }
    }
}

/** The bookstore's compact layout, for its result grid. */
private val listSpec = BookstoreLayoutSpec(true, 18.dp, 46.dp, 14, 70.dp, 390.dp, (-36).dp, 108.dp, 16.dp, 12.dp, 28.dp)

@Composable
private fun BackRow(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onBack) { Text("返回") }
        Text(title, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}
