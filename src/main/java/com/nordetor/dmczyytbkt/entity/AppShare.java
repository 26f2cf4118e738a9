/*
 * Plain holder of an info string and a photo string.
 */
package com.nordetor.dmczyytbkt.entity;

public class AppShare {
    private String info;
    private String photo;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
