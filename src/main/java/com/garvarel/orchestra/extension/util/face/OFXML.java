/*
 * Reads one string from the Orchestra configuration JSON by following a key path. Every entry but
 * the last steps into a nested object, and the last entry is read with getString. For example,
 * ["a","b","c"] returns the string at a.b.c. An empty array returns "". A missing key or a wrong
 * node type is rethrown as Exception with the "JSON ERROR : " prefix.
 */
package com.garvarel.orchestra.extension.util.face;

import com.garvarel.orchestra.core.base.OrchestraConfigManager;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

import com.google.gson.JsonArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OFXML extends OrchestraXItem {
    private final String className = OFUserPreference.class.getSimpleName();
    /**
     * getOrchestraXML <- as params
     * @param params 설정 JSON 의 key 경로, 마지막 항목이 값의 key
     * @return 해당 경로의 문자열 값
     */
    public String getOFXML(JsonArray params) throws Exception {
        // This conversion sits outside the try, so a JSONException raised here propagates as it
        // is, without the prefix.
        JSONArray JSONParam = new JSONArray(params.toString());
        try {
            JSONObject tempJSON = OrchestraConfigManager.getInstance(context).getOrchestra();
            String result = "";

            int size = JSONParam.length();
            for (int i = 0; i < size; i ++ ) {
                String node = JSONParam.getString(i);
                if (i == (size - 1)) {
                    result = tempJSON.getString(node);
                    break;
                } else {
                    tempJSON = tempJSON.getJSONObject(node);
                }
            }

            return result;
        } catch (JSONException e) {
            throw new Exception("JSON ERROR : " + e.getMessage());
        }
    }

}
