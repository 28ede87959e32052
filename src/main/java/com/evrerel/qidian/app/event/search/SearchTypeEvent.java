/*
 * Holds SearchChildInfo results with RESULT_SUCCESS or RESULT_ERROR. The constructor copies the
 * incoming list, so the event's contents are fixed against changes made by the caller.
 */
package com.evrerel.qidian.app.event.search;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.search.bean.SearchChildInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchTypeEvent implements IEventType {

    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    private int result = RESULT_ERROR;
    private List<SearchChildInfo> searchList = null;

    public SearchTypeEvent(List<SearchChildInfo> searchList, int result){
        // Runs on every construction since the field is initialised to null; a null searchList
        // then yields an empty list.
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
     * Receivers get the same list object on each call, so changes made by one are visible to the
     * others.
     */
    public List<SearchChildInfo> getSearchList() {
        if (searchList == null) {
            searchList = new ArrayList<>();
        }
        return searchList;
    }
}
