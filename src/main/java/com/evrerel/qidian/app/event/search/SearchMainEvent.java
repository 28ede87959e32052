/*
 * Delivers SearchInfo results and a result code. The results are copied into a list the event
 * owns, so later edits by the sender do not reach it.
 */
package com.evrerel.qidian.app.event.search;

import com.evrerel.qidian.app.event.base.IEventType;
import com.evrerel.qidian.search.bean.SearchInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchMainEvent implements IEventType{
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_SUCCESS = 1;

    private int result = RESULT_ERROR;
    private List<SearchInfo> searchList = null;

    public SearchMainEvent(List<SearchInfo> searchList, int result){
        // Always true because the field starts as null, so the event gets its own list even when
        // the argument is null.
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
     * Hands out the owned list directly rather than a copy, and never returns null.
     */
    public List<SearchInfo> getSearchList() {
        if (searchList == null) {
            searchList = new ArrayList<>();
        }
        return searchList;
    }
}
