package com.privevia.user.api.domain;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A user as the backend returns it (JSON fields of the same names).
 */
public class UserDO {
    public int id;
    public String phone;
    /** Not written when the user is stored on the phone. */
    @JSONField(serialize = false)
    public String password;
    public String nickname;
    /** URL of the head image on the backend. */
    public String headimg;
    public String wxunionid;

    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public String getNickname() {
        return nickname;
    }
}
