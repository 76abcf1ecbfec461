/*
 * Holds the four lists that make up the home payload (home menus, user-centre menus, banners and
 * statistics) and converts them to and from JSON. fromJson reads each named array and hands every
 * element to a fresh item's own fromJson. toJson walks each list and writes it back under the same
 * key, so the two methods mirror each other. HomeResponse creates one of these for each parsed
 * response.
 */
package com.alvovel.scrm.Protocol.bean;

import com.external.activeandroid.DataBaseModel;
import com.external.activeandroid.annotation.Table;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "HOME_DATA")
public class HOME_DATA extends DataBaseModel {

    public ArrayList<HOME_MENU> home_menus = new ArrayList<HOME_MENU>();
    public ArrayList<USERCENTER_MENU> usercenter_menus = new ArrayList<USERCENTER_MENU>();
    public ArrayList<BANNER> banners = new ArrayList<BANNER>();
    public ArrayList<STATISTICS> statistics = new ArrayList<STATISTICS>();


    @Override
    public void fromJson(JSONObject jsonObject) throws JSONException {
        // A null object, such as the absent "data" key that HomeResponse passes on, leaves all
        // four lists empty instead of throwing.
        if (null == jsonObject) {
            return;
        }

        // optJSONArray yields null when the key is missing or is not an array, so a missing
        // section is skipped. getJSONObject(i) still throws JSONException if an element is not an
        // object, which stops the rest of the parse.
        JSONArray home_menusArray = jsonObject.optJSONArray("home_menus");
        if (null != home_menusArray) {
            for (int i = 0; i < home_menusArray.length(); i++) {
                JSONObject home_menusObject = home_menusArray.getJSONObject(i);
                HOME_MENU home_menu = new HOME_MENU();
                home_menu.fromJson(home_menusObject);
                // Items are appended rather than replacing earlier content, so calling fromJson
                // twice on one instance doubles every list.
                home_menus.add(home_menu);
            }
        }


        JSONArray usercenter_menusArray = jsonObject.optJSONArray("usercenter_menus");
        if (null != usercenter_menusArray) {
            for (int i = 0; i < usercenter_menusArray.length(); i++) {
                JSONObject usercenter_menusObject = usercenter_menusArray.getJSONObject(i);
                USERCENTER_MENU usercenter_menu = new USERCENTER_MENU();
                usercenter_menu.fromJson(usercenter_menusObject);
                usercenter_menus.add(usercenter_menu);
            }
        }


        JSONArray bannersArray = jsonObject.optJSONArray("banners");
        if (null != bannersArray) {
            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject bannersObject = bannersArray.getJSONObject(i);
                BANNER banner = new BANNER();
                banner.fromJson(bannersObject);
                banners.add(banner);
            }
        }


        JSONArray statisticsArray = jsonObject.optJSONArray("statistics");
        if (null != statisticsArray) {
            for (int i = 0; i < statisticsArray.length(); i++) {
                JSONObject statisticsObject = statisticsArray.getJSONObject(i);
                STATISTICS statistic = new STATISTICS();
                statistic.fromJson(statisticsObject);
                statistics.add(statistic);
            }
        }


    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();


        // The arrays keep list order, so item i of home_menus here is item i of the parsed
        // "home_menus" array.
        JSONArray home_menusArray = new JSONArray();
        for (int i = 0; i < home_menus.size(); i++) {
            home_menusArray.put(home_menus.get(i).toJson());
        }
        jsonObject.put("home_menus", home_menusArray);


        JSONArray usercenter_menusArray = new JSONArray();
        for (int i = 0; i < usercenter_menus.size(); i++) {
            usercenter_menusArray.put(usercenter_menus.get(i).toJson());
        }
        jsonObject.put("usercenter_menus", usercenter_menusArray);


        JSONArray bannersArray = new JSONArray();
        for (int i = 0; i < banners.size(); i++) {
            bannersArray.put(banners.get(i).toJson());
        }
        jsonObject.put("banners", bannersArray);


        JSONArray statisticsArray = new JSONArray();
        for (int i = 0; i < statistics.size(); i++) {
            statisticsArray.put(statistics.get(i).toJson());
        }
        jsonObject.put("statistics", statisticsArray);


        return jsonObject;
    }

}
