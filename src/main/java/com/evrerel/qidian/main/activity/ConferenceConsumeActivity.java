/*
 * Shows a team's teleconference minutes as a circular gauge and lets administrators buy more. On
 * creation it reads the cached free, paid and used minutes from the account's login corporation,
 * picks the administrator or member layout, and draws the gauge. Every resume then fetches fresh
 * figures from the server, writes them back to the corporation and redraws. The three float
 * counters are the shared state: the server response, the purchase result and the buy screen's
 * extras all read or update them, and setCircleIndicatorView turns them into a total, a used count
 * and a remaining-arc angle sent through the handler.
 */
package com.evrerel.qidian.main.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.daohelper.ContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.auth.activity.AuthoParforActivity;
import com.evrerel.qidian.auth.activity.BuyTeleconfTimeActivity;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.contact.activity.ContactDetailActivity;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.view.CircleIndicatorView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import cz.msebera.android.httpclient.Header;

public class ConferenceConsumeActivity extends BaseEventActivity {
	private CircleIndicatorView mCircleIndicatorView ;
	/**
	 * Request code that onActivityResult checks to recognise a result coming back from the buy
	 * screen.
	 */
	private static int REQUEST_BUY_CODE = 818;
	/**
	 * Free, paid and used minutes. They are seeded from the cached account in initSwitchView and
	 * overwritten by each successful statistics request. The paid value also grows locally after
	 * each purchase.
	 */
	private float teleconf_free;
	private float teleconf_paid;
	private float teleconf_used;
	private Corporation corporation;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread and
	 * setSweepAngle runs there; msg.what carries the arc angle in degrees.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mCircleIndicatorView.setSweepAngle(msg.what);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conference_consume);
		// init must run first, because initSwitchView uses notifyAdministratorTv and
		// mCircleIndicatorView, which init looks up.
		init();
		initSwitchView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, including the return from the buy or upgrade screens, so the
		// gauge follows the server figures rather than only the cached ones.
		requestConferenceTime();
	}

	public static void showConferenceConsumeActivity(Context context) {
		Intent intent = new Intent(context, ConferenceConsumeActivity.class);
		context.startActivity(intent);
	}

	private TextView buyProTv;
	public void init(){
		notifyAdministratorTv = (TextView) findViewById(R.id.teleconf_notifyadmin_tv);
		mCircleIndicatorView = (CircleIndicatorView) findViewById(R.id.cv_teleconf_time);
		mConftimeTips = (TextView)findViewById(R.id.tv_teleconf_tips);
		
		setTitle("电话会议用量");
		
		initNavigation(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConferenceConsumeActivity.this.finish();
			}
		});
		
		goToBuyLl = (LinearLayout) findViewById(R.id.buy_teleconf_goto_btn);
		goToBuyLl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ConferenceConsumeActivity.this,"ConferenceTimeBuy");			
				Intent intent = new Intent(ConferenceConsumeActivity.this, BuyTeleconfTimeActivity.class);
				// Current counters go to the buy screen as floats under the keys free, buy and
				// used.
				intent.putExtra("free", teleconf_free);
				intent.putExtra("buy", teleconf_paid);
				intent.putExtra("used", teleconf_used);
				startActivityForResult(intent, REQUEST_BUY_CODE);
			}
		});
		
		buyProTv = (TextView) findViewById(R.id.goto_buy_pro_tv);
		buyProTv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ConferenceConsumeActivity.this,"AuthoPayforOpenProfessional");
				AuthoParforActivity.showActivity(ConferenceConsumeActivity.this, 0, 1000);
			}
			
		});
	}

	private LinearLayout goToBuyLl;

	private TextView notifyAdministratorTv;

	private TextView mConftimeTips;

	private void initSwitchView() {
		corporation = AccountManager.getInstance().getAccount().getLoginCorporation();
		// Administrators see a price that depends on status: "ACTIVE" hides the free-minute row
		// and "FREE" shows it; any other status leaves both views as the layout defines them.
		// Members get a contact-the-administrator prompt, and the purchase controls are hidden.
		if (corporation.isAdministrator()){
			if(corporation.getStatus().equals("ACTIVE")){
				((TextView) findViewById(R.id.tv_teleconf_price)).setText("0.09元/分钟，100分钟起售");
				findViewById(R.id.ll_teleconf_free).setVisibility(View.GONE);
			} else if(corporation.getStatus().equals("FREE")){
				((TextView) findViewById(R.id.tv_teleconf_price)).setText("0.12元/分钟，100分钟起售");
				findViewById(R.id.ll_teleconf_free).setVisibility(View.VISIBLE);
			}
		} else {
			notifyAdministratorTv.setVisibility(View.VISIBLE);
			setClickOnAdmin(notifyAdministratorTv, 
					"如需要购买更多的电话会议时长，请联系团队管理员",corporation.getAdmins());
			hideAdministratorView();
		}
		// Cached values let the gauge draw at once, before the network response arrives.
		teleconf_free = AccountManager.getInstance().getAccount().getTeleconfFreeTime();
		teleconf_paid = AccountManager.getInstance().getAccount().getTeleconfPaidTime();
		teleconf_used = AccountManager.getInstance().getAccount().getTeleconfUsedTime();
		setCircleIndicatorView();
	}
	
	@Override
	public void onEventMainThread(IEventType mIEventType) {
	}
	
	private void hideAdministratorView() {
		findViewById(R.id.buy_teleconf_goto_btn).setVisibility(View.INVISIBLE);
		findViewById(R.id.ll_teleconf_free).setVisibility(View.INVISIBLE);
		findViewById(R.id.buy_teleconf_goto_btn).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Parses admins as a JSON array and looks up only its first uid in the local contact store. If
	 * a contact is found, the contact's name is appended to the prompt and only the name becomes a
	 * clickable span that opens the contact's detail page; otherwise the plain prompt is shown.
	 * Example: for a 23-character prompt and a two-character name, the span covers indexes 23 to
	 * 25.
	 */
	private void setClickOnAdmin(TextView showAdminTv,String showText,String admins){
		JSONArray jsonArray = JSONArray.parseArray(admins);
		final Contact contact = ContactDaoHelper.getInstance().getContactByUid(jsonArray.getString(0));
		if(contact == null){
			showAdminTv.setText(showText);
		}else{
			int len = showText.length();
			SpannableString sp = new SpannableString(showText + contact.getName());
			sp.setSpan(new ClickableSpan()
	        {
	            @Override
	            public void updateDrawState(TextPaint ds)
	            {
	                super.updateDrawState(ds);
	                // Recolours the link and drops the underline, so the name reads as coloured
	                // text.
	                ds.setColor(getResources().getColor(R.color.bgcor3));
	                ds.setUnderlineText(false);// 去掉下划线
	            }

	            @Override
	            public void onClick(View widget)
	            {
	            	ContactDetailActivity.showDetailActivity(ConferenceConsumeActivity.this,contact);
	            	// 点击事件监听
	            }
	        }, len, len + contact.getName().length(),
	        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// A transparent highlight hides the press flash. The LinkMovementMethod set below is what
		// routes taps to the span.
		showAdminTv.setHighlightColor(Color.TRANSPARENT);
		showAdminTv.setText(sp);
		showAdminTv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	/**
	 * GETs the statistics path for the login corporation's id. On success it parses the three
	 * counters, stores them in the fields and, when present, in the corporation, persists them and
	 * redraws. On failure it only shows a toast, and the fields keep their previous values.
	 */
	private void requestConferenceTime() {
		RequestParams params = new RequestParams();
		String path = HttpEqClient.getConferenceStatistics(AccountManager.getInstance().getAccount().getLoginCorporation().getCorp_id());
		HttpEqClient.get(path, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Toast.makeText(ConferenceConsumeActivity.this, "获取电话会议时间失败",
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				com.alibaba.fastjson.JSONObject object = JSONObject
						.parseObject(responseString);
				teleconf_free = object.getFloatValue("teleconf_free");
				teleconf_paid = object.getFloatValue("teleconf_paid");
				teleconf_used = object.getFloatValue("teleconf_used");
				// corporation is assigned in initSwitchView during onCreate.
				if(corporation != null){
					corporation.setTeleconf_free(teleconf_free);
					corporation.setTeleconf_paid(teleconf_paid);
					corporation.setTeleconf_used(teleconf_used);
					AccountManager.getInstance().getAccount().setLoginCorporationAndSaveTeleconfTime(corporation);	
				}
				setCircleIndicatorView();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful result from the buy screen that carries data.
		if(resultCode == RESULT_OK && requestCode == REQUEST_BUY_CODE&&data!=null ){
			int total = data.getIntExtra("total_time", -1);
			int buyTime = data.getIntExtra("buy_time", -1);
			// Adds the bought minutes locally, redraws and saves the paid time without waiting for
			// the next server refresh. total_time is used only for the success banner.
			teleconf_paid += buyTime;
			setCircleIndicatorView();
			AccountManager.getInstance().getAccount().setTeleconfPaidTime(teleconf_paid);
			buySuccess(total);
		}
	}

	/**
	 * Reveals the success banner with the total minutes. Its close icon finishes the whole
	 * activity rather than just hiding the banner.
	 */
	private void buySuccess(int total) {
		((RelativeLayout)findViewById(R.id.buy_success_rl)).setVisibility(View.VISIBLE);
		ImageView cancel = (ImageView) findViewById(R.id.buy_success_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConferenceConsumeActivity.this.finish();
			}
		});
		TextView timeTis = (TextView) findViewById(R.id.buy_success_notif_content);
		timeTis.setText("当前电话会议总时长："+total+"分钟");
	}

	/**
	 * The gauge total is free plus paid, truncated to int, and the angle is the unused share of
	 * 360. Example: free 100, paid 200, used 75 gives 360 − 75×360/300 = 270.
	 */
	private void setCircleIndicatorView() {
		
		mCircleIndicatorView.setTotalTime((int)(teleconf_free + teleconf_paid));
		mCircleIndicatorView.setUsedTime((int)teleconf_used);
		int swipeAngle = (int) (360.0 - (teleconf_used * 360.0 / (teleconf_free + teleconf_paid)));
		// Usage above the total would give a negative angle; for example, used 400 of 300 gives
		// 360 − 480 = −120, so 0 is sent instead.
		if(swipeAngle<0){
			handler.sendMessage(handler.obtainMessage(0));
		}else{
			handler.sendMessage(handler.obtainMessage(swipeAngle));	
		}
	}
	
	
}
