package com.evrerel.qidian.contact.bean;

import com.evrerel.qidian.contact.utils.annotation.TreeNodeId;
import com.evrerel.qidian.contact.utils.annotation.TreeNodeLabel;
import com.evrerel.qidian.contact.utils.annotation.TreeNodePid;

/**
 * One row of the org tree in the drawer: the org id, its parent's id and the label ("name,count").
 * TreeHelper reads the annotated fields.
 */
public class FileBean {
    @TreeNodeId
    private String id;
    @TreeNodePid
    private String pId;
    @TreeNodeLabel
    private String label;

    public FileBean(String id, String pId, String label) {
        this.id = id;
        this.pId = pId;
        this.label = label;
    }

    public String getId() {
        return id;
    }
}
