/*
 * Keeps a string key-value store shared by every instance through a static Hashtable. Values set
 * from one caller, or from native code through the static setValue, are visible to all. The page
 * can read entries by key list, list the keys, dump every pair, remove keys, or clear the store.
 */
package com.garvarel.orchestra.extension.util.face;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class OFGlobalVariables extends OrchestraXItem {
    /**
     * Hashtable rejects null keys and values with a NullPointerException, so every stored pair has
     * both.
     */
    protected static Dictionary<String, String> values = new Hashtable<String, String>();

    public static void setValue(String key, String val)
    {
        values.put(key, val);
    }

    public void clear()
    {
        // Empties the shared table for every instance, not only this one.
        Enumeration<String > e  = values.keys();
        while (e.hasMoreElements ()) {
            values.remove (e.nextElement ());
        }
    }

    public Object getValue(JsonObject param)
    {
        // type picks the read: value returns the listed keys, key returns the list of all keys,
        // and all returns every pair. Any other type, or any exception while reading, gives the
        // empty string.
        String how = param.get("type").getAsString();
        Object result = "";

        try {
            if ("value".equals(how)) {
                JsonObject json = new JsonObject();
                JsonArray p = param.get("params").getAsJsonArray();

                for( int i=0, m=p.size(); i<m; i++ ) {
                    JsonElement item = p.get(i);
                    String key = item.getAsString();

                    // A listed key that isn't stored comes back as JSON null.
                    json.addProperty(key, (String)values.get(key));
                }
                result = json;
            } else if ("key".equals(how)) {
                JsonArray array = new JsonArray();

                Enumeration<String > e = values.keys();
                while(e.hasMoreElements()){
                    String key = e.nextElement();
                    array.add(new JsonPrimitive(key));
                }

                result = array;
            } else if ("all".equals(how)) {
                JsonObject json = new JsonObject();

                Enumeration<String > e = values.keys();
                while(e.hasMoreElements()){
                    String key = e.nextElement();

                    json.addProperty(key, (String)values.get(key));
                }

                result = json;
            } else {
                result = "";
            }
        }catch(Exception e){
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    public boolean remove(JsonArray arguments)
    {
        // Non-primitive items are skipped, and keys that aren't stored are ignored, so the method
        // always returns true.
        for(JsonElement item : arguments){
            if(item.isJsonPrimitive()){
                String key = item.getAsString();
                values.remove(key);
            }
        }
        return true;
    }

    public boolean setValue(JsonArray arguments)
    {
        for(JsonElement item : arguments){
            if(item.isJsonObject()){
                JsonObject entry = (JsonObject) item;
                JsonElement key = entry.get("key");
                JsonElement value = entry.get("value");
                // Each object item needs both key and value. A missing one makes get return null
                // so getAsString fails, ending the loop with the earlier items already stored.
                values.put(key.getAsString(),value.getAsString());
            }
        }
        return true;
    }

}
