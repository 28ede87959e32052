/*
 * Shows the login corporation's license status and, for administrators, the matching purchase
 * buttons. An active team gets add-seats and renew, and any other team gets open. Each button
 * starts AuthoParforActivity with its own type under one request code. A RESULT_OK answer asks
 * LoginManager to reload the corporation info and closes this screen.
 */
package com.evrerel.qidian.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.common.base.activity.BaseActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.manager.LoginManager;

/**
 * 专业版说明：免费版 / 已过期的团队由管理员开通专业版，专业版团队可增加授权人数或续期。
 */
public class AuthoExplainActivity extends BaseActivity {

    /**
     * Matched in onActivityResult to recognise the purchase screen's answer.
     */
    private static final int REQUEST_PAYFOR = 1001;

    public static void showActivity(Context context) {
        context.startActivity(new Intent(context, AuthoExplainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autho_explain);
    }

    @Override
    protected void initView() {
        super.initView();
        tvLeftText.setText(R.string.autho_explain_title);
        tvRight.setVisibility(View.INVISIBLE);
        Corporation corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
        TextView status = (TextView) findViewById(R.id.tv_autho_status);
        Button open = (Button) findViewById(R.id.btn_autho_open);
        Button addMan = (Button) findViewById(R.id.btn_autho_add_mansize);
        Button renew = (Button) findViewById(R.id.btn_autho_renew);
        // "ACTIVE" means active and "EXPIRED" means expired. Any other status, null included,
        // counts as free, since equals on the literal never throws.
        boolean active = "ACTIVE".equals(corporation.getStatus());
        if (active) {
            status.setText(R.string.autho_status_active);
        } else if ("EXPIRED".equals(corporation.getStatus())) {
            status.setText(R.string.autho_status_expired);
        } else {
            status.setText(R.string.autho_status_free);
        }
        // Non-administrators see the note, and all three buttons are hidden and left without
        // listeners.
        if (!corporation.isAdministrator()) {
            // 只有管理员可以购买
            findViewById(R.id.tv_autho_admin_only).setVisibility(View.VISIBLE);
            open.setVisibility(View.GONE);
            addMan.setVisibility(View.GONE);
            renew.setVisibility(View.GONE);
            return;
        }
        // Active teams see add seats and renew; expired and free teams see only open.
        open.setVisibility(active ? View.GONE : View.VISIBLE);
        addMan.setVisibility(active ? View.VISIBLE : View.GONE);
        renew.setVisibility(active ? View.VISIBLE : View.GONE);
        // Listeners go on all three buttons; a GONE button cannot be tapped, so only the visible
        // ones respond.
        open.setOnClickListener(this);
        addMan.setOnClickListener(this);
        renew.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_autho_open:
                AuthoParforActivity.showActivity(this, AuthoParforActivity.TYPE_OPENPROFESSIONAL, REQUEST_PAYFOR);
                break;
            case R.id.btn_autho_add_mansize:
                AuthoParforActivity.showActivity(this, AuthoParforActivity.TYPE_PAYFORMANSIZE, REQUEST_PAYFOR);
                break;
            case R.id.btn_autho_renew:
                AuthoParforActivity.showActivity(this, AuthoParforActivity.TYPE_PAYFORPROFESSIONAL, REQUEST_PAYFOR);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed purchase leaves this screen as it is.
        if (requestCode == REQUEST_PAYFOR && resultCode == RESULT_OK) {
            // 支付后重新取团队的授权信息
            LoginManager.getInstance().getCorporationInfo(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
            // The screen closes right after the refresh is requested, without waiting for its
            // answer.
            finish();
        }
    }
}
