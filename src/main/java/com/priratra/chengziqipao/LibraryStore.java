/*
 * Stores lists of BookSummary as JSON strings in preferences under fixed keys and reads them back.
 * Each write keeps at most 200 entries. A read returns an empty list when the data is absent or
 * cannot be decoded.
 */
package com.priratra.chengziqipao;

import android.content.SharedPreferences;

import java.util.List;

import kotlin.Result;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.json.Json;

public final class LibraryStore {
    private static final SerializerCompanion Companion = new SerializerCompanion();
    public final LibraryPrefs preferences = new LibraryPrefs();
    public final Json json = BookModelsKt.getAppJson();

    public final List<BookSummary> readBooks(String str) {
        SharedPreferences sharedPreferences = this.preferences.prefs;
        String str2 = null;
        if (sharedPreferences != null) {
            str2 = sharedPreferences.getString(str, null);
        }
        // A missing preferences object and a missing key both give an empty list.
        if (str2 == null) {
            return EmptyList.INSTANCE;
        }
        Object obj;
        try {
            Json json = this.json;
            obj = (List) json.decodeFromString(new ArrayListSerializer(BookSummary.Companion.serializer()), str2);
        } catch (Throwable th) {
            obj = new Result.Failure(th);
        }
        if (!(obj instanceof Result.Failure)) {
            return (List) obj;
        }
        return EmptyList.INSTANCE;
    }

    public final void saveFavorites(List list) {
        // Keeps the first 200 items, so a list of 250 books is stored as its first 200 and the
        // last 50 are dropped.
        List trimmed = CollectionsKt.take(list, 200);
        Json json = this.json;
        this.preferences.saveString("library_favorites_v1", json.encodeToString(new ArrayListSerializer(BookSummary.Companion.serializer()), trimmed));
    }

    public final void saveHistory(List list) {
        List trimmed = CollectionsKt.take(list, 200);
        Json json = this.json;
        this.preferences.saveString("library_history_v1", json.encodeToString(new ArrayListSerializer(BookSummary.Companion.serializer()), trimmed));
    }
}
