package com.priratra.chengziqipao.utils;

/** Where an ad is shown; its value goes into the ad reports. */
public enum AdTriggerPoint {
    BANNER_READ_BOTTOM("banner_read_bottom"),
    INTER_MAIN("inter_main"),
    REWARDED_MAIN("rewarded_main"),
    REWARDED_READER_OPEN("rewarded_reader_open"),
    REWARDED_LISTEN("rewarded_listen"),
    REWARDED_READER("rewarded_reader"),
    REWARDED_OUT("rewarded_out"),
    REWARDED_LISTEN_DETAIL("rewarded_listen_detail");

    private final String value;

    AdTriggerPoint(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
