package com.garvarel.orchestra.extension.util.face;

import com.a.b.i;
import com.a.b.l;
import com.a.b.o;
import com.a.b.q;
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
    private i getKeySet() {
        i result = new i( );

        // Keys come out in the order UsePreference.getKeys returns them.
        for (String key : UsePreference.getKeys(context)) {
            result.a(new q(key));
        }

        return result;
    }

    /**
     * getPreference <- as Map return
     * @return 저장된 모든 key / value
     */
    private o getPreferenceAll() {
        o result = new o();

        for (String key : UsePreference.getKeys(context)) {
            result.a(key, new q(UsePreference.getValue(context, key)));
        }

        return result;
    }

    /**
     * getPreference <- as params
     * @param param "params" 에 조회할 key 목록을 가진 객체
     * @return 요청한 key / value
     */
    private o getPreferenceParam(o param) {
        // The param must carry a "params" entry listing key names. Each key is read through c()
        // and looked up one at a time.
        i paramArray = param.b("params").m();
        int size = paramArray.a();
        o result = new o();

        for (int i = 0; i < size; i++) {
            String key = paramArray.a(i).c();

            result.a(key, new q(UsePreference.getValue(context, key)));
        }

        return result;
    }

    /**
     * Type에 따른 UserPreference Get Data
     *
     * @param param "type" 이 value, key, all 중 하나인 객체
     * @return 조회 결과, 알 수 없는 type 이면 ""
     */
    public Object getValue(o param) {
        // The type match is case-sensitive. An unknown type returns the String "" instead of an o
        // or i, so callers get two possible result types.
        String type = param.b("type").c();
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
    public boolean setValue(i params) {
        // Elements for which item.i() is false are skipped without notice, and the method returns
        // true whatever was stored.
        for (l item : params) {
            if (item.i()) {
                o param = (o) item;

                l keyItem = param.b("key");
                l valueItem = param.b("value");

                UsePreference.setValue(context, keyItem.c(), valueItem.c());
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
    public boolean remove(i params) {
        // Only elements for which item.j() is true are deleted. Others are ignored and the result
        // is always true.
        for (l item : params) {
            if (item.j()) {
                UsePreference.deleteValue(context, item.c());
            }
        }

        return true;
    }
}
