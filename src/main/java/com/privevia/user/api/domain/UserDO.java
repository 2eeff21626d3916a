package com.privevia.user.api.domain;

/**
 * A user as the backend returns it (JSON fields of the same names).
 */
public class UserDO {
    public int id;
    public String phone;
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
