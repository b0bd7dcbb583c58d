/*
 * Lists the four kinds of jump target, each with its lowercase string value.
 */
package com.priratra.chengziqipao;

public enum JumpTargetType {
    PAGE("page"),
    PRODUCT("product"),
    CONTENT("content"),
    AD("ad");

    public final String value;

    JumpTargetType(String str) {
        this.value = str;
    }
}
