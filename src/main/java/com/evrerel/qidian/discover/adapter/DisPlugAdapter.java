/*
 * Turns a list of DisPlug entries into clickable cards showing a name, an icon and an optional
 * badge, and opens a different screen or web page when a card is tapped. Badge visibility comes
 * from boolean flags in the "new_message" preferences. The "公告" and "审批" clicks clear their flag
 * and post a SystemMesssageEvent so subscribers can refresh. Most click branches check network
 * availability first. Several refuse to continue with the not-in-company message when the
 * account's action type is 2.
 */
package com.evrerel.qidian.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.event.main.SystemMesssageEvent;
import com.evrerel.qidian.attendance.activity.AttendanceActivity;
import com.evrerel.qidian.attendance2.SignInActivity;
import com.evrerel.qidian.attendance2.manager.SignInMgr;
import com.evrerel.qidian.common.utils.AES;
import com.evrerel.qidian.common.utils.DateUtil;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.evrerel.qidian.discover.activity.RcsWebActivity;
import com.evrerel.qidian.discover.bean.DisPlug;
import com.evrerel.qidian.discover.manager.DiscoversMgr;
import com.evrerel.qidian.discover.util.AESUtil;
import com.evrerel.qidian.main.activity.MarketActivity;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.sms.activity.SendSmsGroupActivity;
import com.evrerel.qidian.task.activity.TaskActivity;
import com.evrerel.qidian.teleconference.activity.TeleConferenceMainActivity;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class DisPlugAdapter extends RecyclerView.Adapter<DisPlugAdapter.ViewHolder> {

    private List<DisPlug> list;
    private Context mContext;
    /**
     * Base page address for the "掌上营业厅" entry; the encrypted phone number is appended directly
     * after the trailing "t=".
     */
    private final static String HALL_URL="http://hall.example/scmccNLKF/zq.html?t=";//营业厅地址
    /**
     * Image-loader options that fall back to the find_circle drawable when the URI is empty or
     * loading fails, cache in memory and on disk, and decode as RGB_565 (2 bytes per pixel instead
     * of 4 for ARGB_8888).
     */
    private static final DisplayImageOptions IMG_LOAD_OPTIONS = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.find_circle)
            .showImageOnFail(R.drawable.find_circle)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .considerExifParams(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The list is kept by reference, so getItemCount and onBindViewHolder always read its current
     * contents.
     */
    public DisPlugAdapter(List<DisPlug> list, Context ctx) {
        this.list = list;
        this.mContext = ctx;
    }

    //创建View 这里实例化Layout
    @Override
    public DisPlugAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.discover_plug_item, viewGroup, false);//实例化一个布局
        return new ViewHolder(view);//实例化一个ViewHolder
    }

    //将数据绑定到View上
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Routing below depends on appName, so a null appName would throw in the first equals
        // call.
        final DisPlug disPlug = list.get(position);
        // Mode 0 is Context.MODE_PRIVATE; the "notice" and "approve" keys here are the same ones
        // cleared by the click handlers.
        SharedPreferences sp = mContext.getSharedPreferences("new_message", 0);
        if (disPlug.appName.equals("公告")) {
            boolean has_notice = sp.getBoolean("notice", false);
            if (has_notice) {
                viewHolder.tv_count.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_count.setVisibility(View.GONE);
            }
        } else if (disPlug.appName.equals("审批")) {
            boolean has_approve = sp.getBoolean("approve", false);
            if (has_approve) {
                viewHolder.tv_count.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_count.setVisibility(View.GONE);
            }
        } else {
            // Every other entry hides the badge explicitly, because a recycled holder may still
            // show the badge from an earlier "公告" or "审批" row.
            viewHolder.tv_count.setVisibility(View.GONE);
        }
        viewHolder.mAppName.setText(disPlug.appName);
        viewHolder.mAppIcon.setImageResource(disPlug.imgId);
        //卡片的点击事件监听：
        viewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (disPlug.appName.equals("短信群发")) {
                    Intent intent = new Intent(mContext, SendSmsGroupActivity.class);
                    mContext.startActivity(intent);
                } else if (disPlug.appName.equals("掌上营业厅")) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext,"网络未连接");
                        return;
                    }

                    // The logged-in phone number is AES-encrypted with AESUtil and becomes the
                    // value of the t query parameter.
                    String tValue = AESUtil.encrypt(AccountManager.getInstance().getAccount().getPhone(), "HALL_AES_KEY_16B");
                    String url = HALL_URL + tValue;
                    RcsWebActivity.showActivity(mContext, list.get(position).appName, url, false, true);
                    MobclickAgent.onEvent(mContext, "icon_businessshall");
                } else if (disPlug.appName.equals("随心议")) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext,"网络未连接");
                        return;
                    }
                    int type = AccountManager.getInstance().getAccount().getOutOfCompanyTimes();
                    // An out-of-company count above 1 blocks the feature: for example, 2 shows the
                    // not-in-company message, while 0 or 1 opens the conference screen and shows
                    // the test-stage toast.
                    if (type > 1) {
                        ToastUtil.showToast(mContext,mContext.getString(R.string.account_setup_not_in_company));
                    } else {
                        TeleConferenceMainActivity.startActivity(mContext);
                        ToastUtil.showToast(mContext,"该功能处于内测阶段");
                    }
                }else if (disPlug.appName.equals("移动有礼")) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext,"网络未连接");
                        return;
                    }
                    Intent intent = new Intent(mContext, MarketActivity.class);
                    mContext.startActivity(intent);

                }
                else if (disPlug.appName.equals("考勤(旧)")) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext,"网络未连接");
                        return;
                    }
                    // Action type 2 refuses entry with the not-in-company message; any other value
                    // opens the old attendance screen.
                    int type = AccountManager.getInstance().getAccount().getAction_type();
                    if (type == 2) {
                        ToastUtil.showToast(mContext,mContext.getString(R.string.account_setup_not_in_company));
                    } else {
                        AttendanceActivity.showActivity(mContext);
                        MobclickAgent.onEvent(mContext, "icon_businessshall");
                    }
                } else if (disPlug.appName.equals("考勤")) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext,"网络未连接");
                        return;
                    }
                    int type = AccountManager.getInstance().getAccount().getAction_type();
                    if (type == 2) {
                        ToastUtil.showToast(mContext,mContext.getString(R.string.account_setup_not_in_company));
                    } else {
                        // The sign-in manager's user type is refreshed before SignInActivity
                        // starts.
                        SignInMgr.getInstance().updateUserType();
                        Intent intent = new Intent(mContext, SignInActivity.class);
                        mContext.startActivity(intent);
                    }
                } else if (disPlug.appName.equals("公告")) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext,"网络未连接");
                        return;
                    }
                    // The flag is cleared and the event posted before the action-type check, so
                    // the badge state is reset even when the user is then refused.
                    SharedPreferences sp = mContext.getSharedPreferences("new_message", 0);
                    sp.edit().putBoolean("notice", false).apply();
                    EventBus.getDefault().post(new SystemMesssageEvent());
                    int type = AccountManager.getInstance().getAccount().getAction_type();
                    if (type == 2) {
                        ToastUtil.showToast(mContext,mContext.getString(R.string.account_setup_not_in_company));
                    } else {
                        String token = AccountManager.getInstance().getAccount().getAccess_token();
                        String userId = AccountManager.getInstance().getAccount().getUserId();
                        String crop_id = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "";
                        // Token, corpId and userId are concatenated into the query as they are.
                        String url = HttpEqClient.HTTP_APP_SERVER + "/ems_web/app/postClient/postList.html?token=" + token + "&corpId=" + crop_id + "&noticeType=1955224477649920&userId=" + userId;
                        RcsWebActivity.showActivity(mContext, "公告", url, false);
                        MobclickAgent.onEvent(mContext, "icon_businessshall");
                    }
                } else if (disPlug.appName.equals("待办")) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext,"网络未连接");
                        return;
                    }
                    // Same action-type gate as the attendance entries; on success TaskActivity
                    // opens and an analytics event is recorded.
                    int type = AccountManager.getInstance().getAccount().getAction_type();
                    if (type == 2) {
                        ToastUtil.showToast(mContext,mContext.getString(R.string.account_setup_not_in_company));
                    } else {
                        TaskActivity.showActivity(mContext);
                        MobclickAgent.onEvent(mContext, "icon_businessshall");
                    }
                } else if (disPlug.appName.equals("审批")) {
                    if (!NetworkUtil.isNetworkAvailable(mContext)){
                        ToastUtil.showToast(mContext,"网络未连接");
                        return;
                    }
                    SharedPreferences sp = mContext.getSharedPreferences("new_message", 0);
                    // Clears the approval badge flag; apply writes asynchronously, and the event
                    // tells subscribers to re-read the flags.
                    sp.edit().putBoolean("approve", false).apply();
                    EventBus.getDefault().post(new SystemMesssageEvent());
                    int action_type = AccountManager.getInstance().getAccount().getAction_type();
                    if (action_type == 2) {
                        ToastUtil.showToast(mContext,mContext.getString(R.string.account_setup_not_in_company));
                    } else {
                        String token = AccountManager.getInstance().getAccount().getAccess_token();
                        String corpId = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id() + "";
                        String userId = AccountManager.getInstance().getAccount().getUserId();
                        String userN = AccountManager.getInstance().getAccount().getName();
                        String corpN = AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name();
                        // Each value goes through Uri.encode, so names containing spaces, '&' or
                        // non-ASCII characters stay inside their own query parameter.
                        String url = HttpEqClient.HTTP_APP_SERVER + "/webForApprove_sc/rest/webapp/formManager?token=" + Uri.encode(token) + "&corpId=" + Uri.encode(corpId) + "&userId=" + Uri.encode(userId) + "&userN=" + Uri.encode(userN) + "&corpN=" + Uri.encode(corpN);
                        RcsWebActivity.showActivity(mContext, "审批", url, false);
                        MobclickAgent.onEvent(mContext, "icon_businessshall");
                    }
                }
                else if(disPlug.appName.equals("产品共享平台")){
                    // Starts empty so the variable is defined after the try block whatever happens
                    // inside it.
                    String url ="";
                    try {
                       String phone = AccountManager.getInstance().getAccount().getPhone();
                        // The phone number is encrypted with the AES helper, and any exception
                        // from the steps in this try block is caught and logged below.
                        String tel = AES.Encrypt(phone,"SHARE_AES_KEY_16");
                        // A 14-digit yyyyMMddHHmmss timestamp from the device clock, sent as ctm
                        // next to the encrypted number cmp.
                        String time = DateUtil.getTimeStr(new Date(),"yyyyMMddHHmmss");
                         url = "http://203.0.113.1:8081/?cmp=" + tel+"&ctm="+time+"&cc=510000";
                    }catch (Exception e){
                        Log.e("zll", e.toString());
                        e.printStackTrace();
                    }
                    RcsWebActivity.showActivity(mContext, "产品共享平台", url, false, true);
                }
                else if(disPlug.appName.equals("和生活")){
                    // Fixed address with no account data attached; this branch and the one above
                    // skip the network check.
                    String url ="https://life.example/har-hbx-h5-web/page/navPage/";
                    RcsWebActivity.showActivity(mContext, "和生活", url, false, true);
                }
                else if(disPlug.appName.equals("政企专享流量")){
                    // Delegates to DiscoversMgr; this branch opens no screen itself.
                    DiscoversMgr.getInstance().getLiuliangUrl();
                }
                else {
                    // Any label not matched above gets a long please_wait toast.
                    Toast.makeText(mContext, R.string.please_wait, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //按钮添加的数量
    @Override
    public int getItemCount() {

        // One card per list entry; an empty list shows no cards.
        return list.size();
    }

    //定义一个ViewHolder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mCardView;
        private ImageView mAppIcon;
        private TextView mAppName;
        private TextView tv_count;
        public ViewHolder(View view) {
            super(view);
            // The casts require these ids to be a RelativeLayout, an ImageView and TextViews in
            // the layout; otherwise construction throws ClassCastException.
            mCardView = (RelativeLayout) view.findViewById(R.id.main_rl);
            mAppIcon = (ImageView) view.findViewById(R.id.icon_iv);
            mAppName = (TextView) view.findViewById(R.id.name_tv);
            tv_count = (TextView) view.findViewById(R.id.tv_count);
        }
    }
}
