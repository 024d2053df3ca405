package com.hikvision.petrel.video.data.bean;

/**
 * One child node (control center or area) of a resource tree node, listed in SubResourceSum.
 */
public class SubResource {

    private int id;
    private String name;
    /**
     * 1 is a control center and 2 an area. Type 2 nodes also hold cameras, requested by sysCode.
     */
    private int nodeType;
    private String sysCode;
    /**
     * 1 for a node of a cascaded platform.
     */
    private int cascadeFlag;
    /**
     * -1 hides the online/total counter in the tree.
     */
    private int numShowFlag;
    private int onlineNum;
    private int totalNum;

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

    public String getSysCode() {
        return sysCode;
    }

    public int getCascadeFlag() {
        return cascadeFlag;
    }

    public int getNumShowFlag() {
        return numShowFlag;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    @Override
    public String toString() {
        return "SubResource{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", nodeType=" + nodeType +
                ", sysCode='" + sysCode + '\'' +
                ", cascadeFlag=" + cascadeFlag +
                ", numShowFlag=" + numShowFlag +
                ", onlineNum=" + onlineNum +
                ", totalNum=" + totalNum +
                '}';
    }
}
