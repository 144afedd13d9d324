/*
 * Holds the signed-in user. LoginActivity builds one from the login reply's data object (Id,
 * Identification, Mobile, TrueName, Avatar) and passes it to UserInfo.saveUserInfo. Other screens
 * read "id" and "identification" back through UserInfo.getUserInfo and send them with their
 * requests.
 */
package com.ralvivio.xzyd.entity;

public class User {
    private String id;
    private String identification;
    private String mobile;
    private String trueName;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

}
