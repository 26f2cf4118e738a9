package com.nordetor.dmczyytbkt;

/** App settings; the keys are placeholders until a release build sets the real ones. */
public class DataSave {
    public static String wx_app_id = "wx5d1c3a8e0f7b2946";
    public static String wx_app_secret = "6e1f0b9c2d7a4358e9c1b0a2f3d4e5a6";
    public static String sign_key = "c8f2a17e5b3d4096";
    public static String vendor_url = "https://app.appvendor.example";
    public static String wx_api_url = "https://api.weixin.qq.com";
}
