package com.priratra.chengziqipao.api.model;

/** The "data" of a sign-in or token-check reply. */
public class LoginResponse {
    private String token;
    private String showUserId;
    private boolean umInit;

    public String getToken() {
        return token;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public boolean isUmInit() {
        return umInit;
    }
}
