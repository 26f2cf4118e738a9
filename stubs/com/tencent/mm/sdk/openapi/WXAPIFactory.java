// Stand-in for the WeChat SDK (com.tencent.mm.sdk) and the WeChat app, which no registry serves. It
// answers each request at once by starting the app's wxapi activity, as WeChat would: sign-in is
// approved for the account below, a share succeeds, and a payment is never made (errCode -2).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    /** The signed-in WeChat user's openid. */
    public static String account = "oStandInUser";
    /** The last request WeChat received. */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                String pkg = context.getPackageName();
                boolean pay = req.getType() == 5;
                Intent answer = new Intent().setClassName(pkg, pkg + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("wx_type", req.getType()).putExtra("wx_errcode", pay ? -2 : 0);
                if (req instanceof SendAuth.Req) {
                    answer.putExtra("wx_state", ((SendAuth.Req) req).state).putExtra("wx_code", account + "." + System.nanoTime());
                }
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                final int type = intent.getIntExtra("wx_type", 0);
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.state = intent.getStringExtra("wx_state");
                auth.code = intent.getStringExtra("wx_code");
                BaseResp resp = type == 1 ? auth : new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra("wx_errcode", 0);
                if (type != 0) {
                    handler.onResp(resp);
                }
                return type != 0;
            }
        };
    }
}
