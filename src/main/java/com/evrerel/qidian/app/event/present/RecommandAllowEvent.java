/*
 * Delivers a list of RecommandBean. The reference is kept as passed, and setRecommands can replace
 * it.
 */
package com.evrerel.qidian.app.event.present;

import com.evrerel.qidian.app.event.base.BaseEvent;
import com.evrerel.qidian.present.bean.RecommandBean;

import java.util.List;

public class RecommandAllowEvent extends BaseEvent{
    /**
     * The list is not copied, so the sender and the receivers share the same list object.
     */
    List<RecommandBean> recommands;

    public RecommandAllowEvent(List<RecommandBean> recommands){
        this.recommands = recommands;
    }

    public List<RecommandBean> getRecommands(){return recommands;}

    public void setRecommands(List<RecommandBean> recommands){this.recommands = recommands;}
}
