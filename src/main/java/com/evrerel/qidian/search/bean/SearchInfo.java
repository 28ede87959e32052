/*
 * Groups up to three search results of one category with the category code and a flag for whether
 * more results exist.
 */
package com.evrerel.qidian.search.bean;

import java.io.Serializable;

/**
 * bean 搜索相关的bean
 */
public class SearchInfo implements Serializable{
    public SearchChildInfo seachChild1Info;
    public SearchChildInfo seachChild2Info;
    public SearchChildInfo seachChild3Info;
    public int searchType = 0;
    public boolean hasMore = false; //是否有更多
}
