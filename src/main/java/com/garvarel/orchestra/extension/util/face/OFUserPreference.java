package com.garvarel.orchestra.extension.util.face;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.extension.util.face.util.UsePreference;

/**
 * UserPreference 처리
 */
public class OFUserPreference extends OrchestraXItem {

    /**
     * getKeySet
     * @return 저장된 key 목록
     */
    private JsonArray getKeySet() {
        JsonArray result = new JsonArray( );

        // Keys come out in the order UsePreference.getKeys returns them.
        for (String key : UsePreference.getKeys(context)) {
            result.add(new JsonPrimitive(key));
        }

        return result;
    }

    /**
     * getPreference <- as Map return
     * @return 저장된 모든 key / value
     */
    private JsonObject getPreferenceAll() {
        JsonObject result = new JsonObject();

        for (String key : UsePreference.getKeys(context)) {
            result.add(key, new JsonPrimitive(UsePreference.getValue(context, key)));
        }

        return result;
    }

    /**
     * getPreference <- as params
     * @param param "params" 에 조회할 key 목록을 가진 객체
     * @return 요청한 key / value
     */
    private JsonObject getPreferenceParam(JsonObject param) {
        // The param must carry a "params" entry listing key names. Each key is read through getAsString()
        // and looked up one at a time.
        JsonArray paramArray = param.get("params").getAsJsonArray();
        int size = paramArray.size();
        JsonObject result = new JsonObject();

        for (int i = 0; i < size; i++) {
            String key = paramArray.get(i).getAsString();

            result.add(key, new JsonPrimitive(UsePreference.getValue(context, key)));
        }

        return result;
    }

    /**
     * Type에 따른 UserPreference Get Data
     *
     * @param param "type" 이 value, key, all 중 하나인 객체
     * @return 조회 결과, 알 수 없는 type 이면 ""
     */
    public Object getValue(JsonObject param) {
        // The type match is case-sensitive. An unknown type returns the String "" instead of an o
        // or i, so callers get two possible result types.
        String type = param.get("type").getAsString();
        Object result = "";

        if ("value".equals(type)) {
            result = getPreferenceParam(param);
        } else if ("key".equals(type)) {
            result = getKeySet();
        } else if ("all".equals(type)) {
            result = getPreferenceAll();
        }

        return result;
    }

    /**
     * UserPreference Set Data
     *
     * @param params "key", "value" 를 가진 객체 목록
     * @return true
     */
    public boolean setValue(JsonArray params) {
        // Elements for which item.isJsonObject() is false are skipped without notice, and the method returns
        // true whatever was stored.
        for (JsonElement item : params) {
            if (item.isJsonObject()) {
                JsonObject param = (JsonObject) item;

                JsonElement keyItem = param.get("key");
                JsonElement valueItem = param.get("value");

                UsePreference.setValue(context, keyItem.getAsString(), valueItem.getAsString());
            }
        }

        return true;
    }

    /**
     * UserPreference Remove Data
     *
     * @param params 삭제할 key 목록
     * @return boolean
     */
    public boolean remove(JsonArray params) {
        // Only elements for which item.isJsonPrimitive() is true are deleted. Others are ignored and the result
        // is always true.
        for (JsonElement item : params) {
            if (item.isJsonPrimitive()) {
                UsePreference.deleteValue(context, item.getAsString());
            }
        }

        return true;
    }
}
