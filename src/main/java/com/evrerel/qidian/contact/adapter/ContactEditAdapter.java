/*
 * Shows team contacts for editing in a list with alphabet headers, and lets a tap open the member
 * operation screen. setData sorts the contacts by pinyin and turns them into a mixed list of
 * header and contact items through ListItemUtil; one overload also puts a "创建者" header and the
 * creator row on top. convert switches each row's layout between the header view and the contact
 * view according to the item type. Both a row tap and the edit icon open
 * TeamSingleMemberOperActivity for that contact.
 */
package com.evrerel.qidian.contact.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.evrerel.qidian.R;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.common.base.adapter.CommonAdapter;
import com.evrerel.qidian.common.base.adapter.ViewHolder;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.app.HeadImgCreate;
import com.evrerel.qidian.common.view.widget.RoundImageView;
import com.evrerel.qidian.contact.adapter.base.AdapterType;
import com.evrerel.qidian.contact.adapter.base.IContactBaseAdapter;
import com.evrerel.qidian.contact.adapter.base.ListItem;
import com.evrerel.qidian.main.activity.TeamSingleMemberOperActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactEditAdapter extends CommonAdapter<ListItem> implements IContactBaseAdapter, SectionIndexer {

	private Context context;
	
	/**
	 * A null list passed in is replaced by an empty one, so getCount and mDatas.get work before
	 * setData is called.
	 */
	public ContactEditAdapter(Context context, List<ListItem> mDatas,int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		if (this.mDatas == null){
			this.mDatas = new ArrayList<>();
		}
		this.context = context;
	}
	
	public ContactEditAdapter(Context context,int itemLayoutId) {
		super(context, new ArrayList<ListItem>(), itemLayoutId);
		this.context = context;
	}

	/**
	 * Sorts the caller's list in place by pinyin name, then rebuilds mDatas as NET items with
	 * alphabet headers and no company or group rows. notifyDataSetChanged is not called here, so
	 * the caller must refresh the view.
	 */
	public void setData(List<Contact> contacts){
		Collections.sort(contacts,new Comparator<Contact>() {
			@Override
			public int compare(Contact lhs, Contact rhs) {
				return PinYinUtility.compare(lhs.getName(), rhs.getName());
			}
		});

		mDatas = ListItemUtil.buildDataList(ListItemUtil.NET, contacts, null, false, false, true);
	}

	/**
	 * Same as the one-argument setData, but the creator is then inserted at index 0 (header) and 1
	 * (row), above every alphabet section. With three sorted contacts under "A" and "B" headers,
	 * the list becomes 创建者, creator, A, ..., B, ....
	 */
	public void setData(List<Contact> contacts,Contact creater){
		Log.e("dd","set creator");
		Collections.sort(contacts,new Comparator<Contact>() {
			@Override
			public int compare(Contact lhs, Contact rhs) {
				return PinYinUtility.compare(lhs.getName(), rhs.getName());
			}
		});

		mDatas = ListItemUtil.buildDataList(ListItemUtil.NET, contacts, null, false, false, true);

		if(creater!=null){
			Log.e("dd","add creator");
			mDatas.add(0,new ListItem("创建者"));
			mDatas.add(1,new ListItem(creater));
			Log.e("dd","data size:"+mDatas.size());
		}

	}

	/**
	 * Rows whose view carries no ViewHolder tag are ignored; header rows do nothing and only
	 * CONTACT items open the member screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position) {

		ViewHolder holder = (ViewHolder) v.getTag();
		if(holder ==null){
			return;
		}
		ListItem item = mDatas.get(position);
		if(item.getType() == ListItem.CONTACT){
			Contact contact = (Contact)(item.getData());
			TeamSingleMemberOperActivity.showTeamSingleMemberOperActivity(mContext, contact);
		}
	}

	@Override
	public AdapterType getType() {
		
		return AdapterType.SELECT_CONTACT;
	}

	/**
	 * Each row uses one layout for both kinds of item, so every branch must set the visibility of
	 * both parts or a recycled row will show the wrong one. A CONTACT item with null data returns
	 * before any view is changed.
	 */
	@Override
	public void convert(ViewHolder holder, ListItem itemData, int position) {
		if(itemData.getType()==ListItem.CONTACT){
			Contact contact = (Contact)itemData.getData();
			if(contact==null){
				return;
			}
			// 展示联系人
			displayContactItem(holder);
			// 分割线
			displayDivider(holder, position);
			// 联系人名称
			holder.setText(R.id.tv_name, contact.getName());

			// 设置头像
			HeadImgCreate.getAvatarBitmap((RoundImageView) holder.getView(R.id.riv_avatar), contact.getUid(), contact.getAvatarTime(), contact.getName());
			// 右侧编辑按钮，点击进入成员操作页
			ImageView imageView = holder.getView(R.id.iv_select_edit);
			// All rows share one listener; the contact set as the view's tag tells it which member
			// was tapped.
			imageView.setOnClickListener(imageViewOnClickListener);
			imageView.setTag(contact);
		}else if(itemData.getType()==ListItem.CHARACTER){
			// 展示中间分割条
			displayCharacterItem(holder);
			holder.setText(R.id.tv_section_text, (String) itemData.getData());
		}
	}



	@Override
	public int getPositionForSection(int section) {
			
		// section is compared as a character code, e.g. 'B' is 66. Headers titled "群主" or "创建者" are
		// skipped, and so are headers whose sort key is empty. The first header whose sort-key
		// initial matches is returned; the result is -1 if none matches.
		for(int i=0;i<getCount();i++){
			ListItem bean =mDatas.get(i);
			if(bean.getType()==ListItem.CHARACTER){	
				String str=(String)bean.getData();
				if(str.equals("群主") || str.equals("创建者")){
					continue;
				}
				// The header is upper-cased, mapped through getSorkKey, then upper-cased again, so
				// a header "B" compares as 'B' and matches section 66.
				char c = str.toUpperCase().charAt(0);
				String s = String.valueOf(c);
				s = PinYinUtility.getSorkKey(s);
				if (s == null || s.length() == 0) {
					continue;
				}
				c = s.toUpperCase().charAt(0);
				if (c == section) {
					return i;
				} 
			}	
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	private void displayOptionItem(ViewHolder holder) {
		holder.setViewVisibility(R.id.rl_item_content, View.VISIBLE);
		holder.setViewVisibility(R.id.rl_section_layout, View.GONE);
		holder.setViewVisibility(R.id.iv_select_edit, View.GONE);
	}


	/**
	 * 展示中间分割条
	 */
	private void displayCharacterItem(ViewHolder holder) {
		// Hides the contact content and shows the section bar; the edit icon's visibility is left
		// unchanged because its content container is hidden.
		holder.setViewVisibility(R.id.rl_item_content, View.GONE);
		holder.setViewVisibility(R.id.rl_section_layout, View.VISIBLE);
	}


	private void displayContactItem(ViewHolder holder) {
		holder.setViewVisibility(R.id.rl_item_content, View.VISIBLE);
		holder.setViewVisibility(R.id.rl_section_layout, View.GONE);
		holder.setViewVisibility(R.id.iv_select_edit, View.VISIBLE);
	}

	
	/**
	 * The last row and any row followed by another contact get a divider; a row directly above a
	 * header hides it. With items B, Bob, Ben, C, Carl, Bob shows it, Ben hides it and Carl shows
	 * it.
	 */
	private void displayDivider(ViewHolder holder,int position){
		if( (position+1) == getCount() ){
			holder.setViewVisibility(R.id.content_divider, View.VISIBLE);
		}
		else if(mDatas.get(position+1).getType()==ListItem.CHARACTER){
			holder.setViewVisibility(R.id.content_divider, View.GONE);
		}
		else{
			holder.setViewVisibility(R.id.content_divider, View.VISIBLE);
		}
	}

	/**
	 * The tag holds the Contact set in convert; the cast fails if something else was set as the
	 * tag.
	 */
	private View.OnClickListener imageViewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Contact contact = (Contact)v.getTag();
			TeamSingleMemberOperActivity.showTeamSingleMemberOperActivity(mContext,contact);
		}
	};
}
