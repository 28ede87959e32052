/*
 * Shows the passed-in contact's avatar, name and phone beside a QR code of a share URL, and shares
 * that URL by WeChat, SMS or the clipboard. initData reads the contact and company from the intent
 * and fills the header views, which initView must already have assigned. It then waits through a
 * pre-draw listener for the QR view to get a size before calling showQRCode. showQRCode builds the
 * URL, renders the QR bitmap and creates the ShareHandler the share buttons use. getShareStr
 * builds the message text from the contact and a company name looked up in the local database.
 */
package com.evrerel.qidian.main.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.ContactOrg;
import com.evrerel.qidian.app.db.bean.Organization;
import com.evrerel.qidian.app.db.bean.RelateContactOrg;
import com.evrerel.qidian.app.db.bean.RelateOrganization;
import com.evrerel.qidian.app.db.daohelper.ContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.OrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateContactOrgDaoHelper;
import com.evrerel.qidian.app.db.daohelper.RelateOrgDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.main.CreateResponseEvent;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.FileUtil;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.utils.app.HttpEqClient;
import com.evrerel.qidian.common.view.ShareView;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.main.manager.AccountManager;
import com.evrerel.qidian.main.share.ShareHandler;
import com.evrerel.qidian.workmoments.http.NetworkUtil;
import com.evrerel.qidian.workmoments.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.BitmapUtils;

import java.io.File;
import java.util.List;

/**
 * 我的二维码界面
 */
public class MyQRCodeActivity extends BaseEventActivity {

	/**
	 * Intent extra key for the Serializable Contact that every part of this screen reads from.
	 */
	public static final String CONTACT = "contact";
	/**
	 * Intent extra key for the company string, which is passed to getMyShareUrl with the contact.
	 */
	public static final String COMPANY = "company";

	Contact mContact;
	String mCompany;

	RoundImageView ivAvatar;
	ImageView ivQRCode;
	TextView tvName;
	TextView tvPhone;
	ShareView shareView;

	/**
	 * Measured size of ivQRCode, stored in onPreDraw and used as the QR bitmap size; both stay 0
	 * until the view is first laid out with a nonzero width.
	 */
	int width;
	int height;
	/**
	 * Share URL set by showQRCode; it is encoded in the QR image, copied by the link option and
	 * handed to ShareHandler as the link.
	 */
	String mUrl;

	ShareHandler shareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);

        initData();
    }

    @Override
    public void onEventMainThread(IEventType iEventType) {
        if (iEventType instanceof CreateResponseEvent) {
            CreateResponseEvent event = (CreateResponseEvent) iEventType;
            if (event.getResponse_type() == CreateResponseEvent.CREATE_REPONSE_SUCCESS) {
                showQRCode();
            } else {
                ToastUtil.showToast(MyQRCodeActivity.this, "上传头像失败");
                finish();
            }
        }
    }

	@Override
	protected void initView() {
		super.initView();

		tvLeftText.setText(R.string.qrIdentify);
		// The right title button is hidden and disabled because this screen has no confirm action.
		tvRight.setVisibility(View.INVISIBLE);
		tvRight.setEnabled(false);

		ivAvatar = (RoundImageView) findViewById(R.id.ivAvatar);
		ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		shareView = (ShareView) findViewById(R.id.shareview);

		// The selected index picks the channel: 0 WeChat friend, 1 WeChat moments, 2 SMS, 3 copy
		// link; any other value does nothing.
		shareView.setListener(new ShareView.OnShareSelectedListener() {

			@Override
			public void onShareSelect(int select) {
				if (select == 0) {
					// Only the two WeChat options check connectivity first, showing the network
					// error toast instead of sharing when offline.
					if (NetworkUtil.isNetworkAvailable(MyQRCodeActivity.this)) {
						MobclickAgent.onEvent(MyQRCodeActivity.this, "ShareWxFriend");
						shareHandler.share(SHARE_MEDIA.WEIXIN);
					} else {
						ToastUtil.showToast(MyQRCodeActivity.this,MyQRCodeActivity.this.getString(R.string.hint_network_error));
					}

				} else if (select == 1) {
					if (NetworkUtil.isNetworkAvailable(MyQRCodeActivity.this)) {
						MobclickAgent.onEvent(MyQRCodeActivity.this, "ShareWxFriendCircle");
						shareHandler.share(SHARE_MEDIA.WEIXIN_CIRCLE);
					} else {
						ToastUtil.showToast(MyQRCodeActivity.this,MyQRCodeActivity.this.getString(R.string.hint_network_error));
					}

				} else if (select == 2) {
					MobclickAgent.onEvent(MyQRCodeActivity.this, "ShareBySMS");
					// An empty "smsto:" address opens the SMS composer with no recipient, with the
					// body prefilled from getShareStr.
					Uri smsToUri = Uri.parse("smsto:");
					Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					String str = getShareStr();
					intent.putExtra("sms_body", str);
					startActivity(intent);
				} else if (select == 3) {
					MobclickAgent.onEvent(MyQRCodeActivity.this, "ShareLink");
					// The link option copies only mUrl as plain text, not the full share message.
					ClipData clipData = ClipData.newPlainText("clip_text", mUrl);
					if (null != clipData) {
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// 将ClipData内容放到系统剪贴板里。
						cm.setPrimaryClip(clipData);
						Toast.makeText(MyQRCodeActivity.this, R.string.share_link_clip, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		mContact = (Contact)getIntent().getSerializableExtra(CONTACT);
		mCompany = getIntent().getStringExtra(COMPANY);
		HeadImgCreate.getAvatarBitmap(ivAvatar, mContact.getUid(), mContact.getAvatarTime(), mContact.getName());
		tvName.setText(mContact.getName());
		tvPhone.setText(mContact.getPhone());

		//获取二维码控件的宽高，用于生成二维码
		ViewTreeObserver vto = ivQRCode.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				// Returning false cancels that draw pass while the width is still 0; once the size
				// is known the listener stores it, builds the QR code and removes itself, so it
				// runs only once.
				boolean isLoaded = false;
				if(ivQRCode.getWidth()>0){
					width = ivQRCode.getWidth();
					height = ivQRCode.getHeight();
					showQRCode();
					ivQRCode.getViewTreeObserver().removeOnPreDrawListener(this);
					isLoaded = true;
				}
				return isLoaded;
			}

		});
		// Phone_visible equal to 0 hides the phone; null or any other value leaves it shown, and
		// INVISIBLE keeps its layout space.
		if(mContact!=null&&mContact.getPhone_visible()!=null&&mContact.getPhone_visible().intValue()==0){
			tvPhone.setVisibility(View.INVISIBLE);
		}
	}

	private void uploadAvatar() {
		// Draws a text avatar made from the contact name into a square bitmap as wide as
		// ivAvatar's layout width, saves it under MTC_SAVE_PATH with the contact name as file
		// name, and passes that file to uploadAccountPortrait.
		Drawable drawable = HeadImgCreate.getAvatarTextDrawable(mContact.getName(), ivAvatar.getLayoutParams().width, 0, false);
		ivAvatar.setImageDrawable(drawable);

		//  生成bitmap
		Bitmap bitmap = Bitmap
				.createBitmap(
						ivAvatar.getLayoutParams().width,
						ivAvatar.getLayoutParams().width,
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);
		// Bounds must match the bitmap, or the drawable would not fill the canvas.
		drawable.setBounds(0, 0, ivAvatar.getLayoutParams().width, ivAvatar.getLayoutParams().width);
		drawable.draw(canvas);

		String filePath = FileUtil.MTC_SAVE_PATH + "/" + mContact.getName();
		BitmapUtils.saveBitmap(filePath, bitmap);
		AccountManager.getInstance().uploadAccountPortrait(new File(filePath));
	}

	private void showQRCode() {
		// Each call builds a new ShareHandler, so running it again after an event refreshes the
		// share text and link.
		mUrl = HttpEqClient.getMyShareUrl(mContact,mCompany);
		MyLogger.getLogger(getClass().getName()).d("qrqcode url = "+mUrl);
		Bitmap bitmap = BitmapUtil.createQRImage(mUrl,width,height);
		ivQRCode.setImageBitmap(bitmap);

		shareHandler = new ShareHandler(this);
		shareHandler.initShare(getShareStr(), getString(R.string.share_title), getLink());
	}


	private String getLink() {
		return mUrl;
	}


	private String getShareStr() {

		String orgName;
		// Company name comes from ContactOrg records first, then RelateContactOrg records, else
		// "". With three ContactOrg entries, index 2 is used.
		List<ContactOrg> orgs = ContactOrgDaoHelper.getInstance().getDataByUid(mContact.getUid());
		if (orgs != null && orgs.size() > 0) {
			int index = orgs.size() - 1;// 有多个组织时，取最后一个为主要公司
			Organization orgLast = OrgDaoHelper.getInstance().getOrgById(orgs.get(index));
			orgName = orgLast.getName();

		} else {
			List<RelateContactOrg> rorgs = RelateContactOrgDaoHelper.getInstance().getDataByUid(mContact.getUid());
			if (rorgs != null && rorgs.size() > 0) {
				int index = rorgs.size() - 1;// 有多个组织时，取最后一个为主要公司
				RelateOrganization rorgLast = RelateOrgDaoHelper.getInstance().getOrgById(rorgs.get(index));
				orgName = rorgLast.getName();
			} else {
				orgName = "";
			}
		}
		String str = "";
		if (null != mContact) {
			// Phone_visible equal to 1 picks shareCard, which includes the phone; null or any
			// other value picks shareCard2 without it. Both take the signed-in account name,
			// contact name, company name and SHARE_URL.
			if (mContact.getPhone_visible() != null && mContact.getPhone_visible() == 1) {
				str = getString(R.string.shareCard, AccountManager.getInstance().getAccount().getName(),
						mContact.getName(), orgName, mContact.getPhone(), HttpEqClient.SHARE_URL);
			} else {
				str = getString(R.string.shareCard2, AccountManager.getInstance().getAccount().getName(),
						mContact.getName(), orgName, HttpEqClient.SHARE_URL);
			}
		}
		if (TextUtils.isEmpty(str)) {
			str = "";
		}

		return str;
	}


}
