/*
 * Mutable record of the signed-in user, read and written through MyApplication.m_User.
 */
package com.nordetor.dmczyytbkt.application;

public class NewUserInfo {
    public int m_ID;
    public int m_CurBookid;
    public boolean m_checkstatus;
    public String m_WXstate = "";
}
