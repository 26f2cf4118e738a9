/*
 * Receives the WeChat SDK's callbacks for this app's authorization and share requests and turns a
 * successful login into a restart at LoginActivity. onCreate builds the shared WXapi and hands it
 * the launch intent, and onNewIntent reuses that instance, so onCreate must have run first. The
 * SDK then calls onResp: a "UserLogin" authorization is exchanged for an access token by an HTTP
 * POST in getWXAccessToken, and a "ReLogin" authorization is sent through AsyncHttpPost, whose
 * reply reaches userHandler. Both paths end by closing every tracked activity and opening
 * LoginActivity, or by offering SelectUserDialog.
 */
package com.nordetor.dmczyytbkt.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nordetor.dmczyytbkt.BaseActivity;
import com.nordetor.dmczyytbkt.DataSave;
import com.nordetor.dmczyytbkt.LoginActivity;
import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.application.NewUserInfo;
import com.nordetor.dmczyytbkt.entity.AccessToken;
import com.nordetor.dmczyytbkt.http.AsyncHttpPost;
import com.nordetor.dmczyytbkt.user.SelectUserDialog;
import com.nordetor.dmczyytbkt.util.SharedUtils;
import com.nordetor.dmczyytbkt.view.ToastMaker;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Reassigned on every onCreate; onNewIntent uses whichever instance the latest onCreate built.
     */
    public static IWXAPI WXapi;

//--------------------------------------------------------------------------------------------------
    private AccessToken accessToken;

    /**
     * Bound to the main looper, so the toast, dialog and activity start run on the UI thread
     * whichever thread the wxfindpay reply is posted from.
     */
    Handler userHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // Only what == 122 carries a JSONArray in obj; any other code is handled as a
                // failure.
                if (msg.what == 122) {
                    JSONArray books = (JSONArray) msg.obj;                    
                    boolean ifHasBook = false;
                    if (books != null) {
                        // Each entry is itself an array, and the scan stops at the first one whose
                        // first two ints are both positive; for [[0,5],[3,7]] the second
                        // qualifies. Missing values default to 0, so a null or empty list, or
                        // short entries, lead to the guest path.
                        for (int i = 0; i < books.length(); i++) {
                            JSONArray item = books.optJSONArray(i);
                            int dutyCode = item.optInt(0, 0);
                            int id = item.optInt(1, 0);
                            if (dutyCode > 0 && id > 0) {
                                ifHasBook = true;
                                break;
                            }
                        }
                    }                    
                    if (ifHasBook) {
						// The whole list goes to the dialog, including entries that did not
						// qualify.
						new SelectUserDialog(WXEntryActivity.this, books).Show();
                    } else {
                        ToastMaker.showLongToast("登录成功。您还没有付费，将以访客（Guest）身份使用App。");
                    	// Guest path: clears the stored ads value, closes all activities tracked
                    	// by MyApplication, then starts LoginActivity from the application
                    	// context.
                    	SharedUtils.putAppAds(WXEntryActivity.this.getApplicationContext(),"");
                    	MyApplication.getInstance().finishAllActivity();
                    	Intent mainIntent = new Intent(WXEntryActivity.this.getApplicationContext(),  LoginActivity.class);
                		startActivity(mainIntent);
                    }

                } else {
                    ToastMaker.showShortToast("微信获取信息失败。");
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXapi = WXAPIFactory.createWXAPI(this, DataSave.wx_app_id, true);
        WXapi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req)
    {
        // The request is not acted on; the call's return value is discarded.
        req.getType();
    }

    @Override
    public void onResp(BaseResp resp)
    {
        // Any non-OK result, such as the user cancelling, just closes the activity.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK)
        {
            // Type 1 is read as an authorization response (cast to SendAuth.Resp); type 2 is a
            // share result.
            switch (resp.getType()) {
                case 1: {
                    NewUserInfo user=MyApplication.m_User;
                    String state = ((SendAuth.Resp) resp).state;
                    String code = ((SendAuth.Resp) resp).code;
                    // The response is processed only when its state equals the state held on the
                    // current user; on a mismatch a toast shows and the activity stays open.
                    if (state.equals(user.m_WXstate)) {
                        // Checked in order, so a state containing both markers takes the token
                        // path; a matching state with neither marker does nothing.
                        if(state.contains("UserLogin"))
                        {
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("appid", "" + DataSave.wx_app_id);//AppId
                            params.addBodyParameter("secret", "" + DataSave.wx_app_secret);
                            // The "" + prefix turns a null code into the text "null" rather than
                            // throwing.
                            params.addBodyParameter("code", "" + code);
                            params.addBodyParameter("grant_type", "authorization_code");//固定
                            getWXAccessToken(params);
                        }
                        else if(state.contains("ReLogin")) {
                            // The result comes back asynchronously to userHandler.
                            AsyncHttpPost.getInstance(userHandler).wxfindpay(code);
                        }
                    } else {
                        ToastMaker.showShortToast("微信验证失败。");
                    }
                    break;
                }
                case 2: {
                    ToastMaker.showShortToast("分享成功");
                    finish();
                    break;
                }
            }
        }
        else
        {
            finish();
        }
    }
//-----------------------------------------------------------------------
    private void getWXAccessToken(RequestParams params) {
        // The token endpoint is appended to the configured base URL and posted with xUtils.
        params.setUri(DataSave.wx_api_url + "/sns/oauth2/access_token");
        x.http().post(params, new Callback.CacheCallback<String>() {

            private boolean hasError = false;
            private String result = null;

            @Override
            public void onSuccess(String wxtoken) {
                // fastjson maps the body onto AccessToken; a null body, or a body without an
                // openid such as an error reply, takes the failure branch.
                accessToken = wxtoken == null ? null : JSON.parseObject(wxtoken, AccessToken.class);
                if (accessToken != null && accessToken.getOpenid() != null) {
                    result = wxtoken;
                    //  执行跳转代码。。。
                    ToastMaker.showLongToast("微信授权已成功，正在为您跳转...");
                    // The openid is persisted before the delayed restart, so LoginActivity can
                    // read it.
                    SharedUtils.putWXOpenId(WXEntryActivity.this.getApplicationContext(), accessToken.getOpenid());
                	SharedUtils.putAppAds(WXEntryActivity.this.getApplicationContext(),"");
                    // After 1500 ms this activity finishes, every tracked activity is closed and
                    // LoginActivity is started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	finish();
                        	MyApplication.getInstance().finishAllActivity();
                    		Intent mainIntent = new Intent(WXEntryActivity.this.getApplicationContext(),  LoginActivity.class);
                    		startActivity(mainIntent);
                        }
                    }, 1500);// 1500为1.5秒
                } else {
                    ToastMaker.showShortToast("微信认证失败！");
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                // Errors show the exception message and close the activity; cancellation below
                // only shows a toast and leaves it open.
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }

            // Returning false rejects any cached response, so onSuccess acts on the network reply.
            @Override
            public boolean onCache(String result) {
                // 默认返回false, 不信任缓存数据.
                return false;

            }
        });
    }
}
