/*
 * Shows one phone contact's name, avatar, phone numbers and mail address, with call and SMS
 * buttons for each number. Callers choose one of two start modes. Passing the contact object binds
 * it at once; passing a uid makes a background thread load the contact from the local contact DAO,
 * and a handler message brings binding back to the main thread. bindData hides the phone list or
 * mail row when those fields are empty and sizes the phone list to fit all its rows. The
 * per-number buttons in the inner adapter call doCall and doSendSms, which format and check the
 * number before launching the system intents.
 */
package com.evrerel.qidian.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.LocalContact;
import com.evrerel.qidian.app.db.daohelper.LocalContactDaoHelper;
import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.common.base.activity.BaseEventActivity;
import com.evrerel.qidian.common.base.activity.NewBaseActivity;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;

public class LocalContactDetailActivity extends BaseEventActivity implements View.OnClickListener {
    /**
     * Bundle keys and values for the two start modes: REQUEST_TYPE picks the mode, and
     * CONTACT_INFO carries either the LocalContact or its uid.
     */
    public static final String REQUEST_TYPE = "request_type";
    public static final String CONTACT_INFO = "contactInfo";
    public static final int REQUEST_TYPE_BEAN = 1;
    public static final int REQUEST_TYPE_ID = 2;

    private static final MyLogger logger = MyLogger.getLogger("LocalContactDetailActivity");

    private ImageView avatar;
    private TextView nameTv;
    private ListView phoneLv;
    private TextView mailTv;

    private LocalContact contact;


    private BaseAdapter mAdapter;

    /**
     * Handles message 0 from the loader thread so binding runs on the main thread, where views may
     * be touched; if the DAO returned null, the screen stays unbound.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (contact != null) {
                        bindData();
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The contact goes into the bundle as Serializable, so LocalContact must stay Serializable for
     * this start mode to work.
     */
    public static void showDetailActivity(Context mContext, LocalContact contact) {
        Intent intent = new Intent(mContext, LocalContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, REQUEST_TYPE_BEAN);
        bundle.putSerializable(CONTACT_INFO, contact);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * The uid uses the same CONTACT_INFO key; initData reads it back with getString, so it has to
     * be a String.
     */
    public static void showDetailActivity(Context mContext, String uid) {
        Intent intent = new Intent(mContext, LocalContactDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, REQUEST_TYPE_ID);
        bundle.putSerializable(CONTACT_INFO, uid);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_contact_detail);

        init();
    }

    private void init() {
        initView();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        tvTitle.setText("个人详情");
        tvLeftText.setText("");
        // The right title button is both hidden and disabled, since this screen offers no action
        // there.
        tvRight.setVisibility(View.INVISIBLE);
        tvRight.setEnabled(false);

        avatar = (ImageView) findViewById(R.id.contact_avatar);
        nameTv = (TextView) findViewById(R.id.contact_name);
        phoneLv = (ListView) findViewById(R.id.contact_phone_list);
        mailTv = (TextView) findViewById(R.id.contact_mail);
        /*这里给头部设置颜色*/
        if (type == 0) {
            findViewById(R.id.contact_name_photo_rl).setBackgroundResource(resId);
        } else {
            findViewById(R.id.contact_name_photo_rl).setBackgroundResource(getDrawableId(R.drawable.bg2_1) - 1);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects extras set by one of the showDetailActivity methods, because getExtras returns
        // null otherwise; a type matching neither constant leaves the views empty.
        int type = bundle.getInt(REQUEST_TYPE);
        if (type == REQUEST_TYPE_ID) {
            String contactUid = bundle.getString(CONTACT_INFO);
            loadContact(contactUid);
        } else if (type == REQUEST_TYPE_BEAN) {
            contact = (LocalContact) bundle.getSerializable(CONTACT_INFO);
            bindData();
        }
    }

    private void loadContact(final String uid) {
        // The DAO query runs off the main thread; its result lands in the contact field, and the
        // empty message tells the handler to bind it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                contact = LocalContactDaoHelper.getInstance().getDataById(uid);
                handler.sendEmptyMessage(0);

            }
        }).start();
    }

    private void bindData() {
        if (contact != null) {
            nameTv.setText(contact.getName());

            if (TextUtils.isEmpty(contact.getPhone_arr())) {
                phoneLv.setVisibility(View.GONE);
            } else {

                phoneLv.setVisibility(View.VISIBLE);
                // Numbers are stored as one comma-separated string, so "123,456" becomes two rows.
                String[] phoneArr = contact.getPhone_arr().split(",");

                mAdapter = new MyAdapter(this, phoneArr);
                phoneLv.setAdapter(mAdapter);

                // Each row is inflated and measured once to add up the full content height, so the
                // list can be made tall enough to show every row at once.
                int toHeight = 0;

                for (int i = 0; i < mAdapter.getCount(); i++) {
                    View listitem = mAdapter.getView(i, null, phoneLv);
                    listitem.measure(0, 0);
                    toHeight += listitem.getMeasuredHeight();
                }

                ViewGroup.LayoutParams params = phoneLv.getLayoutParams();
                // The height is the row heights plus one divider between each pair of rows; e.g. 3
                // rows of 48 px with a 1 px divider give 1*(3-1)+144 = 146 px.
                params.height = phoneLv.getDividerHeight() * (phoneLv.getCount() - 1) + toHeight;
                phoneLv.setLayoutParams(params);
            }


            if (TextUtils.isEmpty(contact.getMail())) {
                findViewById(R.id.contact_mail_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.contact_mail_layout).setVisibility(View.VISIBLE);
                mailTv.setText(contact.getMail());
            }

            HeadImgCreate.getAvatarBitmap(avatar, contact.getUid(), 0L, contact.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEventMainThread(IEventType event) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    /**
     * Empty numbers are ignored silently; a number that is not numeric after StringUtils.format
     * gets a toast instead of a call.
     */
    private void doCall(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        String s = StringUtils.format(phone);
        if (StringUtils.isNumeric(s)) {
            try {
                Intent phoneIntent = new Intent();
                // ACTION_CALL dials immediately and needs the call permission; without it
                // startActivity throws SecurityException, which is caught below and shown as a
                // toast.
                phoneIntent.setAction(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + s));
                startActivity(phoneIntent);
            } catch (SecurityException e) {
                Toast.makeText(this, R.string.permission_denial, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
        }

    }

    private void doSendSms(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        String s = StringUtils.format(phone);
        if (StringUtils.isNumeric(s)) {
            try {
                // ACTION_SENDTO with an smsto: URI opens a message composer addressed to the
                // number, with an empty body.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + s));
                intent.putExtra("sms_body", "");
                startActivity(intent);
            } catch (SecurityException e) {
                Toast.makeText(this, "发送失败，请在设置中更改权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.data_is_not_number, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Adapter over the split phone numbers; each row shows one number with separate call and
     * message buttons.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private String[] phoneArr;

        public MyAdapter(Context context, String[] phoneArr) {
            this.mInflater = LayoutInflater.from(context);
            this.phoneArr = phoneArr;
        }

        @Override
        public int getCount() {
            return phoneArr.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the number; the click handlers read phoneArr
            // directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are looked up once per inflated row and cached in its tag, so recycled rows
            // skip the findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.local_contact_phone_arr_list_item, null);
                holder.phoneStr = (TextView) convertView.findViewById(R.id.contact_phone);
                holder.phoneImg = (ImageView) convertView.findViewById(R.id.contact_phone_btn);
                holder.msgImg = (ImageView) convertView.findViewById(R.id.contact_phone_msg_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.phoneImg.setImageResource(NewBaseActivity.getDrawableId(R.drawable.icon_phone_0));
            holder.msgImg.setImageResource(NewBaseActivity.getDrawableId(R.drawable.email));
            holder.phoneStr.setText(phoneArr[position]);

            // Listeners are set again on every bind so that a recycled row acts on the number at
            // its new position.
            holder.phoneImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doCall(phoneArr[position]);
                }
            });

            holder.msgImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSendSms(phoneArr[position]);
                }
            });

            return convertView;
        }

    }

    /**
     * Cached child views of one phone row, filled once per inflated row.
     */
    static class ViewHolder {
        public ImageView phoneImg;
        public TextView phoneStr;
        public ImageView msgImg;
    }
}
