package com.hikvision.petrel.video.data.bean;

/**
 * Root node of the resource tree, as returned by the root-node request. The tree view wraps it in
 * a SubResource and asks for its children by id and node type.
 */
public class DefaultControlCenter {

    private int id;
    private String name;
    /**
     * 1 is a control center, 2 an area; see ResourceNodeViewFactory.
     */
    private int nodeType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    @Override
    public String toString() {
        return "DefaultControlCenter{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", nodeType=" + nodeType +
                '}';
    }
}
