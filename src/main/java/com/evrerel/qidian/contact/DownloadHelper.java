/*
 * Fetches related contacts for a list of corporations one at a time, using the event bus.
 * downLoadCrops keeps a reference to the caller's list and requests the first entry. Each
 * GET_CORP_CONTACTS event removes the matching corporation from that same list, then requests the
 * new first entry. The run continues until the list is empty.
 */
package com.evrerel.qidian.contact;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.app.event.contact.RelateContactEvent;
import com.evrerel.qidian.common.utils.MyLogger;
import com.evrerel.qidian.main.bean.Corporation;
import com.evrerel.qidian.main.manager.LoginManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DownloadHelper {
	public static DownloadHelper instance = null;
	
	List<Corporation> corporations;
	
	public static DownloadHelper getInstance() {
		synchronized (DownloadHelper.class) {
			if (instance == null) {
				instance = new DownloadHelper();
			}
		}
		return instance;
	}
	
	private DownloadHelper() {
		// The single instance stays registered, so it receives contact events during its whole
		// lifetime.
		EventBus.getDefault().register(this);
	}
	
	public void downLoadCrops(List<Corporation> corporations) {
		this.corporations = corporations;
		downLoad();
	}
	
	private void downLoad() {
		if (corporations == null || corporations.isEmpty()) {
			return;
		}
		// Only the head is requested; the other entries wait until its completion event removes
		// it.
		Corporation c = corporations.get(0);
		if (c != null) {
			MyLogger.getLogger(getClass().getName()).d("status = " + c.getStatus());
			LoginManager.getInstance().getContactsForCorpRelated(c.getCorp_id(), true);
		}
	}
	
	public void onEventMainThread(IEventType event) {
		if (event instanceof RelateContactEvent) {
			RelateContactEvent ve = (RelateContactEvent) event;
			if (RelateContactEvent.EventType.GET_CORP_CONTACTS == ve.getEvent()) {
				// message format: "<corp_id>,<status>"
				String msg = (String) ve.getMsg();
				String[] vs = msg.split(",");
				// A message of "42,1" gives corp_id 42. A message without a comma would throw on
				// vs[1].
				long corp_id = Long.valueOf(vs[0]);
				int status = Integer.valueOf(vs[1]);
				removeCorp(corp_id);
			}
		}
	}
	
	private void removeCorp(Long id) {
		int index = -1;
		// If no id matches, nothing is removed, and the same head is requested again while the
		// list is non-empty.
		for (int i = 0; i < corporations.size(); i++) {
			Corporation c = corporations.get(i);
			if (c.getCorp_id() == id.longValue()) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			corporations.remove(index);
		}
		if (corporations.size() > 0) {
			downLoad();
		}
	}

}
