/*
 * Runnable for two web-bridge tasks chosen by kind. Kind 0 runs a script in the WebView that calls
 * the window function named by argument with the string '[]', if that function exists. Any other
 * kind parses argument as book metadata, saves the book info and calls the bridge's onOpenBook
 * with URL, title and cover. A blank URL or an exception during these steps shows a toast instead.
 */
package com.priratra.chengziqipao;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.UUID;

import kotlin.text.StringsKt;

public final class WebBookRunnable implements Runnable {
    public final int kind;
    public final WelfareJsBridge bridge;
    public final String argument;

    public WebBookRunnable(WelfareJsBridge welfareJsBridge, String argument, int kind) {
        this.kind = kind;
        this.bridge = welfareJsBridge;
        this.argument = argument;
    }

    @Override
    public final void run() {
        WelfareJsBridge welfareJsBridge = this.bridge;
        switch (this.kind) {
            case 0:
                WebView webView = welfareJsBridge.webView;
                String selector = this.argument;
                // The selector text is inserted into the script as given. For example, selector
                // onBooks produces javascript:if(window.onBooks) { window.onBooks('[]'); }.
                StringBuilder script = new StringBuilder().append("javascript:if(window.").append(selector).append(") { window.");
                // No result callback is passed, so the value the script returns is discarded.
                webView.evaluateJavascript(script.append(selector).append("('[]'); }").toString(), null);
                return;
            default:
                View view = welfareJsBridge.webView;
                String metaJson = this.argument;
                try {
                    ChapterRequest chapterRequest = welfareJsBridge.parseRequest(metaJson);
                    String bookUrl = chapterRequest.url;
                    String title = chapterRequest.title;
                    Log.i("WelfareJsBridge", "解析后的元数据 - title: " + title + ", url: " + bookUrl);
                    String coverUrl = chapterRequest.coverUrl;
                    String uuid = UUID.randomUUID().toString();
                    if (StringsKt.isBlank(bookUrl)) {
                        Log.e("WelfareJsBridge", "书籍 URL 为空，无法打开");
                        Toast.makeText(view.getContext(), "无法获取书籍地址", 0).show();
                    } else {
                        // Book info is saved before onOpenBook is called.
                        ApiConfig.saveBookInfo(bookUrl, title, coverUrl, chapterRequest.author);
                        Log.i("WelfareJsBridge", "调用 onOpenBook 回调");
                        welfareJsBridge.onOpenBook.invoke(bookUrl, title, coverUrl);
                        Log.i("WelfareJsBridge", "onOpenBook 回调执行完成");
                    }
                    return;
                } catch (Exception e) {
                    Log.e("WelfareJsBridge", "openRead parse error", e);
                    Toast.makeText(view.getContext(), "打开书籍失败: " + e.getMessage(), 0).show();
                    return;
                }
        }
    }
}
