/*
 * Describes one home-screen section as a title and tab pair, exposed through CategoryEntry and
 * compared by both values.
 */
package com.priratra.chengziqipao;

public final class HomeSectionSpec implements CategoryEntry {
    public final String title;
    public final String tab;

    public HomeSectionSpec(String title, String tab) {
        this.title = title;
        this.tab = tab;
    }

    /**
     * CategoryEntry's tag is the tab string, so callers keyed by tag see the tab.
     */
    public String getTag() {
        return this.tab;
    }

    public String getTitle() {
        return this.title;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HomeSectionSpec) {
                HomeSectionSpec other = (HomeSectionSpec) obj;
                return this.title.equals(other.title) && this.tab.equals(other.tab);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.title.hashCode() * 31;
        // Combines the two as title hash times 31 plus tab hash, matching the fields that equals
        // compares.
        return this.tab.hashCode() + hashCode;
    }

    public final String toString() {
        return "HomeSectionSpec(title=" + this.title + ", tab=" + this.tab + ")";
    }
}
