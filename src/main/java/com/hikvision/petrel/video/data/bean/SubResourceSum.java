/*
 * Pairs two counts, unitNum and regionNum, with a list of SubResource entries. The counts are set
 * separately from the list, so they need not match its contents.
 */
package com.hikvision.petrel.video.data.bean;

import java.util.List;

public class SubResourceSum {

    private int unitNum;
    private int regionNum;
    private List<SubResource> resources;

    public int getUnitNum() {
        return unitNum;
    }

    public void setUnitNum(int unitNum) {
        this.unitNum = unitNum;
    }

    public int getRegionNum() {
        return regionNum;
    }

    public void setRegionNum(int regionNum) {
        this.regionNum = regionNum;
    }

    public List<SubResource> getResources() {
        return resources;
    }

    public void setResources(List<SubResource> resources) {
        this.resources = resources;
    }

    @Override
    public String toString() {
        // The list prints through List.toString, which calls each entry's toString, and a null
        // list prints as null.
        return "SubResourceSum{" +
                "unitNum=" + unitNum +
                ", regionNum=" + regionNum +
                ", resources=" + resources +
                '}';
    }
}
