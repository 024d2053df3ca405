/*
 * Maps an XML element describing one app entry, with its default selection, title visibility flag,
 * name, icon and URL, through Simple XML; every child is optional, so a missing one leaves the
 * field null or 0.
 */
package com.hikvision.petrel_main.data.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class WebApp {
    /**
     * Kept as a String, not a boolean, so its value is passed through exactly as written in the
     * XML.
     */
    @Element(required=false)
    private String AppDefaultSel;
    /**
     * An int, so the XML child must hold an integer; the element name comes from the field, so
     * renaming it would change which child is read.
     */
    @Element(required=false)
    private int TitleVisable;
    @Element(required=false)
    private String AppName;
    @Element(required=false)
    private String AppIcon;
    @Element(required=false)
    private String AppUrl;

    public String getAppDefaultSel() {
        return AppDefaultSel;
    }
    public void setAppDefaultSel(String appDefaultSel) {
        AppDefaultSel = appDefaultSel;
    }
    public int getTitleVisable() {
        return TitleVisable;
    }
    public void setTitleVisable(int titleVisable) {
        TitleVisable = titleVisable;
    }
    public String getAppName() {
        return AppName;
    }
    public void setAppName(String appName) {
        AppName = appName;
    }
    public String getAppIcon() {
        return AppIcon;
    }
    public void setAppIcon(String appIcon) {
        AppIcon = appIcon;
    }
    public String getAppUrl() {
        return AppUrl;
    }
    public void setAppUrl(String appUrl) {
        AppUrl = appUrl;
    }
    /**
     * Lists all five fields in declaration order for logging.
     */
    @Override
    public String toString() {
        return "WebApp [AppDefaultSel=" + AppDefaultSel + ", TitleVisable="
                + TitleVisable + ", AppName=" + AppName + ", AppIcon="
                + AppIcon + ", AppUrl=" + AppUrl + "]";
    }
}
