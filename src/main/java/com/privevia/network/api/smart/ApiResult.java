package com.privevia.network.api.smart;

/**
 * The backend's answer: {"code": 0, "msg": "...", "data": ...}. Code 0 is success; any other
 * code is an error told by msg.
 */
public class ApiResult<T> {
    public static final int CODE_SUCCESS = 0;
    /** The code of an answer that never came or could not be read. */
    public static final int CODE_NETWORK_ERROR = -1;

    private int code;
    private String msg;
    private T data;

    public ApiResult() {
    }

    public ApiResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
