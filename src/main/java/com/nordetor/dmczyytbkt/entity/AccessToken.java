/*
 * Holds one openid string behind a getter and setter.
 */
package com.nordetor.dmczyytbkt.entity;

public class AccessToken {
    private String openid;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
