// Stand-in for the host platform, written from the project's calls: a tree control; keeps its nodes and the focused node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();
    private TreeNode focusedNode;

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

    public void expand(String nodeId) {
    }

    public TreeNode getFocusedNode() {
        return focusedNode;
    }

    public void focusNode(TreeNode node) {
        focusedNode = node;
    }

    public void setMulti(boolean multi) {
    }

    public void setRootVisible(boolean rootVisible) {
    }

    public void setDraggable(boolean draggable) {
    }

    public void setDroppable(boolean droppable) {
    }
}
