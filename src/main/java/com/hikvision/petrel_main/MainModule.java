/*
 * Lists the feature entries of the main page. Each entry pairs a name string resource, an icon
 * drawable and a route path.
 */
package com.hikvision.petrel_main;

/**
 * Define the function menu of the main page
 */
public enum MainModule {
    MODULE_MESSAGE(R.string.main_module_name_message, "/message/center", R.drawable.ic_workdesk_message),
    MODULE_VIDEO(R.string.main_module_name_video, "/video/multi", R.drawable.ic_workdesk_video),
    MODULE_PICTURE(R.string.main_module_name_picture, "/files/manager", R.drawable.ic_workdesk_picture_manage),
    MODULE_DOOR(R.string.main_module_name_door, "/door/home", R.drawable.ic_workdesk_door),
    MODULE_VISITOR(R.string.main_module_name_visitor, "/visitor/scan", R.drawable.ic_workdesk_guest),
    MODULE_ALERT(R.string.main_module_name_alert, "/alert/home", R.drawable.ic_workdesk_alarm),
    MODULE_MAP(R.string.main_module_name_map, "/map/gis", R.drawable.ic_workdesk_map),
    MODULE_CAR_QUERY(R.string.main_module_name_car_query, "/car/query", R.drawable.ic_workdesk_car_search),
    MODULE_ELEVATOR(R.string.main_module_name_elevator, "/elevator/home", R.drawable.ic_workdesk_list_lift);

    public final int nameId;
    public final int drawableId;
    /**
     * Unlike the other two fields it is not final, so a change made at runtime is seen by every
     * user of that constant.
     */
    public String activityUrl;

    /**
     * The parameter order (name, url, drawable) differs from the field order, which is easy to mix
     * up when adding an entry.
     */
    MainModule(int nameId, String url, int drawableId) {
        this.nameId = nameId;
        this.activityUrl = url;
        this.drawableId = drawableId;
    }

}
