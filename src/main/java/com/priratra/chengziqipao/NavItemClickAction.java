/*
 * Click action for a home navigation item that calls onEnterReader with the item's display label
 * and the stored rank title. The label is the item's content title, or its plain title when the
 * content title is blank. All three kinds work this way, so kind does not change the call made.
 */
package com.priratra.chengziqipao;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class NavItemClickAction implements Function0 {
    public final int kind;
    public final Function2 onEnterReader;
    public final HomeConfigNavItem item;
    public final String rankTitle;

    public NavItemClickAction(Function2 onEnterReader, HomeConfigNavItem homeConfigNavItem, String rankTitle, int kind) {
        this.kind = kind;
        this.onEnterReader = onEnterReader;
        this.item = homeConfigNavItem;
        this.rankTitle = rankTitle;
    }

    @Override
    // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                HomeConfigNavItem item = this.item;
                String label = item.getContentTitle();
                // Blank includes empty and whitespace-only text, so a content title of two spaces
                // falls back to getTitle().
                if (kotlin.text.StringsKt.isBlank(label)) {
                    label = item.getTitle();
                }
                this.onEnterReader.invoke(label, this.rankTitle);
                return Unit.INSTANCE;
            }
            case 1: {
                HomeConfigNavItem item = this.item;
                String label = item.getContentTitle();
                String text;
                if (kotlin.text.StringsKt.isBlank(label)) {
                    text = item.getTitle();
                } else {
                    // This branch calls getContentTitle() a second time instead of reusing label,
                    // so its result matches the other branches when the getter returns the same
                    // value on each call.
                    text = item.getContentTitle();
                }
                this.onEnterReader.invoke(text, this.rankTitle);
                return Unit.INSTANCE;
            }
            default: {
                HomeConfigNavItem item = this.item;
                String label = item.getContentTitle();
                if (kotlin.text.StringsKt.isBlank(label)) {
                    label = item.getTitle();
                }
                this.onEnterReader.invoke(label, this.rankTitle);
                return Unit.INSTANCE;
            }
        }
    }
}
