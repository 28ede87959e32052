/*
 * One search result: the texts to show, an id that selects its detail screen, avatar data and a
 * mail folder id.
 */
package com.evrerel.qidian.search.bean;

import java.io.Serializable;

public class SearchChildInfo implements Serializable {
    public String   resultTitle;        //标题
    public String   resultContent;      //内容
    public String   resultId;           //ID
    public String[] resultHeadInfo;
    public long     mailExtraFolderId;  //邮件文件夹ID
}
