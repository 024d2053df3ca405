/*
 * Carries one video-wall patrol plan as public fields, with nested time and entry objects. The
 * constructor fills both object arrays so that no slot is left null.
 */
package com.hikvision.netsdk;

/**
 * 轮巡计划参数
 */
public class NET_DVR_PLAN_CFG extends NET_DVR_CONFIG {
    /** 窗口号 相当于checkbox 需要的窗口写1 不需要写0 */
    public byte byWallNo;
    /** 轮巡计划号*/
    public byte byPlanNo;
    /** 轮巡计划名称*/
    public byte[] byPlanName = new byte[32];
    /** 当前轮巡时间段，本参数UPDATE中无效*/
    public NET_DVR_TIME_EX struTime = new NET_DVR_TIME_EX();
    /** 0：未设置，1：复制预览，2：分组预览， 3：播放（暂时扩展）*/
    public byte byWorkMode;
    /** 分组序号 1-1024*/
    public int dwWorkCount;
    /** 一周轮巡计划每天安排，本参数UPDATE中无效*/
    public NET_DVR_CYCLE_TIME[] struTimeCycle = new NET_DVR_CYCLE_TIME[7];
    /**回放时间，UPDATE命令无效*/
    public NET_DVR_PLAN_INFO[] strPlanEntry = new NET_DVR_PLAN_INFO[32];
    public byte byValid;//轮巡计划是否启用 0 未启用 1启用

    /**
     * Creates all 7 day entries and all 32 plan entries; the second loop uses the literal 32,
     * which matches the declared array length.
     */
    public NET_DVR_PLAN_CFG() {
        for (int i = 0; i < struTimeCycle.length; i++) {
            struTimeCycle[i] = new NET_DVR_CYCLE_TIME();
        }
        for (int i = 0; i < 32; i++) {
            strPlanEntry[i] = new NET_DVR_PLAN_INFO();
        }
    }

}
