/*
 * Carries mail search results with a result code. The constructor copies the given list into a
 * fresh ArrayList, so the event does not share the caller's list.
 */
package com.evrerel.qidian.app.event.search;

import com.evrerel.qidian.app.db.bean.MailMessages;
import com.evrerel.qidian.app.event.base.IEventType;

import java.util.ArrayList;
import java.util.List;

public class SearchMailEvent implements IEventType{
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    private int result = RESULT_ERROR;
    private List<MailMessages> searchList = null;

    public SearchMailEvent(List<MailMessages> searchList, int result){
        // The field is still null here from its initializer, so a new list is always created. A
        // null argument therefore leaves it empty rather than null.
        if(this.searchList == null){
            this.searchList = new ArrayList<>();
        }

        if(searchList != null){
            this.searchList.addAll(searchList);
        }

        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns the internal list itself, so receivers see and can change the same list.
     */
    public List<MailMessages> getSearchList() {
        if (searchList == null) {
            searchList = new ArrayList<>();
        }
        return searchList;
    }
}
