/*
 * Click handler that opens a book at the reader's current chapter. It copies the chapter list and
 * maps the saved 1-based chapter number to a clamped list index. It then turns every chapter into
 * an Episode and cleans the title and author, falling back to values taken from the book URL.
 * These go into a BookSummary, and a PlayBookStarter coroutine is launched in the given scope. An
 * empty list stops with a toast before any progress state is read.
 */
package com.priratra.chengziqipao;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import reader.PagerView;

public final class BookOpenClickListener implements View.OnClickListener {
    public final Context context;
    public final List items;
    public final MutableState chapterState;
    public final CoroutineScope scope;
    public final String bookTitle;
    public final String author;
    public final String bookUrl;
    public final String coverUrl;
    public final MutableState openState;
    public final Map extras;

    public BookOpenClickListener(
            List items,               // 书本目录列表
            Context context,          // 上下文
            String bookTitle,         // 书本标题
            String author,            // 作者
            String bookUrl,           // 书本URL
            String coverUrl,          // 封面URL
            CoroutineScope scope,     // 协程作用域
            MutableState chapterState,// 章节进度状态
            Map extras,               // 额外参数
            MutableState openState    // 开放状态
    ) {
        this.items = items;
        this.context = context;
        this.bookTitle = bookTitle;
        this.author = author;
        this.bookUrl = bookUrl;
        this.coverUrl = coverUrl;
        this.scope = scope;
        this.chapterState = chapterState;
        this.extras = extras;
        this.openState = openState;
    }

    @Override
    public final void onClick(View v) {
        State progressState = chapterState;
        // Works on a copy made at click time, so the chosen index and the episode list come from
        // the same snapshot.
        List chapterList = CollectionsKt.toList((Iterable) items);
        if (chapterList.isEmpty()) {
            Toast.makeText(context, "目录还在加载，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 1. 从进度状态获取当前章节序号（从1开始），读取失败时按第1章处理
        Object progress;
        // An exception while reading the state, including a failed cast to PagerView, is kept as a
        // Result.Failure and falls back to chapter 1 below. A null PagerView also gives 1.
        try {
            PagerView value = (PagerView) progressState.getValue();
            progress = value != null ? value.getCurChapIndex() : 1;
        } catch (Throwable e) {
            progress = new Result.Failure(e);
        }
        Integer defaultIndex = 1;
        int maxUnlockedChapterIndex = ((Number) (progress instanceof Result.Failure ? defaultIndex : progress)).intValue();
        // Turns the 1-based chapter number into a 0-based index clamped to the list. With 5
        // chapters, chapter 7 gives 6, clamped to 4. Chapter 0 gives -1, clamped to 0.
        int index = RangesKt.coerceIn(maxUnlockedChapterIndex - 1, 0, chapterList.size() - 1);
        ChapterLink currentChapter = (ChapterLink) chapterList.get(index);

        // 2. 将章节列表转换为Episode列表
        Iterable<ChapterLink> chapters = chapterList;
        // The list is presized to the chapter count, or to 10 if the size of the iterable is
        // unknown.
        Collection converted = new ArrayList(CollectionsKt.collectionSizeOrDefault(chapters, 10));
        int position = 0;
        for (Object item : chapters) {
            int episodeIndex = position;
            position = episodeIndex + 1;
            // Guards the running position against int overflow on a list longer than
            // Integer.MAX_VALUE.
            if (episodeIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            ChapterLink chapter = (ChapterLink) item;

            // Each episode gets the hash of its chapter URL, the title, the URL and its 0-based
            // position in the list. The remaining fields are left null.
            Episode episode = new Episode(
                    chapter.url.hashCode(), chapter.title, null,
                    null, null, chapter.url, episodeIndex
            );
            converted.add(episode);
        }
        ArrayList episodes = (ArrayList) converted;

        // 3. 清洗书籍信息
        String cleanedTitle = ApiConfig.cleanTitle(bookTitle);
        // A blank cleaned title falls back to one derived from the book URL. The author falls back
        // the same way two lines down.
        String safeTitle = StringsKt.isBlank(cleanedTitle) ? ApiConfig.titleFromUrl(bookUrl) : cleanedTitle;
        String cleanedAuthor = ApiConfig.cleanAuthor(author);
        String safeAuthor = StringsKt.isBlank(cleanedAuthor) ? ApiConfig.authorFromUrl(bookUrl) : cleanedAuthor;
        // The summary id is the hash of the book URL, so the same URL always gives the same id.
        int hashCode = bookUrl.hashCode();
        // In the summary a blank author becomes null, while a blank title becomes an empty string.
        String summaryAuthor = !StringsKt.isBlank(safeAuthor) ? safeAuthor : null;
        String summaryTitle = !StringsKt.isBlank(safeTitle) ? safeTitle : "";
        BookSummary bookSummary = new BookSummary(
                hashCode, coverUrl, null, null, summaryAuthor,
                null, null, summaryTitle, bookUrl, null,
                0L, null, null, null, null,
                null, null, null, "reading", "welfare"
        );

        PlayBookStarter playBookStarterLambda = new PlayBookStarter(
                context,
                bookSummary,
                episodes,
                index,
                extras,
                currentChapter,
                safeAuthor,
                openState
        );

        // Playback starts asynchronously: onClick returns at once, and the starter works with the
        // index and episodes built above.
        BuildersKt.launch(
                scope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                (Function2) (s, c) -> playBookStarterLambda.start((Continuation) c)
        );
    }
}
