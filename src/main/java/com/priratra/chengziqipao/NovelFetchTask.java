/*
 * Runs one page-fetch job chosen by kind. Kind 0 returns ChapterParser.fetchChapterContent for the
 * URL. Kind 1 turns the parsed chapter links into Episode objects numbered from 0. Any other kind
 * returns a cover image URL, or "" when none is found or fetching fails. The body has no
 * suspension point, so each call to invoke finishes in one pass of invokeSuspend.
 */
package com.priratra.chengziqipao;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// kind 0: chapter content, 1: chapter list, otherwise: cover image URL
public final class NovelFetchTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int kind;
    public final String pageUrl;

    public NovelFetchTask(String pageUrl, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.pageUrl = pageUrl;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Copies pageUrl and keeps 0 and 1 as they are; any other kind becomes 2, which still
        // reaches the default, cover-image branch.
        switch (this.kind) {
            case 0:
                return new NovelFetchTask(this.pageUrl, continuation, 0);
            case 1:
                return new NovelFetchTask(this.pageUrl, continuation, 1);
            default:
                return new NovelFetchTask(this.pageUrl, continuation, 2);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // Each call runs on a fresh instance built by create, then starts it with Unit as
                // the incoming result.
                return ((NovelFetchTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((NovelFetchTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((NovelFetchTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.kind) {
            case 0:
                // throwOnFailure rethrows only if the incoming value is a failed Result; the Unit
                // passed by invoke goes through.
                ResultKt.throwOnFailure(obj);
                return ChapterParser.fetchChapterContent(this.pageUrl);
            case 1:
                ResultKt.throwOnFailure(obj);
                Iterable chapterList = (Iterable) ChapterParser.getChapterList(this.pageUrl);
                // Uses the list size as the capacity when the chapter list is a Collection,
                // otherwise 10.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(chapterList, 10));
                int index = 0;
                for (Object item : chapterList) {
                    int nextIndex = index + 1;
                    // index only goes negative after int overflow, which takes more than
                    // Integer.MAX_VALUE chapters.
                    if (index < 0) {
                        CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    ChapterLink chapterLink = (ChapterLink) item;
                    // The position is the link's zero-based order, so the third link becomes an
                    // Episode with index 2, its title and its url; the id is 0.
                    arrayList.add(new Episode(0, chapterLink.title, null, null, null, chapterLink.url, index));
                    index = nextIndex;
                }
                return arrayList;
            default:
                ResultKt.throwOnFailure(obj);
                String pageUrl = this.pageUrl;
                // Cover lookup order: og:image meta, then the first element matching the image
                // selectors, preferring its data-original attribute over its src. For each
                // attribute the absolute form comes first, then the raw value resolved against
                // pageUrl.
                try {
                    Element document = ChapterParser.fetchDocument(pageUrl);
                    if (document != null) {
                        String attr = document.select("meta[property=og:image]").attr("content");
                        CharSequence trim = StringsKt.trim(attr);
                        String ogImage = trim.toString();
                        // The trimmed og:image wins unless it is blank or contains "nocover"
                        // (case-sensitive). For example, " /img/1.jpg " becomes "/img/1.jpg",
                        // which is resolved against pageUrl.
                        if (!StringsKt.isBlank(ogImage) && !StringsKt.contains(ogImage, "nocover", false)) {
                            return ChapterParser.resolveUrl(pageUrl, ogImage);
                        }
                        Elements select = document.select("div#bookimg img, div.bookimg img, div#fmimg img, div.bookinfo img, div.border_left img, div.pic img, div.img img, div.cover img, dt img, .info1 img, .info img, .panel-body img");
                        // With no match, element is null and every later check falls through to
                        // the "" return.
                        Element element = (Element) CollectionsKt.firstOrNull(select);
                        if (element != null) {
                            // The abs: prefix makes jsoup resolve the attribute against the
                            // document's base URI. It gives a blank string when the attribute is
                            // missing or cannot be resolved, and blank counts as absent here.
                            String dataOriginal = element.attr("abs:data-original");
                            if (dataOriginal != null) {
                                if (StringsKt.isBlank(dataOriginal)) {
                                    dataOriginal = null;
                                }
                                if (dataOriginal != null) {
                                    return dataOriginal;
                                }
                            }
                        }
                        if (element != null) {
                            String attr2 = element.attr("data-original");
                            if (attr2 != null) {
                                if (StringsKt.isBlank(attr2)) {
                                    attr2 = null;
                                }
                                if (attr2 != null) {
                                    return ChapterParser.resolveUrl(pageUrl, attr2);
                                }
                            }
                        }
                        // The same two steps for src: the absolute form if non-blank, else the raw
                        // src resolved against pageUrl, else "".
                        String attr3 = element != null ? element.attr("abs:src") : null;
                        String coverUrl = (attr3 == null || StringsKt.isBlank(attr3)) ? null : attr3;
                        if (coverUrl == null) {
                            String attr4 = element != null ? element.attr("src") : null;
                            String src = (attr4 == null || StringsKt.isBlank(attr4)) ? null : attr4;
                            if (src != null) {
                                coverUrl = ChapterParser.resolveUrl(pageUrl, src);
                            } else {
                                coverUrl = null;
                            }
                            if (coverUrl == null) {
                                return "";
                            }
                        }
                        return coverUrl;
                    }
                } catch (Exception e) {
                }
                // Reached when fetchDocument returns null or anything in the try throws.
                return "";
        }
    }
}
