package com.mobile.auth.gatewayauth.model;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for the carrier one-tap sign-in SDK (com.mobile.auth.gatewayauth): one report of the
 * SDK, sent as JSON. Codes: 600001 auth page shown, 600000 token issued, others failures.
 */
public class TokenRet {
    private String code;
    private String msg;
    private String token;

    public TokenRet() {
    }

    public TokenRet(String code, String msg, String token) {
        this.code = code;
        this.msg = msg;
        this.token = token;
    }

    public static TokenRet fromJson(String json) {
        return JSON.parseObject(json, TokenRet.class);
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
