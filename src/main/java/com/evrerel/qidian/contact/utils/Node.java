package com.evrerel.qidian.contact.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the org tree built by TreeHelper from the beans' annotated fields: its id, its
 * parent's id, its label, its parent and children, and whether it is expanded.
 */
public class Node {
    private String id;
    private String pId;
    private String name;
    private Node parent;
    private List<Node> children = new ArrayList<>();
    private boolean expand = false;

    public Node(String id, String pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    /** 0 for a root, 1 for its children, and so on. */
    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return expand;
    }

    /** Collapsing a node collapses its whole subtree. */
    public void setExpand(boolean expand) {
        this.expand = expand;
        if (!expand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /** True when every ancestor is expanded, i.e. the node is a shown row. */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }
}
