/*
 * Fills a list row for each request to join the logged-in user's corporation, and shows agree and
 * reject buttons only while that request is undecided. Tapping either button puts a loading dialog
 * in the static AdminApproveActivity.loadingDialog field. It then hands the applicant's user id
 * and the row position to the AccountManager singleton. Tapping the phone number places a call
 * directly when the number passes the numeric check. The kept context serves all of these, so it
 * has to be an Activity.
 */
package com.evrerel.qidian.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.DialogFactory;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.message.activity.AdminApproveActivity;
import com.evrerel.qidian.message.bean.ApproveBean;

import java.util.List;

public class AdminApproveAdapter extends CommonAdapter<ApproveBean> {

    private List<ApproveBean> mDatas;
    /**
     * Used for the call intent and the toasts, and cast to Activity to build the loading dialog,
     * so a non-Activity context would throw ClassCastException on agree or reject.
     */
    private Context context;

    public AdminApproveAdapter(Context context, List<ApproveBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public void convert(ViewHolder holder, final ApproveBean approveBean, final int position) {
        holder.setText(R.id.tv_admin_approve_name, approveBean.getName());
        holder.setText(R.id.tv_admin_approve_phone, approveBean.getTel());
        // The corporation name comes from the logged-in account, not the bean, so every row names
        // the same corporation; the account and its login corporation must be non-null whenever
        // rows bind.
        holder.setText(R.id.tv_admin_approve_content, "申请加入"
                + AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_name());

        // 64: rejected, 1: approved, otherwise pending
        if (approveBean.getUser_state() == 64) {
            // Decided rows hide the buttons with INVISIBLE rather than GONE, so the row keeps the
            // same layout width in every state.
            holder.getView(R.id.btn_admin_approve_agree).setVisibility(View.INVISIBLE);
            holder.getView(R.id.btn_admin_approve_reject).setVisibility(View.INVISIBLE);
            holder.getView(R.id.tv_admin_approve_state).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_admin_approve_state, "已拒绝");
        } else if (approveBean.getUser_state() == 1) {
            holder.getView(R.id.btn_admin_approve_agree).setVisibility(View.INVISIBLE);
            holder.getView(R.id.btn_admin_approve_reject).setVisibility(View.INVISIBLE);
            holder.getView(R.id.tv_admin_approve_state).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_admin_approve_state, "已同意");
        } else {
            // Rows are recycled, so each branch sets all three visibilities explicitly; otherwise
            // a pending row reusing a decided row's view would keep its buttons hidden.
            holder.getView(R.id.btn_admin_approve_agree).setVisibility(View.VISIBLE);
            holder.getView(R.id.btn_admin_approve_reject).setVisibility(View.VISIBLE);
            holder.getView(R.id.tv_admin_approve_state).setVisibility(View.INVISIBLE);
            // One listener serves both buttons and tells them apart by view id; it captures the
            // bean and position at bind time.
            AdminItemOnClickListener adminItemOnClickListener = new AdminItemOnClickListener(approveBean, position);
            holder.getView(R.id.btn_admin_approve_agree).setOnClickListener(adminItemOnClickListener);
            holder.getView(R.id.btn_admin_approve_reject).setOnClickListener(adminItemOnClickListener);
        }

        holder.getView(R.id.tv_admin_approve_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty tel does nothing, and a non-numeric one shows a toast instead of
                // dialing.
                if (!TextUtils.isEmpty(approveBean.getTel())) {
                    if (StringUtils.isNumeric(approveBean.getTel())) {
                        // ACTION_CALL dials without user confirmation and needs the CALL_PHONE
                        // permission; without it startActivity throws SecurityException, which is
                        // turned into a toast.
                        try {
                            Intent phoneIntent = new Intent();
                            phoneIntent.setAction(Intent.ACTION_CALL);
                            phoneIntent.setData(Uri.parse("tel:" + approveBean.getTel()));
                            context.startActivity(phoneIntent);
                        } catch (SecurityException se) {
                            Toast.makeText(context, R.string.permission_denial,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.data_is_not_number,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private class AdminItemOnClickListener implements View.OnClickListener {

        private ApproveBean approveBean;
        private int position;

        public AdminItemOnClickListener(ApproveBean approveBean, int position) {
            this.approveBean = approveBean;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_admin_approve_agree:
                    // The dialog is shown before the request starts and is stored in the
                    // activity's static field, which is the only handle this code leaves for
                    // dismissing it later.
                    AdminApproveActivity.loadingDialog = DialogFactory.getLoadingDialog((Activity) context, "正在确认操作…");
                    AdminApproveActivity.loadingDialog.show();
                    // Only the applicant's user id and this row's position are passed on; the bean
                    // itself is not changed here, so the row keeps its buttons until it is
                    // rebound.
                    AccountManager.getInstance().approveJoinCorp(approveBean.getUser_id(), position);
                    break;
                case R.id.btn_admin_approve_reject:
                    AdminApproveActivity.loadingDialog = DialogFactory.getLoadingDialog((Activity) context, "正在确认操作…");
                    AdminApproveActivity.loadingDialog.show();
                    AccountManager.getInstance().denyJoinCorp(approveBean.getUser_id(), position);
                    break;
                default:
                    break;
            }
        }
    }
}
