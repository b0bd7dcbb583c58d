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

import reader.PagerView;

public final class BookOpenClickListener implements View.OnClickListener {
    public final Context context;
    public final List items;
    public final MutableState chapterState;
    public final y4.c0_2 scope;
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
            y4.c0_2 scope,            // 协程作用域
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
        List chapterList = a4.w.L0((Iterable) items);
        if (chapterList.isEmpty()) {
            Toast.makeText(context, "目录还在加载，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        // 1. 从进度状态获取当前章节序号（从1开始），读取失败时按第1章处理
        Object progress;
        try {
            PagerView value = (PagerView) progressState.getValue();
            progress = value != null ? value.getCurChapIndex() : 1;
        } catch (Throwable e) {
            progress = new z3.j_2(e);
        }
        Integer defaultIndex = 1;
        int maxUnlockedChapterIndex = ((Number) (progress instanceof z3.j_2 ? defaultIndex : progress)).intValue();
        int index = a4.x.r(maxUnlockedChapterIndex - 1, 0, chapterList.size() - 1);
        ChapterLink currentChapter = (ChapterLink) chapterList.get(index);

        // 2. 将章节列表转换为Episode列表
        Iterable<ChapterLink> chapters = chapterList;
        Collection converted = new ArrayList(a4.x.v(chapters, 10));
        int position = 0;
        for (Object item : chapters) {
            int episodeIndex = position;
            position = episodeIndex + 1;
            if (episodeIndex < 0) {
                a4.x.S();
                throw null;
            }
            ChapterLink chapter = (ChapterLink) item;

            Episode episode = new Episode(
                    chapter.url.hashCode(), chapter.title, null,
                    null, null, null, chapter.url,
                    null, episodeIndex, null, 700,
                    null
            );
            converted.add(episode);
        }
        List episodes = (List) converted;

        // 3. 清洗书籍信息
        String cleanedTitle = ApiConfig.cleanTitle(bookTitle);
        String safeTitle = v4.n_2.p0(cleanedTitle) ? ApiConfig.titleFromUrl(bookUrl) : cleanedTitle;
        String cleanedAuthor = ApiConfig.cleanAuthor(author);
        String safeAuthor = v4.n_2.p0(cleanedAuthor) ? ApiConfig.authorFromUrl(bookUrl) : cleanedAuthor;
        int hashCode = bookUrl.hashCode();
        String summaryAuthor = !v4.n_2.p0(safeAuthor) ? safeAuthor : null;
        String summaryTitle = !v4.n_2.p0(safeTitle) ? safeTitle : null;
        BookSummary bookSummary = new BookSummary(
                hashCode, coverUrl, null, null, summaryAuthor,
                null, null, summaryTitle, bookUrl, null,
                0, null, null, null, null,
                null, null, null, null, "reading",
                "welfare", 523884, null
        );

        PlayBookStarter playBookStarterLambda = new PlayBookStarter(
                context,
                bookSummary,
                episodes,
                index,
                extras,
                currentChapter,
                safeAuthor,
                openState,
                null
        );

        y4.e0_2.z(
                scope,
                null,
                null,
                playBookStarterLambda,
                3
        );
    }
}
