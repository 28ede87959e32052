/*
 * Holds a list of RecommandRecordBean, stored by reference; setRecords swaps the list after
 * construction.
 */
package com.evrerel.qidian.app.event.present;

import com.evrerel.qidian.app.event.base.BaseEvent;
import com.evrerel.qidian.present.bean.RecommandRecordBean;

import java.util.List;

public class RecommandRecordEvent extends BaseEvent{
    /**
     * Not copied, so later changes to the caller's list show up here.
     */
    List<RecommandRecordBean> records;

    public RecommandRecordEvent(List<RecommandRecordBean> records){
        this.records = records;
    }

    public List<RecommandRecordBean> getRecords(){return records;}

    public void setRecords(List<RecommandRecordBean> records){this.records = records;}
}
