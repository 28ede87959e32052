package com.evrerel.qidian.app.event.main;

import com.evrerel.qidian.app.event.base.BaseEvent;

/**发送意见反馈成功的事件*/
public class FeedbackEvent extends BaseEvent {

}
