// placeholders until the store branch merges
package com.priratra.chengziqipao

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Suppress("UNUSED_PARAMETER")
@Composable
fun CategoryScreen(repository: BookRepository, categoryId: String, categoryName: String, onBack: () -> Unit, onItemClick: (BookSummary) -> Unit) =
    TextButton(onClick = onBack) { Text("返回 $categoryName") }

@Suppress("UNUSED_PARAMETER")
@Composable
fun SearchScreen(repository: BookRepository, onBack: () -> Unit, onItemClick: (BookSummary) -> Unit) =
    TextButton(onClick = onBack) { Text("返回 搜索") }

@Suppress("UNUSED_PARAMETER")
@Composable
fun ExploreTabScreen(repository: BookRepository, onBack: () -> Unit, onItemClick: (BookSummary) -> Unit) =
    TextButton(onClick = onBack) { Text("返回 分类") }
