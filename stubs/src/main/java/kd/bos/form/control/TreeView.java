// Stand-in for the host platform, written from the project's calls: a tree control; keeps its nodes, the focused node and the expanded node ids.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<String> expandedNodeIds = new ArrayList<>();
    private TreeNode focusedNode;
    private boolean multi;
    private boolean rootVisible = true;
    private boolean draggable;
    private boolean droppable;

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    public void addNodes(List<TreeNode> newNodes) {
        nodes.addAll(newNodes);
    }

    public void deleteAllNodes() {
        nodes.clear();
    }

    public List<String> getExpandedNodeIds() {
        return expandedNodeIds;
    }

    public void expand(String nodeId) {
        expandedNodeIds.add(nodeId);
    }

    public TreeNode getFocusedNode() {
        return focusedNode;
    }

    public void focusNode(TreeNode node) {
        focusedNode = node;
    }

    public boolean isMulti() {
        return multi;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public boolean isRootVisible() {
        return rootVisible;
    }

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setDroppable(boolean droppable) {
        this.droppable = droppable;
    }
}
