/*
 * Maps an XML element with optional PlatformId and Model children through Simple XML, so a missing
 * child leaves the id 0 or the model null.
 */
package com.hikvision.petrel_main.data.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class SubModuleAuth {
    @Element(required=false)
    private int PlatformId;
    @Element(required=false)
    private String Model;

    public int getPlatformId() {
        return PlatformId;
    }

    public void setPlatformId(int platformId) {
        this.PlatformId = platformId;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        this.Model = model;
    }

    /**
     * The label reads ModelAccessInfoParam rather than the class name, so log lines from this
     * object appear under that name.
     */
    @Override
    public String toString() {
        return "ModelAccessInfoParam [PlatformId=" + PlatformId + ", Model="
                + Model + "]";
    }
}
