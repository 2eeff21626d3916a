package com.privevia.user.api.domain;

/**
 * A user's sharing account: the code others sign up with and the cash requests made so far.
 */
public class UserShareDO {
    public String shareCode;
    public int cashRequests;
}
