/*
 * Builds a forest of value/text nodes for a tree combo box from layered table data, and writes the
 * nodes that are shown as a JSON array. The constructor parses the select filter into node
 * passers. init must run next. It sorts the layers by index, loads each layer, and grows children
 * level by level from the value path of their ancestors. It then marks nodes valid, expanded and
 * checkable, and numbers the valid ones. toJSONString and the ID numbering read the validity set
 * here, so calling toJSONString before init yields "[]".
 */
package com.fr.form.ui.tree;

import com.fr.base.Utils;
import com.fr.data.Dictionary;
import com.fr.data.impl.TreeAttr;
import com.fr.form.ui.TreeComboBoxDataFilter;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONString;
import com.fr.script.Calculator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TreeComboboxData implements JSONString{

    private List<LayerConfig> layerConfigList;
    private List<LayerData> layerDatas;
    private boolean removeRepeat = true;
    /**
     * Root nodes, one per row of the first layer, in row order; init fills this list.
     */
    private List<Node<NodeValue>> nodes = new ArrayList<Node<NodeValue>>();
    private TreeAttr treeAttr;
    /**
     * The constructor fills this list with one passer per non-empty filter array; empty filter
     * arrays add nothing.
     */
    private List<NodePasser> nodePassers = new ArrayList<NodePasser>();
    /**
     * True when the parsed select filter produced at least one array. It makes validity depend on
     * the filter instead of marking every node valid, and it forces full expansion.
     */
    private boolean hasFilter;

    public TreeComboboxData(List<LayerConfig> layerConfigList, String selectFilter, TreeAttr treeAttr, boolean removeRepeat) {
        this.layerConfigList = layerConfigList;
        this.layerDatas = new ArrayList<LayerData>();
        this.treeAttr = treeAttr;
        this.removeRepeat = removeRepeat;

        List<String[]> filters = new ArrayList<String[]>();
        TreeComboBoxDataFilter.createFilterArrayList(selectFilter, filters);
        this.hasFilter = !filters.isEmpty();
        if (this.hasFilter) {
            initDataPassers(filters);
        }
    }

    /**
     * Order matters: layers must be sorted and loaded before nodes are built, because initChildren
     * picks a layer by its position in layerDatas.
     */
    public void init(Calculator c) throws TableDataException {
        sortLayerConfig();
        initAllLayers(c);
        initLayerNodes();
    }

    /**
     * Sorts the list received by the constructor in place, ascending by getIndex, so position 0
     * becomes the root layer.
     */
    private void sortLayerConfig() {
        Collections.sort(this .layerConfigList, new Comparator<LayerConfig>() {
            @Override
            public int compare(LayerConfig o1, LayerConfig o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
    }

    private void initAllLayers(Calculator c) {
        for (LayerConfig config : this .layerConfigList) {
            layerDatas.add(new LayerData(config, c,this.removeRepeat));
        }
    }

    private void initLayerNodes() throws TableDataException {
        initStructureAndMV();
        traversalTrees();
    }

    private void initStructureAndMV() throws TableDataException {
        // At least one layer config is required; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        LayerData firstLayer = layerDatas.get(0);
        int length = firstLayer.getRowCount();
        for (int i = 0; i < length; i++) {
            String value = firstLayer.getModel(i);
            String text = firstLayer.getView(i);
            NodeValue nodeValue = new NodeValue(value, text);
            Node node = new Node(nodeValue);
            // Children start at layer 1 and are looked up by a path that holds only this root's
            // value.
            initChildren(node, new TreeValuePath(Collections.singletonList(value)), 1);
            nodes.add(node);
        }


    }

    private void traversalTrees() {
        for (Node<NodeValue> node : nodes) {
            traversalTree(node);
        }
        // IDs are assigned after every root's validity is settled, so only nodes that remain are
        // numbered.
        setIds();
    }

    private void setIds() {
        int currentLocation = 1;
        for (Node<NodeValue> node : nodes) {
            if (node.isValid()) {
                // The counter advances only for valid roots: with roots valid, invalid, valid, the
                // IDs are "1" and "2".
                setRootAndChildrenID(null, node, currentLocation++);
            }
        }
    }

    private void setRootAndChildrenID(String parentID, Node<NodeValue> node, int currentLocation) {
        // A child ID extends its parent's ID with a dash; for example, the second valid child of
        // root "2" gets "2-2". Invalid siblings take no number.
        String nodeId = parentID == null ? String.valueOf(currentLocation) : parentID + "-" + currentLocation;
        node.getValue().setId(nodeId);
        int location = 1;
        for (Node<NodeValue> child : node.getChildren()) {
            if (child.isValid()) {
                setRootAndChildrenID(nodeId, child, location++);
            }
        }
    }

    private void traversalTree(Node<NodeValue> node) {
        setIfPass(node);
        setIfExpend(node);
        setIfShowCheck(node);
    }

    private void setIfShowCheck(Node<NodeValue> node) {
        if(this.treeAttr.isMultipleSelection()) {
            setAllShowCheck(node);
        }
    }

    private void setAllShowCheck(Node<NodeValue> node) {
        node.getValue().setShowCheck(true);
        for (Node<NodeValue> child : node.getChildren()) {
            setAllShowCheck(child);
        }
    }

    private void setIfExpend(Node<NodeValue> node) {
        // With a filter, or when the tree is not loaded by ajax, every node is expanded
        // recursively; otherwise the expand flag is left untouched.
        if(this.hasFilter || !this.treeAttr.isAjax()){
            node.getValue().setExpand(true);
            for (Node<NodeValue> child : node.getChildren()) {
                setIfExpend(child);
            }
        }
    }

    private void setIfPass(Node<NodeValue> node) {
        if (this.hasFilter) {
            // Passers only ever mark nodes valid, never invalid, so a node stays if any one filter
            // keeps it. Each passer starts at depth 0 on the root.
            for (NodePasser passer : this.nodePassers) {
                passer.passTreeNodes(node, 0);
            }
        } else {
            node.setAllValid();
        }
    }

    private void initChildren(Node<NodeValue> parentNode, TreeValuePath itemValuePath, int level) {
        // Recursion ends once every layer is used, so the tree is at most as deep as the number of
        // layers.
        if (level >= layerDatas.size()) {
            return;
        }
        LayerData layerData = layerDatas.get(level);
        List<Dictionary.MV> childMVs = layerData.getMVsAsChildren(itemValuePath);
        for (Dictionary.MV mv : childMVs) {
            String value = Utils.objectToString(mv.getModel());
            String text = Utils.objectToString(mv.getView());
            NodeValue childNodeValue = new NodeValue(value, text);
            Node<NodeValue> child = new Node<NodeValue>(childNodeValue);
            // The path grows by one value per level, for example [A] then [A, B]. It selects this
            // child's own children from the next layer.
            initChildren(child, new TreeValuePath(itemValuePath, value), level + 1);
            parentNode.addChild(child);
        }
    }

    public String toJSONString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if (!hasValidNode()) {
            builder.append("]");
            return builder.toString();
        }
        for (Node<NodeValue> node : nodes) {
            if (node.isValid()) {
                builder.append(node.toJSONString()).append(",");
            }
        }
        // Replaces the comma after the last valid root with the closing bracket. The hasValidNode
        // check above guarantees a comma exists, so the opening bracket is never overwritten.
        builder.replace(builder.length() - 1, builder.length(), "]");
        return builder.toString();
    }

    private boolean hasValidNode() {
        boolean has = false;
        for (Node<NodeValue> node : nodes) {
            if (node.isValid()) {
                has = true;
                break;
            }
        }
        return has;
    }

    private interface NodePasser {
        boolean passTreeNodes(Node<NodeValue> node, int currentLocation);
    }

    private void initDataPassers(List<String[]> filters) {
        for (String[] filter : filters) {
            NodePasser passer;
            if (filter.length > 1) {
                passer = createLayerNodePasser(filter);
                nodePassers.add(passer);
            } else if (filter.length == 1) {
                passer = createSingleNodePasser(filter);
                nodePassers.add(passer);
            }
        }
    }

    private NodePasser createSingleNodePasser(final String[] filter) {
        return new NodePasser() {
            @Override
            public boolean passTreeNodes(Node<NodeValue> node, int currentLocation) {
                // Tests the node's view and model against the filter, passing the node's depth as
                // the location argument.
                boolean currentTure = TreeComboBoxDataFilter.fixFilterValueOrText(
                        filter,
                        node.getValue().getView(),
                        node.getValue().getModel(),
                        currentLocation);
                boolean childTrue = false;

                // A match keeps the whole subtree. Otherwise the node survives only as an ancestor
                // of a matching descendant, and all children are still visited so every match gets
                // marked.
                if(currentTure){
                    node.setAllValid();
                } else {
                    for (Node<NodeValue> child : node.getChildren()) {
                        if (passTreeNodes(child, currentLocation + 1)) {
                            childTrue = true;
                        }
                    }
                    if (childTrue) {
                        node.setValid();
                    }
                }
                return currentTure || childTrue;
            }
        };
    }

    private NodePasser createLayerNodePasser(final String[] filter) {
        return new NodePasser() {
            @Override
            public boolean passTreeNodes(Node<NodeValue> node, int currentLocation) {
                boolean currentTure = TreeComboBoxDataFilter.fixFilterValueOrText(
                        filter,
                        node.getValue().getView(),
                        node.getValue().getModel(),
                        currentLocation);
                // Children are tested only below a matching node, so a mismatch removes that whole
                // subtree from this filter's result.
                if(currentTure){
                    // A match at the last filter position keeps the whole subtree; for a two-entry
                    // filter that is depth 1. An earlier match keeps only this node and checks its
                    // children at the next position, so a path must match entry by entry from the
                    // root.
                    if(currentLocation >= (filter.length - 1)) {
                        node.setAllValid();
                    } else {
                        node.setValid();
                        for (Node<NodeValue> child : node.getChildren()) {
                            passTreeNodes(child, currentLocation + 1);
                        }
                    }
                }
                return currentTure;
            }
        };
    }
}
