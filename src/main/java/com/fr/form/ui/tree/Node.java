/*
 * Tree node that holds a value able to write itself as JSON, plus child nodes and a flag that
 * marks whether the node is included in output. setAllValid marks a whole subtree. toJSONString
 * emits the value's JSON with an array of the valid children added, and it leaves out invalid
 * children together with their subtrees.
 */
package com.fr.form.ui.tree;

import com.fr.json.JSONString;

import java.util.LinkedList;
import java.util.List;

public class Node<T extends JSONString> implements JSONString {

    private static final String CHILDREN_STR = "ChildNodes";
    private T value;
    /**
     * False until setValid is called; an invalid node is left out of its parent's JSON.
     */
    private boolean valid = false;

    public Node(T value){
        this.value = value;
    }

    public List<Node<T>> getChildren() {
        return children;
    }

    public void addChild(Node<T> node){
        children.add(node);
    }

    private LinkedList<Node<T>> children = new LinkedList<Node<T>>();

    public boolean isValid() {
        return valid;
    }

    public void setValid() {
        this.valid = true;
    }

    /**
     * Marks this node, then each descendant, depth first.
     */
    public void setAllValid() {
        setValid();
        for (Node<T> child : this.getChildren()){
            child.setAllValid();
        }
    }

    public boolean hasValidChildren() {
        boolean hasValid = false;
        for (Node<T> child : children){
            if(child.isValid()){
                hasValid = true;
                break;
            }
        }
        return hasValid;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toJSONString() {
        return toJSONString(CHILDREN_STR);
    }
    /**
     * Drops the value's closing brace and appends the child array before closing it again, so the
     * value's JSON must end with a brace; e.g. {"id":"1"} with one valid child c becomes
     * {"id":"1","ChildNodes": [c]}. nodeName applies only at this level, and children use the
     * default name.
     */
    public String toJSONString(String nodeName) {
        StringBuilder builder = new StringBuilder();
        if(null != value){
            builder.append(value.toJSONString());
        } else {
            builder.append("{}");
        }

        if (hasValidChildren()) {
            builder.deleteCharAt(builder.length() - 1).append(",\"" + nodeName + "\": [");
            for (Node<T> child : children) {
                if (child.isValid()) {
                    builder.append(child.toJSONString()).append(",");
                }
            }
            // Removes the comma left after the last valid child.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("]}");
        }

        return builder.toString();
    }

}
