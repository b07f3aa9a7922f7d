/*
 * Stand-in for the closed platform SDK (com.zego.appdc.user): ZegoUserInfo, one user or one
 * department as the user and conference services hand it to the app. Immutable.
 */
package com.zego.appdc.user;

public class ZegoUserInfo {

    private final long id;
    private final String name;
    private final String cellphone;
    private final String email;
    private final String companyName;
    private final boolean user;

    /**
     * Built by the stand-ins only. isUser false means the entry is a department.
     */
    public ZegoUserInfo(long id, String name, String cellphone, String email, String companyName, boolean isUser) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.cellphone = cellphone == null ? "" : cellphone;
        this.email = email == null ? "" : email;
        this.companyName = companyName == null ? "" : companyName;
        this.user = isUser;
    }

    public long id() {
        return id;
    }

    public String name() {
        return name;
    }

    public String cellphone() {
        return cellphone;
    }

    public String email() {
        return email;
    }

    public String companyName() {
        return companyName;
    }

    public boolean isUser() {
        return user;
    }

    @Override
    public String toString() {
        return "ZegoUserInfo{id=" + id + ", name=" + name + ", user=" + user + "}";
    }
}
