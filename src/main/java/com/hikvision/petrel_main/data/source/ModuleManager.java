/*
 * Turns the sub-system list returned at login into the ordered entries of the work screen. refresh
 * clears the shared lists, then filterModules keeps the received list, caches a base version and
 * picks sub-systems in a fixed display order. collectSubModules builds a second ordered list from
 * the same received data. Finally refresh maps each picked entry to a WorkModule behind a leading
 * message entry. One instance is shared through a lazily created holder, and every list is rebuilt
 * in place on each refresh.
 */
package com.hikvision.petrel_main.data.source;

import android.text.TextUtils;
import android.util.SparseArray;

import com.app.logger.Logger;
import com.hikvision.petrel.common.data.InfoCache;
import com.hikvision.petrel_main.MainModule;
import com.hikvision.petrel_main.data.bean.SubModule;
import com.hikvision.petrel_main.data.bean.WorkModule;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {

    /**
     * The JVM initialises this nested class only on the first getInstance call, so the single
     * instance is created lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final ModuleManager instance = new ModuleManager();
    }

    public static ModuleManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Result of refresh: the message entry first, then zero, one or two entries per picked
     * sub-system, in display order.
     */
    private ArrayList<WorkModule> workModules = new ArrayList<>();

    private ArrayList<SubModule> subModules = new ArrayList<>();

    /**
     * Received sub-systems that have a non-empty function code, in the display order of
     * filterModules; each is a new object holding only the code and the function code.
     */
    private ArrayList<SubModule> filteredModules = new ArrayList<>();

    /**
     * Copy of the last non-empty list passed to refresh; both ordered lists are built from it.
     */
    private ArrayList<SubModule> receivedModules = new ArrayList<>();

    /**
     * A null or empty model leaves workModules empty and caches nothing, because filterModules
     * returns early and the block below runs only when something was picked. Example: codes 0, 1,
     * 10 and 6, all with function codes, are picked in the order 0, 1, 10, 6 and give message,
     * picture, video, map, car query; code 0 adds nothing because addWorkModule has no case for
     * it.
     */
    public void refresh(List<SubModule> model) {
        filteredModules.clear();
        workModules.clear();
        receivedModules.clear();
        filterModules(model);
        collectSubModules(receivedModules);
        if (filteredModules.size() > 0) {
            WorkModule messageModule = new WorkModule();
            messageModule.setNameId(MainModule.MODULE_MESSAGE.nameId);
            messageModule.setIconId(MainModule.MODULE_MESSAGE.drawableId);
            messageModule.setAction(MainModule.MODULE_MESSAGE.activityUrl);
            messageModule.setId(0);
            workModules.add(messageModule);

            for (int i = 0; i < filteredModules.size(); i++) {
                SubModule mod = filteredModules.get(i);
                int id = mod.getSubSystemCode();

                // Code 6 takes its own path; code 1 adds the picture entry (id 12) just before its
                // own entry.
                if (id == 6)
                    addCarQueryModule(mod);
                else {
                    //工作台添加图片库模块
                    if (id == 1) {
                        WorkModule modulePicture = new WorkModule();
                        modulePicture.setNameId(MainModule.MODULE_PICTURE.nameId);
                        modulePicture.setId(12);
                        modulePicture.setAction(MainModule.MODULE_PICTURE.activityUrl);
                        modulePicture.setIconId(MainModule.MODULE_PICTURE.drawableId);
                        workModules.add(modulePicture);
                    }
                    addWorkModule(mod);
                }
            }

            // Reached only when at least one module was picked, which also means model is not null
            // here.
            InfoCache.getIns().setMainModelWork(model.toString());
        }
    }

    private void filterModules(List<SubModule> model) {
        if (model == null || model.isEmpty()) {
            Logger.error("服务器返回子系统列表为空");
            return;
        }
        receivedModules.addAll(model);
        for (SubModule mod : model) {
            String baseVersion = mod.getSubSystemVersion();
            // 版本号形如V2.9.0,取为2.90
            if (mod.getSubSystemCode() == 0 && baseVersion != null && baseVersion.length() >= 6) {
                String actualVersion = baseVersion.substring(1, 4) + baseVersion.substring(5, 6);
                InfoCache.getIns().setBaseVersion(actualVersion);
            }
        }

        // For a repeated sub-system code, put overwrites the earlier value, so the last entry in
        // the list wins.
        SparseArray<String> map = new SparseArray<>();
        for (SubModule mod : receivedModules) {
            map.put(mod.getSubSystemCode(), mod.getFunctionCode());
        }

        // 首页子系统显示顺序
        int orders[] = {0, 1, 7, 2, 10, 3, 6};

        for (int order : orders) {
            // A code that was not received and a code with an empty function code are both
            // skipped.
            if (!TextUtils.isEmpty(map.get(order))) {
                SubModule subModule = new SubModule();
                subModule.setSubSystemCode(order);
                subModule.setFunctionCode(map.get(order));
                filteredModules.add(subModule);
            }
        }
    }

    /**
     * Codes with no case below, such as 0, leave m null and add nothing.
     */
    private void addWorkModule(SubModule mod) {
        if (mod == null) return;
        MainModule m = null;
        int id = mod.getSubSystemCode();
        switch (id) {
            case 1:
                m = MainModule.MODULE_VIDEO;
                break;
            case 2:
                m = MainModule.MODULE_DOOR;
                break;
            //访客
            case 3:
                m = MainModule.MODULE_VISITOR;
                break;
            //电梯
            case 4:
                m = MainModule.MODULE_ELEVATOR;
                break;
            case 7:
                m = MainModule.MODULE_ALERT;
                break;
            case 10:
                m = MainModule.MODULE_MAP;
                break;
        }

        if (m != null) {
            String action = m.activityUrl;
            // The map entry uses the path from getMapUrl when one is returned, otherwise the
            // module's own activity URL.
            if (m == MainModule.MODULE_MAP) {
                String url = getMapUrl(mod);
                action = TextUtils.isEmpty(url) ? m.activityUrl : url;
            }

            WorkModule workModule = new WorkModule();
            workModule.setId(id);
            workModule.setNameId(m.nameId);
            workModule.setIconId(m.drawableId);
            workModule.setAction(action);
            workModules.add(workModule);
        }
    }

    //车辆查询，需要按功能控制，添加单独模块
    private void addCarQueryModule(SubModule mod) {
        if (mod == null) return;
        String functionCode = mod.getFunctionCode();
        // No entry is added when the function code is null or empty.
        if (TextUtils.isEmpty(functionCode) || functionCode.split(",").length <= 0)
            return;
        WorkModule workModule = new WorkModule();
        workModule.setId(6);
        workModule.setNameId(MainModule.MODULE_CAR_QUERY.nameId);
        workModule.setIconId(MainModule.MODULE_CAR_QUERY.drawableId);
        workModule.setAction(MainModule.MODULE_CAR_QUERY.activityUrl);
        workModules.add(workModule);
    }

    /**
     * Returns the static map path only for function code "2"; any other value, null or an empty
     * code gives an empty string.
     */
    private String getMapUrl(SubModule mod) {
        String mapUrl = "";
        if (mod == null) return mapUrl;
        String functionCode = mod.getFunctionCode();
        if (!TextUtils.isEmpty(functionCode)) {
            if (functionCode.equalsIgnoreCase("2"))
                mapUrl = "/map/static";
        }
        return mapUrl;
    }

    /**
     * 按固定顺序从已接收的子系统中收集子模块
     *
     * @param model:all sub modules
     */
    private void collectSubModules(List<SubModule> model) {
        // When the received list is empty, nothing here runs, so subModules keeps what an earlier
        // refresh put there. Same last-wins map as filterModules; this order includes 4, 8, 9, 11,
        // 12 and 13 but not 0, 3 or 10.
        if (model != null && model.size() > 0) {
            subModules.clear();
            SparseArray<String> map = new SparseArray<>();
            for (SubModule mod : receivedModules)
                map.put(mod.getSubSystemCode(), mod.getFunctionCode());
            int orders[] = {1, 2, 4, 6, 7, 8, 9, 11, 12, 13};
            for (int order : orders) {
                if (!TextUtils.isEmpty(map.get(order))) {
                    SubModule subModule = new SubModule();
                    subModule.setSubSystemCode(order);
                    subModule.setFunctionCode(map.get(order));
                    subModules.add(subModule);
                }
            }
        }
    }
}
