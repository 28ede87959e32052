package com.evrerel.qidian.workmoments.entity.response;

import com.evrerel.qidian.workmoments.entity.ImageBean;

import java.util.List;

/**
 * The answer of the batch picture upload: one ImageBean per picture sent.
 */
public class PicUploadResult {
    List<ImageBean> list;

    public List<ImageBean> getList() {
        return list;
    }

    public void setList(List<ImageBean> list) {
        this.list = list;
    }
}
