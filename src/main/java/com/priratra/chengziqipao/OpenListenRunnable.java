/*
 * Runnable that starts listening to a book requested by a web page. It parses the metadata JSON
 * through the bridge, saves the book info and shows a toast. It then launches BookPlaybackStarter
 * in ApiConfig's scope with the requested episode index and position. A blank book URL, or an
 * exception during these steps, ends with a toast instead, and nothing is launched.
 */
package com.priratra.chengziqipao;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class OpenListenRunnable implements Runnable {
    public final WelfareJsBridge bridge;
    public final String metaJson;
    public final int episodeIndex;
    public final String positionMsJson;

    public OpenListenRunnable(int episodeIndex, WelfareJsBridge welfareJsBridge, String metaJson, String positionMsJson) {
        this.bridge = welfareJsBridge;
        this.metaJson = metaJson;
        this.episodeIndex = episodeIndex;
        this.positionMsJson = positionMsJson;
    }

    @Override
    public final void run() {
        WelfareJsBridge welfareJsBridge = this.bridge;
        View view = welfareJsBridge.webView;
        String metaJson = this.metaJson;
        int episodeIndex = this.episodeIndex;
        String positionMsJson = this.positionMsJson;
        try {
            // Any Exception from parsing, saving or building the starter lands in the catch below.
            // Errors are not caught.
            ChapterRequest chapterRequest = welfareJsBridge.parseRequest(metaJson);
            String bookUrl = chapterRequest.url;
            if (StringsKt.isBlank(bookUrl)) {
                Toast.makeText(view.getContext(), "无法获取书籍地址", 0).show();
            } else {
                // Book info is saved before playback is launched, so it stays stored even if the
                // starter later fails.
                ApiConfig.saveBookInfo(bookUrl, chapterRequest.title, chapterRequest.coverUrl, chapterRequest.author);
                Toast.makeText(view.getContext(), "正在准备听书...", 0).show();
                BookPlaybackStarter starter = new BookPlaybackStarter(new ChapterLoader(welfareJsBridge.webView), chapterRequest, episodeIndex, positionMsJson);
                // launch returns at once, so run does not wait for chapter loading or playback.
                BuildersKt.launch(ApiConfig.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, starter::invoke);
            }
        } catch (Exception e) {
            Log.e("WelfareJsBridge", "openListen parse error", e);
            Toast.makeText(welfareJsBridge.webView.getContext(), "听书启动失败", 0).show();
        }
    }
}
