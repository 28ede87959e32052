package com.evrerel.qidian.contact.utils;

import com.evrerel.qidian.contact.utils.annotation.TreeNodeId;
import com.evrerel.qidian.contact.utils.annotation.TreeNodeLabel;
import com.evrerel.qidian.contact.utils.annotation.TreeNodePid;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the org tree from beans whose fields carry @TreeNodeId, @TreeNodePid and @TreeNodeLabel.
 * A node whose parent id matches no other node is a root; roots keep the order of the beans.
 */
public class TreeHelper {

    /**
     * All nodes in display order (each node followed by its subtree); nodes above
     * defaultExpandLevel start expanded.
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> nodes = convertToNodes(datas);
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isRoot()) {
                addNode(result, node, defaultExpandLevel, 0);
            }
        }
        return result;
    }

    /** The nodes shown as rows: roots and nodes whose ancestors are all expanded. */
    public static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<>();
        for (Node node : nodes) {
            if (node.isParentExpand()) {
                result.add(node);
            }
        }
        return result;
    }

    private static <T> List<Node> convertToNodes(List<T> datas) throws IllegalAccessException {
        Map<String, Node> byId = new LinkedHashMap<>();
        List<Node> nodes = new ArrayList<>();
        for (T t : datas) {
            String id = null, pId = null, label = null;
            for (Field f : t.getClass().getDeclaredFields()) {
                if (f.getAnnotation(TreeNodeId.class) != null) {
                    f.setAccessible(true);
                    id = String.valueOf(f.get(t));
                } else if (f.getAnnotation(TreeNodePid.class) != null) {
                    f.setAccessible(true);
                    pId = String.valueOf(f.get(t));
                } else if (f.getAnnotation(TreeNodeLabel.class) != null) {
                    f.setAccessible(true);
                    label = String.valueOf(f.get(t));
                }
            }
            Node node = new Node(id, pId, label);
            nodes.add(node);
            if (!byId.containsKey(id)) {
                byId.put(id, node);
            }
        }
        for (Node node : nodes) {
            Node parent = byId.get(node.getpId());
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        return nodes;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int level) {
        result.add(node);
        if (level < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, level + 1);
        }
    }
}
