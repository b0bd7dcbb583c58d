/*
 * Fetches content for the payload through ChapterLoader.fetchContent and delivers it to a
 * JavaScript callback in the loader's WebView. functionName must first match a plain identifier
 * pattern; otherwise the task ends without doing anything, so only a bare JavaScript name is ever
 * spliced into script. Variant 0 answers a blank result at once with an empty intro, description
 * and chapters object, and hands any other result to a BackgroundTask coroutine. Other variants
 * always launch a BackgroundTaskLambda, which also receives the payload. Any exception, checked
 * ones included, propagates out of run.
 */
package com.priratra.chengziqipao;

import android.webkit.WebView;

import java.util.regex.Pattern;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import app.ads.BackgroundTaskLambda;

import org.json.JSONArray;
import org.json.JSONObject;

import app.background.BackgroundTask;

public final class JsCallbackTask implements Runnable {

    public final String functionName;
    public final ChapterLoader owner;
    public final String payload;
    public final int variant;

    public JsCallbackTask(int variant, ChapterLoader chapterLoader, String functionName, String payload) {
        this.variant = variant;
        this.functionName = functionName;
        this.owner = chapterLoader;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.variant) {
                case 0:
                    // "onBook_1" and "$cb" match. "a.b", "1x" and "f();x" do not.
                    if (!Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*").matcher(this.functionName).matches()) {
                        return;
                    }
                    String callbackFn = this.functionName;
                    ChapterLoader chapterLoader = this.owner;
                    String bookId = this.payload;
                    String readRawDataJson = chapterLoader.fetchContent(bookId);
                    if (StringsKt.isBlank(readRawDataJson)) {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("intro", "");
                        jSONObject.put("description", "");
                        jSONObject.put("chapters", new JSONArray());
                        String jSONObject2 = jSONObject.toString();
                        WebView webView = chapterLoader.webView;
                        // Quoting makes the JSON text a JavaScript string literal, so the callback
                        // receives a string to parse rather than an object.
                        String quoted = JSONObject.quote(jSONObject2);
                        // The window check keeps the page from throwing when the callback is not
                        // defined.
                        StringBuilder sb = new StringBuilder("javascript:if(window.");
                        sb.append(callbackFn);
                        sb.append(") { window.");
                        sb.append(callbackFn);
                        sb.append("(");
                        sb.append(quoted);
                        sb.append("); }");
                        // WebView calls have to be made on the thread that owns the view, so this
                        // branch requires the task to run there.
                        webView.evaluateJavascript(sb.toString(), null);
                        return;
                    }
                    // Runs in ApiConfig.scope, and run returns without waiting for delivery.
                    BuildersKt.launch(ApiConfig.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BackgroundTask(6, chapterLoader, callbackFn, readRawDataJson));
                    return;
                default:
                    if (!Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*").matcher(this.functionName).matches()) {
                        return;
                    }
                    String callbackFn2 = this.functionName;
                    ChapterLoader chapterLoader2 = this.owner;
                    String str3 = this.payload;
                    String readRawDataJson2 = chapterLoader2.fetchContent(str3);
                    // Unlike variant 0, there is no blank check here; the raw result and the
                    // payload both go to the coroutine.
                    BuildersKt.launch(ApiConfig.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BackgroundTaskLambda(chapterLoader2, callbackFn2, str3, readRawDataJson2, 7));
                    return;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked generic cast lets a checked exception leave run without being wrapped or
        // declared.
        throw (T) thrown;
    }
}
