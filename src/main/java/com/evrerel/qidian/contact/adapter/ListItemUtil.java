/*
 * Turns contact lists into the flat ListItem lists the contact adapters show, with header items
 * placed between groups. The public builder can first add a company row and a group row, then
 * passes to the private builder. That builder first adds named extra groups, then walks mDatas.
 * There it adds a "+" header before add-contact markers, and a letter or "#" header whenever the
 * name's initial changes.
 */
package com.evrerel.qidian.contact.adapter;

import android.text.TextUtils;

import com.evrerel.qidian.app.db.bean.CardContact;
import com.evrerel.qidian.app.db.bean.Contact;
import com.evrerel.qidian.app.db.bean.LocalContact;
import com.evrerel.qidian.common.utils.PinYinUtility;
import com.evrerel.qidian.common.utils.StringUtils;
import com.evrerel.qidian.contact.adapter.base.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表构建适配器的数据
 *
 */
public class ListItemUtil {

	/**
	 * The type decides which bean each element of mDatas is cast to: LOCAL to LocalContact, NET to
	 * Contact, and any other value to CardContact.
	 */
	public static final int LOCAL = 1;
	public static final int NET = 2;
	public static final int CARD = 3;

	/**
	 * The uid, or for card contacts the phone, that marks an add-contact entry; such entries go
	 * under a "+" header instead of a letter.
	 */
	public static final String ADDCONATCT="a_dd_Contact";

	/**
	 * result is filled in place and returned. Each extra group with a non-empty title and list
	 * becomes a title header followed by its rows; HashMap iteration order decides the order of
	 * groups.
	 */
	private static List<ListItem> buildDataList(int type, List<?> mDatas, HashMap<String, List<?>> extraData,
                                                List<ListItem> result, final boolean isAlphaSort){
		if(result==null){
			result = new ArrayList<ListItem>();
		}
		
		if(extraData!=null){
			Iterator iter = extraData.entrySet().iterator();   
			while (iter.hasNext()) {   
			    Map.Entry entry = (Map.Entry) iter.next();   
			    String title =(String)entry.getKey();   
			    List<?> list = (List<?>)entry.getValue(); 
			    if(list!=null && list.size()>0 && !TextUtils.isEmpty(title)){
			    	result.add(new ListItem(title));
					for(int i=0;i<list.size();i++){					
						result.add(new ListItem(list.get(i)));
					}
			    }
			}
		}
		if(mDatas!=null && mDatas.size()>0){
			// Holds the last header added; a new header is added only when the key differs, so
			// mDatas must already be sorted by the same key. Names Bob, Ben, Carl give B, Bob,
			// Ben, C, Carl.
			String section ="";
			for(int i=0;i<mDatas.size();i++){
				String temp;
				if(type == LOCAL){
					if(ADDCONATCT.equals(((LocalContact)mDatas.get(i)).getUid())){
						if(!"+".equals(section)){
							section = "+";
							result.add(new ListItem(section));
						}
					}else if(isAlphaSort){
						String name = ((LocalContact)mDatas.get(i)).getName();
						if(!TextUtils.isEmpty(name)){							
							// Only the first character counts. Its sort key's first letter,
							// upper-cased, becomes the header; any other first character gives
							// "#". An empty key or empty name adds no header, but the item is
							// still added below.
							char c = name.toUpperCase().charAt(0);
							String s = String.valueOf(c);
							s = PinYinUtility.getSorkKey(s);
							if(s.length()>0){
								if(StringUtils.isLetter(s.toUpperCase().charAt(0))){									
									temp = s.toUpperCase();
								}else{	
									temp = "#";
								}
								
								if(!temp.equals(section)){
									section = temp;
									result.add(new ListItem(section));
								}
							}
						}							
					}
				}else if(type == NET ){
					if(mDatas!=null && mDatas.size()>0 && ADDCONATCT.equals(((Contact)mDatas.get(i)).getUid())){
						if(!"+".equals(section)){
							section = "+";
							result.add(new ListItem(section));
						}
					}else if(isAlphaSort){
						String name = ((Contact)mDatas.get(i)).getName();
						if(!TextUtils.isEmpty(name)){
							char c = name.toUpperCase().charAt(0);
							String s = String.valueOf(c);
							s = PinYinUtility.getSorkKey(s);
							if(s.length()>0){
								if(StringUtils.isLetter(s.toUpperCase().charAt(0))){									
									temp = s.toUpperCase();
								}else{	
									temp = "#";
								}
								
								if(!temp.equals(section)){
									section = temp;
									result.add(new ListItem(section));
								}
							}
						}						
					}
				}else{
					// Card contacts are marked by phone rather than uid.
					if(ADDCONATCT.equals(((CardContact)mDatas.get(i)).getPhone())){
						if(!"+".equals(section)){
							section = "+";
							result.add(new ListItem(section));
						}
					}else if(isAlphaSort){
						String name = ((CardContact)mDatas.get(i)).getName();
						if(!TextUtils.isEmpty(name)){						
							char c = name.toUpperCase().charAt(0);
							String s = String.valueOf(c);
							s = PinYinUtility.getSorkKey(s);
							if(s.length()>0){
								if(StringUtils.isLetter(s.toUpperCase().charAt(0))){									
									temp = s.toUpperCase();
								}else{	
									temp = "#";
								}
								
								if(!temp.equals(section)){
									section = temp;
									result.add(new ListItem(section));
								}
							}
						}					
					}
				}
				
				// Every element of mDatas is added exactly once, whether or not a header came
				// before it.
				result.add(new ListItem(mDatas.get(i)));
			}
		}
		return result;
	}
	
	/**
	 * Puts optional COMPANY and GROUP rows first, in that order, ahead of extra groups and
	 * contacts.
	 */
	public static List<ListItem> buildDataList(int type, List<?> mDatas, 
			HashMap<String, List<?>> extraData, final boolean isShowCompany, final boolean isShowGroup,final boolean isAlphaSort){
		List<ListItem> result = new ArrayList<ListItem>();
		
		if(isShowCompany ){
			result.add(new ListItem(ListItem.COMPANY));
		}
		if(isShowGroup){
			result.add(new ListItem(ListItem.GROUP));
		}
		
		return buildDataList(type, mDatas, extraData, result, isAlphaSort);
	}
}
