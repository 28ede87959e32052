/*
 * Marker event with no data; listeners react to its type alone.
 */
package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.IEventType;

/** 通知更新团队信息*/
public class UpdateCropInfoEvent implements IEventType {

	public UpdateCropInfoEvent(){
	}

}
