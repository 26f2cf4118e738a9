/*
 * Builds a personal-centre screen. initData fills a list of UserCenterItem menu entries and binds
 * it to the first list. Which entries appear depends on the free-type flag read through
 * SharedUtils and on the shared user's m_checkstatus. When m_checkstatus is false, initData also
 * writes a QR image into the app's files directory and shows it in a second list. Tapping a menu
 * row does one of three things: it opens an activity by class name, opens a link with a view
 * intent, or, for the share entry, sends a webpage message through the WeChat SDK. setListener
 * wires the exit, account-removal and back controls, each behind its own handler.
 */
package com.nordetor.dmczyytbkt;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.QRCodeEncoder;
import com.gyf.barlibrary.ImmersionBar;
import com.nordetor.dmczyytbkt.adpter.SimpleBaseAdapter;
import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.application.NewUserInfo;
import com.nordetor.dmczyytbkt.entity.AppShare;
import com.nordetor.dmczyytbkt.user.UserCenterItem;
import com.nordetor.dmczyytbkt.util.SharedUtils;
import com.nordetor.dmczyytbkt.util.Transformfunc;
import com.nordetor.dmczyytbkt.view.BaseDialog;
import com.nordetor.dmczyytbkt.view.ListViewForScrollView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Layout and the annotated view fields are bound through xUtils annotations; initData, initView
 * and setListener override BaseActivity hooks, so their call order is decided there.
 */
@ContentView(R.layout.fragment_user_center)
public class HomeMyActivity extends BaseActivity {

    /**
     * Shows the menu entries built in initData; listview2 below gets an adapter only when
     * m_checkstatus is false and otherwise stays empty.
     */
    @ViewInject(R.id.listview)
    ListViewForScrollView listview;
    @ViewInject(R.id.listview2)
    ListViewForScrollView listview2;
    @ViewInject(R.id.version_tv)
    private TextView version_tv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.logo_iv)
    private ImageView logo_iv;
    @ViewInject(R.id.title_tv)
    TextView title_tv;
    @ViewInject(R.id.left_ll)
    private LinearLayout left_ll;
    @ViewInject(R.id.logout_bt)
    private Button logout_bt;
    @ViewInject(R.id.useroff_bt)
    private Button useroff_bt;

    private ListViewAdapter listViewAdapter;
    /**
     * Filled once in initData; the order of the add calls is the order rows appear, and the same
     * list object is handed to ListViewAdapter.
     */
    private ArrayList<UserCenterItem> UserCenterItems;


    private ImageOptions imageOptions;
    private ImageOptions imageOptions2;
    /**
     * Read once when the activity object is constructed, so this field keeps pointing at the
     * object MyApplication.m_User held then, even if the static is later reassigned.
     */
    private final NewUserInfo myuser = MyApplication.m_User;


    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("个人中心");
        imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80)).setRadius(DensityUtil.dip2px(40)).setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ic_launcher).build();
        imageOptions2 = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setFailureDrawableId(R.mipmap.ic_launcher).build();

        // Package id and version number are literals here, so they must be edited by hand to match
        // a new build.
        version_tv.setText(String.format(Locale.getDefault(), "版本：%s  V%s", "com.nordetor.dmczyytbkt", "1.0.2"));
        // Only a stored value of exactly 1 counts as free; 0 or any other value makes the
        // activation, order, re-login and share entries appear.
        boolean isFreeType = SharedUtils.getIfFree(HomeMyActivity.this) == 1;


        logo_iv.setImageResource(R.mipmap.ic_launcher);
        // Builds the label from the user id and current book id, e.g. id 15 and book 3 display as
        // "A15-B3".
        name_tv.setText("A" + myuser.m_ID + "-B" + myuser.m_CurBookid);
        UserCenterItems = new ArrayList<>();
        // Final order for a non-free user with m_checkstatus false is activation, orders,
        // re-login, settings, clear cache, agreement, privacy, contact, download, share, which is
        // ten rows. A free user with m_checkstatus true gets only the five unconditional rows.
        if (!isFreeType) {
            UserCenterItem userCenterItem4 = new UserCenterItem();
            userCenterItem4.setTitle("APP激活");
            userCenterItem4.setTitle2("");
            // The class name is resolved with Class.forName only when the row is tapped. Renaming
            // the target class therefore breaks nothing at compile time; it surfaces as a
            // ClassNotFoundException that the click handler prints.
            userCenterItem4.setClassname("com.nordetor.dmczyytbkt.alipay.PayDemoActivity");
            userCenterItem4.setImgid(R.mipmap.user_active);
            UserCenterItems.add(userCenterItem4);
        }
        if (!isFreeType) {
            UserCenterItem userCenterItem = new UserCenterItem();
            userCenterItem.setTitle("我的订单");
            userCenterItem.setTitle2("");
            userCenterItem.setClassname("com.nordetor.dmczyytbkt.user.UserOrderActivity");
            userCenterItem.setImgid(R.mipmap.user_order);
            UserCenterItems.add(userCenterItem);
            UserCenterItem userCenterItem1 = new UserCenterItem();
            userCenterItem1.setTitle("重新登录");
            userCenterItem1.setTitle2("");
            userCenterItem1.setClassname("com.nordetor.dmczyytbkt.user.ReloginActivity");
            userCenterItem1.setImgid(R.mipmap.user_zy);
            UserCenterItems.add(userCenterItem1);
        }
        UserCenterItem userCenterItem2 = new UserCenterItem();
        userCenterItem2.setTitle("用户练习音频设置");
        userCenterItem2.setTitle2("");
        userCenterItem2.setClassname("com.nordetor.dmczyytbkt.set.SettingsActivity");
        userCenterItem2.setImgid(R.mipmap.user_lx_audio);
        UserCenterItems.add(userCenterItem2);
        UserCenterItem userCenterItem_clear = new UserCenterItem();
        userCenterItem_clear.setTitle("清除缓存");
        userCenterItem_clear.setTitle2("");
        userCenterItem_clear.setClassname("com.nordetor.dmczyytbkt.set.ClearActivity");
        userCenterItem_clear.setImgid(R.mipmap.user_clear);
        UserCenterItems.add(userCenterItem_clear);

        UserCenterItem userCenterItem7 = new UserCenterItem();
        userCenterItem7.setTitle("用户服务协议");
        userCenterItem7.setTitle2("");
        userCenterItem7.setClassname("com.nordetor.dmczyytbkt.user.UserXieyiActivity");
        userCenterItem7.setImgid(R.mipmap.user_xy);
        UserCenterItems.add(userCenterItem7);
        UserCenterItem userCenterItem8 = new UserCenterItem();
        userCenterItem8.setTitle("用户隐私政策");
        userCenterItem8.setTitle2("");
        userCenterItem8.setClassname("com.nordetor.dmczyytbkt.user.UserYinsiActivity");
        userCenterItem8.setImgid(R.mipmap.user_ys);
        UserCenterItems.add(userCenterItem8);

        UserCenterItem userCenterItem9 = new UserCenterItem();
        userCenterItem9.setTitle("联系我们");
        userCenterItem9.setTitle2("");
        userCenterItem9.setClassname("com.nordetor.dmczyytbkt.user.ContactUsActivity");
        userCenterItem9.setImgid(R.mipmap.user_about);
        UserCenterItems.add(userCenterItem9);

        // The download entry gets a link but no class name, which routes its tap to the
        // ACTION_VIEW branch of the click handler.
        if(!myuser.m_checkstatus){
            UserCenterItem userCenterItem10 = new UserCenterItem();
            userCenterItem10.setTitle("下载更新");
            userCenterItem10.setTitle2("");
            userCenterItem10.setImgid(R.mipmap.user_download);
            // The random nonce and the current time in the map make each built link differ between
            // calls of initData.
            String nonce = Transformfunc.getNumSmallLetter(6);
            Map<String, String> map = new HashMap<>();
            map.put("innerversion","10000200");
            map.put("appid","com.nordetor.dmczyytbkt");
            map.put("userid",String.valueOf(myuser.m_ID));
            map.put("appversion",String.valueOf(100002));
            map.put("api","3");
            // Current time in whole seconds, cast to int before it is turned into a string.
            map.put("time",String.valueOf((int)(System.currentTimeMillis()/1000)));
            map.put("funcid",String.valueOf(99));
            map.put("nonce",nonce);
            String mysignal = "";
            try {
                // The signature string is appended directly to the base address. If Signal throws,
                // the exception is printed and mysignal stays empty, so the link is just the base
                // address.
                mysignal = Transformfunc.Signal(map, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            userCenterItem10.setLink("https://app.appvendor.example/v3/Ufiles/downloadmax" + mysignal);
            UserCenterItems.add(userCenterItem10);
        }

        if (!isFreeType) {
            // This entry has neither class name nor link, so the click handler recognises it only
            // by its title text; that title and the comparison in the handler must stay identical.
            UserCenterItem userCenterItem_share = new UserCenterItem();
            userCenterItem_share.setTitle("推荐给朋友");
            userCenterItem_share.setTitle2("");
            userCenterItem_share.setImgid(R.mipmap.user_app);
            UserCenterItems.add(userCenterItem_share);
        }

        // The adapter is created after every entry is added; later additions to UserCenterItems
        // would not show without a notify call.
        listViewAdapter = new ListViewAdapter(this, UserCenterItems);
        listview.setAdapter(listViewAdapter);
        // The share block, including the QR file write, runs only when m_checkstatus is false.
        if (!myuser.m_checkstatus) {
            ArrayList<AppShare> list = new ArrayList<>();
            AppShare o = new AppShare();
            o.setInfo(getString(R.string.app_name)+"App");
            // The photo stays empty because ListViewAdapter2 ignores it and loads the QR file from
            // disk instead.
            o.setPhoto("");
            // The same path string is rebuilt in ListViewAdapter2.getView, so both places must
            // change together.
            String file_path = getApplicationContext().getFilesDir() +"/img_appqcode.jpg";
            File file = new File(file_path);
            try {
                // The QR image is written only when the file does not exist yet; a failed encode or write deletes it.
                if(!file.exists()&&file.createNewFile()) {
                    // Encodes with 300 as the size argument, black as the colour and the launcher
                    // icon bitmap as the logo argument.
                    Bitmap qrCodeBitmap = QRCodeEncoder.syncEncodeQRCode("https://app.appvendor.example/Ufiles/wxlink?appid=com.nordetor.dmczyytbkt&source=com.nordetor.dmczyytbkt", 300, Color.BLACK, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG at quality 100; the image is read back with BitmapFactory.decodeFile
                    // when the second list binds its row.
                    qrCodeBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                // Deleting the partly created file lets the exists check pass on the next
                // initData, so the write is retried.
                file.delete();
                e.printStackTrace();
            }
            list.add(o);
            // This local adapter shadows the listViewAdapter field, which keeps referring to the
            // menu adapter.
            ListViewAdapter2 listViewAdapter = new ListViewAdapter2(this, list);
            listview2.setAdapter(listViewAdapter);
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Exit asks for confirmation first; only the positive button calls AppExit, and the
        // negative one just dismisses.
        logout_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.getDialog(HomeMyActivity.this, "退出App", "确定要退出吗", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MyApplication.getInstance().AppExit();
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        useroff_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseDialog.getDialog(HomeMyActivity.this, "注销账号", "将删除用户所有信息及学习激活记录等，并退出应用，确定要注销账号吗", null, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Shared preferences are cleared first, then exit is posted one second
                        // later on a Handler bound to the main looper, because the click runs on
                        // the main thread.
                        SharedUtils.clearAll(HomeMyActivity.this);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.getInstance().AppExit();
                            }
                        }, 1000);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // The left header area acts as a back button by finishing this activity.
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets up the immersive status bar with the toolbar as title bar and keyboard handling
     * enabled.
     */
    @Override
    protected void initImmersionBar() {
        //重写父类方法
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true).init();
    }

    /**
     * Adapter for the menu list; it binds title, subtitle, optional third line and icon, and
     * decides per tap which action the entry gets.
     */
    private class ListViewAdapter extends SimpleBaseAdapter<UserCenterItem> {

        public ListViewAdapter(Context mContext, ArrayList<UserCenterItem> datas) {
            super(mContext, datas);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            //使用viewHolder模式
            TextViewTag myholder;
            // Holder pattern: views are looked up once per inflated row and kept in its tag, and
            // recycled rows reuse them.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.userceter_list_item, viewGroup, false);

                TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
                TextView textView3 = convertView.findViewById(R.id.tv3);
                ImageView imageView = convertView.findViewById(R.id.icon_iv);
                myholder = new TextViewTag(textView, textView2,textView3, imageView);
                convertView.setTag(myholder);
            } else {
                myholder = (TextViewTag) convertView.getTag();
            }
            final UserCenterItem userCenterItem = datas.get(i);
            myholder.textView.setText(userCenterItem.getTitle());
            myholder.textView2.setText(userCenterItem.getTitle2());
            // The third line is shown only when non-null and non-empty; otherwise it is blanked
            // and hidden so a recycled row does not keep a previous entry's text.
            if(null!=userCenterItem.getTitle3()&&!userCenterItem.getTitle3().equals("")) {
                myholder.textView3.setText(userCenterItem.getTitle3());
                myholder.textView3.setVisibility(View.VISIBLE);
            }else {
                myholder.textView3.setText("");
                myholder.textView3.setVisibility(View.GONE);
            }
            myholder.imageView.setImageResource(userCenterItem.getImgid());
            // A new listener is set on every bind, capturing this position's item, so a recycled
            // row acts on the item it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Precedence is class name first, then link, then the share title; an
                        // entry with none of these does nothing on tap.
                        if(null!=userCenterItem.getClassname()&&!userCenterItem.getClassname().equals("")) {
                            Class<?> aimClass = Class.forName(userCenterItem.getClassname());
                            Intent intent = new Intent(HomeMyActivity.this, aimClass);
                            startActivity(intent);
                        }else if(null!=userCenterItem.getLink()&&!userCenterItem.getLink().equals("")){
                            Uri uri = Uri.parse(userCenterItem.getLink());
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);
                        }else{
                            if(userCenterItem.getTitle().equals("推荐给朋友")){
                                // The API is created and registered with DataSave.wx_app_id before
                                // any request is sent through it.
                                IWXAPI api = WXAPIFactory.createWXAPI(HomeMyActivity.this, DataSave.wx_app_id, true);
                                api.registerApp(DataSave.wx_app_id);
                                //WXWebpageObject是微信SDK内已封装好的类，可以直接调用
                                WXWebpageObject webpageObject = new WXWebpageObject();
                                webpageObject.webpageUrl = "https://mp.weixin.qq.com/mp/homepage?__biz=MzI1MDAzOTIzMQ==&hid=22&sn=252fee7724436ab8571f2bec1d73b6d5";
                                WXMediaMessage mMediaMessage = new WXMediaMessage(webpageObject);
                                mMediaMessage.title = "推荐下载 ";
                                mMediaMessage.description = "推荐下载"+getString(R.string.app_name)+"App";
                                //设置缩略图
                                Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
                                // Scales the launcher icon to 96 by 96 for the thumbnail;
                                // bmpToByteArray recycles this scaled copy after encoding it.
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 96, 96, true);
                                mMediaMessage.thumbData = bmpToByteArray(thumbBmp, true);
                                // Stores a state string on the shared user object before the
                                // request goes out, "Share" followed by eight characters from
                                // Transformfunc.
                                myuser.m_WXstate = "Share" + Transformfunc.getNumSmallLetter(8);
                                //构造一个Req
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // Yields the type plus current milliseconds, e.g. "webpage1234" at
                                // millisecond 1234, so each request carries a distinct
                                // transaction.
                                req.transaction = buildTransaction("webpage");//transaction字段用于唯一标识一个请求
                                // Scene value 0 is the chat session target, as the inline note
                                // says.
                                req.scene = 0;//WXSceneSession
                                req.message = mMediaMessage;
                                api.sendReq(req);
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        private String buildTransaction(final String type) {
            // A null type yields just the millisecond count, e.g. "1234"; otherwise the type is
            // prefixed.
            return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
        }

        /**
         * 将bitmap转为PNG字节数组，用作微信缩略图
         */
        private byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Compression must happen before recycle, because a recycled bitmap can no longer be
            // encoded; the bytes are copied out afterwards.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle) {
                bmp.recycle();
            }
            byte[] result = output.toByteArray();
            try {
                // Closing a ByteArrayOutputStream does not affect the already copied array; any
                // exception is only printed.
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply positions, which is enough for this fixed list.
            return i;
        }
    }
    /**
     * Adapter for the single share row; it shows the AppShare info text and the QR image file
     * written by initData.
     */
    private class ListViewAdapter2 extends SimpleBaseAdapter<AppShare> {

        public ListViewAdapter2(Context mContext, ArrayList<AppShare> datas) {
            super(mContext, datas);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TextViewTag myholder;
            if (convertView == null) {

                convertView = layoutInflater.inflate(R.layout.userceter_list_item2, viewGroup, false);

                TextView textView = convertView.findViewById(R.id.tv);
                TextView textView2 = convertView.findViewById(R.id.tv2);
                TextView textView3 = convertView.findViewById(R.id.tv3);
                ImageView imageView = convertView.findViewById(R.id.icon_iv);
                myholder = new TextViewTag(textView, textView2,textView3, imageView);
                convertView.setTag(myholder);
            } else {
                myholder = (TextViewTag) convertView.getTag();
            }
            final AppShare appShare = datas.get(i);
            myholder.textView.setText(appShare.getInfo());
            // Decodes the file on every bind. If the file is missing or unreadable, decodeFile
            // returns null and setImageBitmap clears the image.
            String file_path =getApplicationContext().getFilesDir() +"/img_appqcode.jpg";
            myholder.imageView.setImageBitmap(BitmapFactory.decodeFile(file_path));
            return convertView;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }
    /**
     * Row holder shared by both adapters; both row layouts are searched with the same four ids,
     * and the holder is stored in each row's tag.
     */
    public static class TextViewTag {
        public TextView textView;
        public TextView textView2;
        public TextView textView3;
        public ImageView imageView;
        public TextViewTag(TextView textView, TextView textView2,TextView textView3, ImageView imageView) {
            this.textView = textView;
            this.textView2 = textView2;
            this.textView3 = textView3;
            this.imageView = imageView;
        }
    }
}
