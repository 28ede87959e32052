/*
 * A search bar that shows a horizontal strip of round contact avatars next to a text input, and
 * reports typed text and delete requests to an OnSearchListener. Each text change is forwarded to
 * onSearch. addPicItem and delPicItem keep the avatar views, imageViewMap and phoneList in step,
 * and swap the input's padding and search icon when the strip becomes non-empty or empty again.
 * onAcionDel deletes avatars in two presses while the input is empty. After an avatar is added,
 * and on each press that acts on an avatar, a scroll to the strip's end is posted.
 */
package com.evrerel.qidian.common.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.event.teleconference.ContactUpdateEvent;
import com.evrerel.qidian.common.utils.ThemeUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchBar extends BaseView {
    OnSearchListener mSearchLister;

    public SearchBar(Context context) {
        super(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_bar, null);
        picLayout = (LinearLayout) mView.findViewById(R.id.pic_layout);
        picView = (FrameLayout) mView.findViewById(R.id.pic_view);
        mcontact_list_select_search_input = (EditText) mView.findViewById(R.id.contact_search);
        mcontact_list_select_search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is set whenever the trimmed text has at least one character and is
                // cleared only by onAcionDel once the input is empty. So after typing "a" and
                // deleting it, that delete press resets the flag instead of also marking an
                // avatar.
                if (SearchBar.this.mcontact_list_select_search_input.getText().toString().trim().length()>=1) {
                    isLastEditChar = true;
                }
                // The key is passed on untrimmed, so surrounding spaces reach onSearch.
                mSearchKey = s.toString();
                if (mSearchLister != null) {
                    mSearchLister.onSearch(mSearchKey);
                }
            }
        });
        addView(mView);
        // The collections are created here, so the avatar methods depend on initView having run
        // first.
        imageViewMap = new HashMap<String, RoundImageView>();
        phoneList = new ArrayList<String>();
    }

    private LinearLayout picLayout;
    private FrameLayout picView;
    private HashMap<String, RoundImageView> imageViewMap;
    /**
     * Phones in insertion order, which the HashMap does not keep; onAcionDel uses the last entry
     * to find the newest avatar.
     */
    private ArrayList< String> phoneList;
    /**
     * Once the strip grows past 240dp, the scroll view's width is fixed at that size and recorded
     * in scrollViewMinWidth until delPicItem sees the strip shrink back.
     */
    private boolean isFirstGetWidth = true;
    private int scrollViewMinWidth = 0;
    private EditText mcontact_list_select_search_input;
    private boolean isLastEditChar = false;
    String mSearchKey = "";

    public void addPicItem(final Contact contact) {
        RoundImageView imageView = new RoundImageView(getContext());
        int oneDp2Px = ThemeUtil.dpToPx(getContext(), 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(35 * oneDp2Px, 35 * oneDp2Px);

        int j = imageViewMap.size();

        // The first avatar adds left padding and removes the input's leading search icon;
        // delPicItem undoes both when the last one goes.
        if (j == 0) {
            lp.leftMargin = 8 * oneDp2Px;
            picView.setPadding(12 * oneDp2Px, 0, 0, 0);
            mcontact_list_select_search_input.setPadding(15 * oneDp2Px, 0, 0, 0 * oneDp2Px);
            mcontact_list_select_search_input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            lp.leftMargin = 8 * oneDp2Px;
        }
        imageView.setLayoutParams(lp);

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The contact is read from the view tag set further down, and posted with the
                // value 1.
                Contact c = (Contact)v.getTag(R.id.contactTag);
                EventBus.getDefault().post(new ContactUpdateEvent(c, 1));
            }
        });
        imageViewMap.put(contact.getPhone(), imageView);
        phoneList.add(contact.getPhone());

        picLayout.addView(imageView);
        HeadImgCreate.getAvatarBitmap(imageView, contact.getUid(), contact.getAvatarTime(), contact.getName());

        imageView.setTag(R.id.contactTag, contact);
        if (isFirstGetWidth) {
            // getWidth gives the width from the last layout pass, not counting the view just
            // added; with 3px per dp the threshold is 720px.
            int i = picLayout.getWidth();
            if (i > 240 * oneDp2Px) {
                scrollViewMinWidth = i;
                ((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = i;
                isFirstGetWidth = false;
            }
        }

        setScrollerPosition(picLayout);
    }

    public void delPicItem(Contact contact) {

        ImageView temp = imageViewMap.get(contact.getPhone());
        picLayout.removeView(temp);
        imageViewMap.remove(contact.getPhone());
        phoneList.remove(contact.getPhone());

        // With no avatars left, the original 29dp padding and the search icon come back.
        if(imageViewMap.size() == 0){
            picView.setPadding(0 ,0 ,0 ,0);
            int oneDp2Px = ThemeUtil.dpToPx(getContext(), 1);
            mcontact_list_select_search_input.setPadding(29 * oneDp2Px, 0, 0, 0 * oneDp2Px);
            mcontact_list_select_search_input.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.select_contact_search_icon), null, null, null);
        }

        int i = picLayout.getWidth();
        // When the strip is no wider than the pinned width, it returns to wrap_content and can be
        // pinned again by a later addPicItem.
        if (i <= scrollViewMinWidth) {
            isFirstGetWidth = true;
            ((HorizontalScrollView) picLayout.getParent()).getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Measures the strip with unspecified specs to get its full content width, then scrolls the
     * parent HorizontalScrollView to that x. The scroll is delayed 100ms so the new layout can
     * settle first. The context must be an Activity for the cast.
     */
    private void setScrollerPosition(LinearLayout layout) {

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        layout.measure(w, h);
        final HorizontalScrollView hsView = (HorizontalScrollView) layout.getParent();
        final int hswidth = hsView.getChildAt(0).getMeasuredWidth();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hsView.scrollTo(hswidth, 0);
            }
        }, 100);


    }

    /**
     * Two-step removal: with avatars A and B and an empty input, the first press dims B to 0.8
     * alpha, and a second press calls onDelete with B's phone. The listener is expected to call
     * delPicItem.
     */
    public void onAcionDel() {

        if (TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString().trim())
                &&!isLastEditChar) {
            int i = imageViewMap.size();
            if (i > 0) {
                String phone = phoneList.get(i - 1);
                ImageView icon = imageViewMap.get(phone);
                if (icon.getAlpha() == 0.8f) {
                    if (mSearchLister != null) {
                        mSearchLister.onDelete(phone);
                    }
                } else {
                    icon.setAlpha(0.8f);
                }
                setScrollerPosition(picLayout);
            }
        }

        // Cleared after the check above, so only the press that empties the input is skipped.
        if(TextUtils.isEmpty(mcontact_list_select_search_input.getText().toString().trim())){
            isLastEditChar = false;
        }

    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.mSearchLister = listener;
    }

    /**
     * onDelete receives the contact's phone, which is the key used in imageViewMap.
     */
    public interface OnSearchListener {
        void onSearch(String key);
        void onDelete(String uid);
    }

}
