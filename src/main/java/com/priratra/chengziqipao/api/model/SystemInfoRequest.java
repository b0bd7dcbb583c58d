package com.priratra.chengziqipao.api.model;

/** Body of the startup system-info request. */
public class SystemInfoRequest {
    private final String pkgName;
    private final int channel;

    public SystemInfoRequest(String pkgName, int channel) {
        this.pkgName = pkgName;
        this.channel = channel;
    }
}
