/*
 * Holds a chapter's title and URL as an immutable, serializable value that compares and hashes by
 * both fields together.
 */
package com.priratra.chengziqipao;

import java.io.Serializable;

public final class ChapterLink implements Serializable {
    public final String title;
    public final String url;

    public ChapterLink(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ChapterLink) {
                ChapterLink other = (ChapterLink) obj;
                return this.title.equals(other.title) && this.url.equals(other.url);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Both fields must be non-null, as equals and hashCode dereference them; equal links get
        // equal hashes because both methods use the same two fields.
        return (this.title.hashCode() * 31 + this.url.hashCode()) * 31;
    }

    public final String toString() {
        return "Chapter(title=" + this.title + ", url=" + this.url + ", content=null)";
    }
}
