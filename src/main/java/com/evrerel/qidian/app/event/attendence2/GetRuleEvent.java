/*
 * Event object holding a single RuleBean and an int flag, filled through the two-argument
 * constructor or the setters.
 */
package com.evrerel.qidian.app.event.attendence2;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.attendance2.bean.RuleBean;

public class GetRuleEvent implements IEventType {
    private int flag = 0;
    private RuleBean ruleBean;

    public GetRuleEvent() {
    }

    public GetRuleEvent(int flag, RuleBean ruleBean) {

        this.flag = flag;
        this.ruleBean = ruleBean;
    }


    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns null when neither the two-argument constructor nor setRuleBean has supplied a rule.
     */
    public RuleBean getRuleBean() {
        return ruleBean;
    }

    public void setRuleBean(RuleBean ruleBean) {
        this.ruleBean = ruleBean;
    }
}
