package com.evrerel.qidian.workmoments.entity;

import java.io.Serializable;

/**
 * The result code every work-circle answer carries: 1 is success, see util.ErrorCode for the others.
 */
public class BaseResult implements Serializable {
    private static final long serialVersionUID = 1L;
    int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
