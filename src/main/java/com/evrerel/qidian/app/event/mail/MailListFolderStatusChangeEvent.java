package com.evrerel.qidian.app.event.mail;

import com.evrerel.qidian.app.event.base.IEventType;

/**
 * <p/>
 * 当邮件虚拟文件夹状态更改时，产生此事件
 */
public class MailListFolderStatusChangeEvent implements IEventType
{

}
