package com.hikvision.petrel_main.data.bean;

/**
 * 工作台模块
 * <p>
 * One entry of the home workbench, built by ModuleManager from the login reply's module list:
 * id is the subsystem code it stands for (0 for messages, 12 for the picture library), nameId and
 * iconId are string and drawable resources, action is the page it opens.
 */
public class WorkModule {
    private int id;// 模块ID
    private int nameId;// 名称资源
    private int iconId;// 图标资源
    private String action;// 跳转地址

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
