package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A tree node as the client tree reads it. A JQNode is one node of a layer loaded on demand; a
 * {@link QNode} is one node of a tree sent whole, nested under its parent by parent id.
 */
public class JQNode {
    private static final String CHILDREN = "ChildNodes";

    private String id;
    private String value;
    private String text;
    private boolean hasChildren;

    public JQNode(String id, String value, String text, boolean hasChildren) {
        this.id = id;
        this.value = value;
        this.text = text;
        this.hasChildren = hasChildren;
    }

    /**
     * A node with children is not complete: its children are loaded when it is opened.
     */
    public JSONObject toJSONObject() throws JSONException {
        // isexpand is always false: a loaded layer arrives closed.
        return new JSONObject().put("id", id).put("text", text).put("value", value)
                .put("hasChildren", hasChildren).put("isexpand", false).put("complete", !hasChildren);
    }

    public static JSONArray toJSONArray(List nodes) throws JSONException {
        JSONArray ja = new JSONArray();
        for (Iterator it = nodes.iterator(); it.hasNext(); ) {
            // The list must hold only JQNode objects, or the cast throws.
            ja.put(((JQNode) it.next()).toJSONObject());
        }
        return ja;
    }

    /**
     * A node of a whole tree, knowing its parent's id.
     */
    public static class QNode {
        private String id;
        private String parentID;
        private String value;
        private String text;
        private boolean showCheck;
        private int checkState;
        private boolean expand;
        private boolean hasChildren;

        public QNode(String id, String parentID, String value, String text, boolean showCheck, int checkState,
                     boolean expand, boolean hasChildren) {
            this.id = id;
            this.parentID = parentID;
            this.value = value;
            this.text = text;
            this.showCheck = showCheck;
            this.checkState = checkState;
            this.expand = expand;
            this.hasChildren = hasChildren;
        }

        public String getParentID() {
            return parentID;
        }

        public boolean isExpand() {
            return expand;
        }

        public void setExpand(boolean expand) {
            this.expand = expand;
        }

        public static JSONArray createTreeNode(List nodes) throws JSONException {
            // Without async every node is sent as complete.
            return createTreeNode(nodes, false);
        }

        /**
         * Nests the nodes under their parents (a node whose parent is not in the list is a root),
         * keeping the list's order. With async, a closed node that has children is sent as not
         * complete, so the client loads its children when it is opened.
         */
        public static JSONArray createTreeNode(List nodes, boolean async) throws JSONException {
            // Ids must be unique: with a repeated id the last node's object wins and is placed
            // once for each occurrence.
            Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
            for (Iterator it = nodes.iterator(); it.hasNext(); ) {
                QNode node = (QNode) it.next();
                byId.put(node.id, new JSONObject().put("id", node.id).put("text", node.text).put("value", node.value)
                        .put("showcheck", node.showCheck).put("checkstate", node.checkState)
                        .put("isexpand", node.expand).put("hasChildren", node.hasChildren)
                        .put("complete", !async || !node.hasChildren || node.expand));
            }
            JSONArray roots = new JSONArray();
            // Second pass: every object already exists, so a child may come before its parent in
            // the list.
            for (Iterator it = nodes.iterator(); it.hasNext(); ) {
                QNode node = (QNode) it.next();
                // A null parent id, or one not in the list, makes the node a root.
                JSONObject parent = node.parentID == null ? null : byId.get(node.parentID);
                if (parent == null) {
                    roots.put(byId.get(node.id));
                } else {
                    // ChildNodes is created with the first child, so a leaf has no ChildNodes key.
                    if (parent.opt(CHILDREN) == null) {
                        parent.put(CHILDREN, new JSONArray());
                    }
                    ((JSONArray) parent.opt(CHILDREN)).put(byId.get(node.id));
                }
            }
            return roots;
        }
    }

    /**
     * An entry under a parent, to tell repeated entries of one parent apart from those of others.
     */
    public static class Node {
        private String parentID;
        private Dictionary.MV mv;

        public Node(String parentID, Dictionary.MV mv) {
            this.parentID = parentID;
            this.mv = mv;
        }

        /**
         * Two entries are the same only when both the parent and mv match.
         */
        public boolean equals(Object obj) {
            return obj instanceof Node && ComparatorUtils.equals(parentID, ((Node) obj).parentID)
                    && ComparatorUtils.equals(mv, ((Node) obj).mv);
        }

        public int hashCode() {
            // Combines both parts the way equals does, with 0 for null.
            return (parentID == null ? 0 : parentID.hashCode()) * 31 + (mv == null ? 0 : mv.hashCode());
        }
    }
}
