/*
 * Holds a list of RecommandRecordBean for receivers. The list is stored as given, and setRecords
 * can replace it.
 */
package com.evrerel.qidian.app.event.present;

import com.evrerel.qidian.app.event.base.BaseEvent;
import com.evrerel.qidian.present.bean.RecommandRecordBean;

import java.util.List;

public class InvitedEvent extends BaseEvent{
    /**
     * The list is package-private and not copied, so edits made through it reach every holder of
     * this event.
     */
    List<RecommandRecordBean> records;

    public InvitedEvent(List<RecommandRecordBean> records){
        this.records = records;
    }

    public List<RecommandRecordBean> getRecords(){return records;}

    public void setRecords(List<RecommandRecordBean> records){this.records = records;}
}
