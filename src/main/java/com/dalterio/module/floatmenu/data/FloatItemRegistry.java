/*
 * Keeps the shared list of float-menu entries in a public static field, starting from six default
 * names. setIconUrl replaces it from the login JSON, and callers read items directly. This class
 * swaps the whole list rather than editing it.
 */
package com.dalterio.module.floatmenu.data;

import android.text.TextUtils;

import com.dalterio.module.model.FloatItemConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮窗菜单项列表。侧边栏取前两项，更多页显示全部。
 */
public class FloatItemRegistry {

    //侧边栏至少需要两项
    private static final int MIN_ITEMS = 2;

    //默认菜单项（登录未返回或返回不足两项时使用）
    private static final String[] DEFAULT_ITEMS = {"id_display", "kf_display", "gf_display", "msg_display", "lt_display", "setting_display"};

    public static List<FloatItemConfig> items = defaultItems();

    /**
     * 解析登录返回的 float_icon：JSON 数组，每项为
     * {"item_name","show_name","target_url","icon_url","selected_icon_url"}。
     * 解析失败时保持当前列表，不足两项时使用默认菜单项。
     */
    public static void setIconUrl(String floatIcon) {
        List<FloatItemConfig> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(floatIcon);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // optString gives an empty string for a missing key, so absent fields become empty
                // rather than null.
                FloatItemConfig config = new FloatItemConfig(obj.optString("item_name"));
                config.showName = obj.optString("show_name");
                config.targetUrl = obj.optString("target_url");
                config.iconUrl = obj.optString("icon_url");
                config.selectedIconUrl = obj.optString("selected_icon_url");
                //扩展项没有图标时使用默认图标
                if (TextUtils.isEmpty(config.iconUrl)) {
                    config.iconUrl = "rsdk_fw_default_icon";
                }
                // A missing selected icon falls back to the normal icon, which by this point is
                // never empty.
                if (TextUtils.isEmpty(config.selectedIconUrl)) {
                    config.selectedIconUrl = config.iconUrl;
                }
                list.add(config);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse error discards the items read so far and keeps the previous list, because
            // the new list replaces items only at the end.
            return;
        }
        if (list.size() >= MIN_ITEMS) {
            items = list;
        } else {
            items = defaultItems();
        }
    }

    /**
     * Returns a fresh list on each call, so a reset never shares the default list with earlier
     * callers.
     */
    private static List<FloatItemConfig> defaultItems() {
        List<FloatItemConfig> list = new ArrayList<>();
        for (String name : DEFAULT_ITEMS) {
            list.add(new FloatItemConfig(name));
        }
        return list;
    }
}
