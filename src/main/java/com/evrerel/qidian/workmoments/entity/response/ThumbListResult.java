/*
 * Adds a single photo string to BaseResult, which stays null until setPhoto is called.
 */
package com.evrerel.qidian.workmoments.entity.response;

import com.evrerel.qidian.workmoments.entity.BaseResult;

public class ThumbListResult extends BaseResult {
    String photo;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
