/*
 * Shows contact search results as checkable rows and passes each check or uncheck to a
 * SelectContactActivity.SelectCallBack, whose result codes decide whether a box stays checked.
 * Callers load results with bindSearchData or empty the list with clearShowList. Neither method
 * calls notifyDataSetChanged, so the caller must refresh the list afterwards. getView reads the
 * uid-keyed selection map given to the constructor to set each checkbox. Both the checkbox
 * listener and onItemClick end with callback.refreshView so the host can redraw after a change.
 */
package com.evrerel.qidian.contact.adapter.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.utils.BitmapUtil;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.contact.activity.SelectContactActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectContactSearchAdapter extends BaseAdapter implements IContactBaseAdapter {

	private Context mContext;
	/**
	 * Replaced by reference in bindSearchData, so the adapter reads the caller's own list.
	 */
	private List<Contact> mSearchList = new ArrayList<Contact>();
	/**
	 * Swapped in by clearShowList so that getCount returns 0.
	 */
	private List<Contact> emptyList = new ArrayList<Contact>();
	private String mSearchKey = "";
	private LayoutInflater layoutInflater;
	/**
	 * Uid-keyed selected contacts. This class only reads the map; it may be null, and getView
	 * checks for null before each lookup.
	 */
	private HashMap<String, Contact> mResultMap = null;

	private SelectContactActivity.SelectCallBack callback;

	/**
	 * When true, each row shows the contact's mail address; otherwise the mail line is hidden.
	 */
	private boolean isFromMail = false;

	public SelectContactSearchAdapter(Context context,
									  HashMap<String, Contact> map, SelectContactActivity.SelectCallBack callback, boolean isFromMail) {
		mContext = context;
		this.callback = callback;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mResultMap = map;
		this.isFromMail = isFromMail;
	}

	public void bindSearchData(List<Contact> searchList, String searchKey) {
		mSearchList = searchList;
		mSearchKey = searchKey;
	}

	@Override
	public int getCount() {
		return mSearchList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchList.get(position);
	}

	public void clearShowList(){
		if(mSearchList != null){
			mSearchList = emptyList;
		}
	}

	/**
	 * True for a null or empty list, e.g. right after clearShowList.
	 */
	public boolean isShowListEmpty(){
		return mSearchList == null || mSearchList.size()<=0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Uses the ViewHolder pattern: a new row inflates the layout, wires the checkbox listener once
	 * and caches its child views in the row tag, while a recycled row reuses that holder. Each
	 * call then rebinds name, avatar, mail and checkbox state from the contact at this position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.select_contact_list_item,
					null);
			holder.selCheck = (CheckBox) convertView
					.findViewById(R.id.select_check);
			holder.selCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Contact u = (Contact) v.getTag();
					if (null == u || null == callback) {
						return;
					}

					// By the time onClick runs, the click has already toggled the box, so
					// isChecked is the new state. If the callback answers MAX_NUM, the toggle is
					// reverted and the box stays unchecked.
					if (((CheckBox) v).isChecked()) {
						// 点击选中
						SelectResultType code = callback.onSelected(u.getUid(),u);

						if (code == SelectResultType.MAX_NUM) {
							((CheckBox) v).setChecked(false);
						}
					} else {
						// 取消选中
						callback.onUndoSelected(u.getUid());
					}
					// Runs after both branches so the host sees every change.
					callback.refreshView();
				}
			});
			holder.nameText = (TextView) convertView
					.findViewById(R.id.name_text);
			holder.positionText = (TextView) convertView
					.findViewById(R.id.position_text);
			holder.avatarImage = (ImageView) convertView
					.findViewById(R.id.avatar);

			holder.mailText = (TextView) convertView
					.findViewById(R.id.mail_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Contact info = (Contact) getItem(position);
		if (info == null) {
			return convertView;
		}
		holder.nameText.setText(info.getName());

		HeadImgCreate.getAvatarBitmap(holder.avatarImage, info.getUid(),info.getAvatarTime(), info.getName());
		if(isFromMail){
			holder.mailText.setVisibility(View.VISIBLE);
			holder.mailText.setText(info.getMail());
		}else{
			holder.mailText.setVisibility(View.GONE);
		}
		holder.selCheck.setVisibility(View.VISIBLE);
		// Disabled rows are checked only when mResultMap holds the uid; enabled rows are synced
		// with mResultMap by uid, and only when the map is non-null.
		if (!callback.isCheckBoxEnable(info.getUid())) {
			// The box is locked so taps on it cannot change the selection; onItemClick also
			// returns early for these contacts.
			holder.selCheck.setEnabled(false);
			holder.selCheck.setClickable(false);
			holder.selCheck.setChecked(null != mResultMap && mResultMap.containsKey(info.getUid()));
		} else {
			holder.selCheck.setEnabled(true);
			holder.selCheck.setClickable(true);
			if (null != mResultMap) {
				if (mResultMap.containsKey(info.getUid())) {
					holder.selCheck.setChecked(true);
				} else {
					holder.selCheck.setChecked(false);
				}
			}
		}

		// The shared listener finds its contact through this tag. Setting it on every bind keeps a
		// recycled row pointing at its current contact rather than the one it was created for.
		holder.selCheck.setTag(info);

		// Re-applies the checkbox drawable on every bind, recycled rows included.
		setSkin(holder);
		return convertView;
	}

	/**
	 * Handles a tap on the whole row. Unlike the checkbox listener, it sees the box state from
	 * before the tap and toggles the box itself according to the callback's answer.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder == null)
			return;

		// The position indexes mSearchList, so it must match the list that getView last drew.
		String con_id = mSearchList.get(position).getUid();
		if (!callback.isCheckBoxEnable(con_id)) {
			return;
		}

		// When the box is checked, it is unchecked before the callback is told, and the result
		// code does not change it.
		if (holder.selCheck.isChecked()) {
			// 取消选中
			holder.selCheck.setChecked(false);
			SelectResultType code = callback.onUndoSelected(
					mSearchList.get(position).getUid());
			if (code != SelectResultType.SUCCESS) {
			}
		} else {
			// 好友不在集合中
			SelectResultType code = callback.onSelected(
					mSearchList.get(position).getUid(), mSearchList.get(position));

			// SUCCESS and CONTAIN both leave the box checked, and MAX_NUM leaves it unchecked.
			// NOT_CONTAIN or any other code leaves the box as it was, unchecked.
			if (code == SelectResultType.SUCCESS) {
				holder.selCheck.setChecked(true);
			} else if (code == SelectResultType.CONTAIN) {
				holder.selCheck.setChecked(true);
			} else if (code == SelectResultType.MAX_NUM) {
				holder.selCheck.setChecked(false);
			}
		}
		callback.refreshView();
	}
	
	@Override
	public AdapterType getType() {
		return AdapterType.SEARCH_CONTACT;
	}

	/**
	 * Child views of one row, kept in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		CheckBox selCheck;
		TextView nameText;
		TextView mailText;
		TextView positionText;
		ImageView avatarImage;
	}
	
	/**
	 * Sets the checkbox button to the drawable from BitmapUtil.getCheckBoxDrawable for this
	 * context.
	 */
	public void setSkin(ViewHolder holder){
		CheckBox s = holder.selCheck;
		Drawable cd = BitmapUtil.getCheckBoxDrawable(mContext);
		s.setButtonDrawable(cd);
    }
}
