/*
 * Holds the exit dialog's settings in static fields and fills them from a JSON string. parse first
 * calls reset, then reads display_type: type 1 fills the banner image, the banner target and three
 * ExitItem entries from tag_1 to tag_3, while type 2 fills three GameItem entries from app_game_1
 * to app_game_3. An empty input, a missing type or any other type leaves everything in the cleared
 * state. The fields are shared with every reader, such as ExitDialog, so parse should finish
 * before they are read.
 */
package com.dalterio.module.exit.config;

import android.text.TextUtils;

import com.dalterio.framework.util.JsonHelper;
import com.dalterio.module.exit.item.ExitItem;
import com.dalterio.module.exit.item.GameItem;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class ExitConfig {
    //display_type 为 1 时是 normal，为 2 时是 game
    public static String displayType;

    //normal 类型使用如下参数 ---------------start
    public static String bannerUrl = "https://img01.portal.example/u_upload/dialog/tuitan.jpg";
    /**
     * These defaults and the banner URL above hold only until the first parse or reset nulls them;
     * after a type 2 or empty input they stay null, which ExitDialog treats as empty.
     */
    public static String targetUrl = "https://dl.portal.example/XhxyClient/dl/";

    /**
     * ExitDialog reads this list by index 0 to 2; parse adds exactly three entries for type 1 and
     * none otherwise.
     */
    public static List<ExitItem> exitItems = new ArrayList<ExitItem>();
    //normal 类型使用如下参数 ---------------end

    //game 类型使用如下参数 ---------------start
    public static List<GameItem> gameItems = new ArrayList<>();
    //game 类型使用如下参数 ---------------end


    public static final String TYPE_NORMAL = "normal";
    /**
     * displayType holds one of these two names rather than the raw JSON value, or null after
     * reset.
     */
    public static final String TYPE_GAME = "game";


    /**
     * SneakyThrows lets the checked JSONException from the JSONObject constructor escape without a
     * throws clause, so malformed input reaches the caller after reset has already cleared every
     * field.
     */
    @SneakyThrows
    public static void parse(String result) {
        // Clearing first keeps entries from an earlier parse out of this one, so each list holds
        // at most three items.
        reset();
        if (TextUtils.isEmpty(result)) return;
        JSONObject resultObj = new JSONObject(result);
        String type = JsonHelper.getString(resultObj,"display_type");
        if(TextUtils.isEmpty(type)) return;

        if (type.equals("1")){
            displayType = TYPE_NORMAL;
            bannerUrl = JsonHelper.getString(resultObj,"img");
            targetUrl = JsonHelper.getString(resultObj,"url");

            JSONObject tag_1_Obj = JsonHelper.getJsonObject(resultObj,"tag_1");
            JSONObject tag_2_Obj = JsonHelper.getJsonObject(resultObj,"tag_2");
            JSONObject tag_3_Obj = JsonHelper.getJsonObject(resultObj,"tag_3");

            ExitItem exitItemOne = new ExitItem();
            exitItemOne.setDisplayName(JsonHelper.getString(tag_1_Obj,"display_name"));
            exitItemOne.setTargetUrl(JsonHelper.getString(tag_1_Obj,"target_url"));
            exitItemOne.setIconUrl(JsonHelper.getString(tag_1_Obj,"icon_url"));

            ExitItem exitItemTwo = new ExitItem();
            exitItemTwo.setDisplayName(JsonHelper.getString(tag_2_Obj,"display_name"));
            exitItemTwo.setTargetUrl(JsonHelper.getString(tag_2_Obj,"target_url"));
            exitItemTwo.setIconUrl(JsonHelper.getString(tag_2_Obj,"icon_url"));

            ExitItem exitItemThree = new ExitItem();
            exitItemThree.setDisplayName(JsonHelper.getString(tag_3_Obj,"display_name"));
            exitItemThree.setTargetUrl(JsonHelper.getString(tag_3_Obj,"target_url"));
            exitItemThree.setIconUrl(JsonHelper.getString(tag_3_Obj,"icon_url"));

            // The order of adding fixes the index ExitDialog uses: tag_1 at 0, tag_2 at 1 and
            // tag_3 at 2.
            exitItems.add(exitItemOne);
            exitItems.add(exitItemTwo);
            exitItems.add(exitItemThree);
        }else if(type.equals("2")){
            displayType = TYPE_GAME;

            JSONObject tag_1_Obj = JsonHelper.getJsonObject(resultObj,"app_game_1");
            JSONObject tag_2_Obj = JsonHelper.getJsonObject(resultObj,"app_game_2");
            JSONObject tag_3_Obj = JsonHelper.getJsonObject(resultObj,"app_game_3");

            GameItem itemOne = new GameItem();
            itemOne.setAppId(JsonHelper.getString(tag_1_Obj,"app_id"));
            itemOne.setAppName(JsonHelper.getString(tag_1_Obj,"app_name"));
            itemOne.setCategoryName(JsonHelper.getString(tag_1_Obj,"category_name"));
            itemOne.setAppIcon(JsonHelper.getString(tag_1_Obj,"app_icon"));
            // The download URL comes from the key dow_url, not from a key matching the setter's
            // name.
            itemOne.setDownloadUrl(JsonHelper.getString(tag_1_Obj,"dow_url"));

            GameItem itemTwo = new GameItem();
            itemTwo.setAppId(JsonHelper.getString(tag_2_Obj,"app_id"));
            itemTwo.setAppName(JsonHelper.getString(tag_2_Obj,"app_name"));
            itemTwo.setCategoryName(JsonHelper.getString(tag_2_Obj,"category_name"));
            itemTwo.setAppIcon(JsonHelper.getString(tag_2_Obj,"app_icon"));
            itemTwo.setDownloadUrl(JsonHelper.getString(tag_2_Obj,"dow_url"));

            GameItem itemThree = new GameItem();
            itemThree.setAppId(JsonHelper.getString(tag_3_Obj,"app_id"));
            itemThree.setAppName(JsonHelper.getString(tag_3_Obj,"app_name"));
            itemThree.setCategoryName(JsonHelper.getString(tag_3_Obj,"category_name"));
            itemThree.setAppIcon(JsonHelper.getString(tag_3_Obj,"app_icon"));
            itemThree.setDownloadUrl(JsonHelper.getString(tag_3_Obj,"dow_url"));

            // Same fixed order as the normal type: app_game_1 at 0, app_game_2 at 1, app_game_3 at
            // 2.
            gameItems.add(itemOne);
            gameItems.add(itemTwo);
            gameItems.add(itemThree);
        }
    }


    /**
     * Each list is replaced with a new empty one rather than cleared in place, so a reference
     * taken before reset keeps its old entries.
     */
    public static void reset() {
        bannerUrl = null;
        targetUrl = null;
        displayType = null;
        exitItems = null;
        exitItems = new ArrayList<>();
        gameItems = null;
        gameItems = new ArrayList<>();
    }
}
