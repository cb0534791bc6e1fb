package com.garvarel.orchestra.extension.util.face;

import com.a.b.i;
import com.a.b.l;
import com.a.b.o;
import com.a.b.q;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class OFGlobalVariables extends OrchestraXItem {
    protected static Dictionary<String, String> values = new Hashtable<String, String>();

    public static void setValue(String key, String val)
    {
        values.put(key, val);
    }

    public void clear()
    {
        Enumeration<String > e  = values.keys();
        while (e.hasMoreElements ()) {
            values.remove (e.nextElement ());
        }
    }

    public Object getValue(o param)
    {
        String how = param.b("type").c();
        Object result = "";

        try {
            if ("value".equals(how)) {
                o json = new o();
                i p = param.b("params").m();

                for( int i=0, m=p.a(); i<m; i++ ) {
                    l item = p.a(i);
                    String key = item.c();

                    json.a(key, (String)values.get(key));
                }
                result = json;
            } else if ("key".equals(how)) {
                i array = new i();

                Enumeration<String > e = values.keys();
                while(e.hasMoreElements()){
                    String key = e.nextElement();
                    array.a(new q(key));
                }

                result = array;
            } else if ("all".equals(how)) {
                o json = new o();

                Enumeration<String > e = values.keys();
                while(e.hasMoreElements()){
                    String key = e.nextElement();

                    json.a(key, (String)values.get(key));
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

    public boolean remove(i arguments)
    {
        for(l item : arguments){
            if(item.j()){
                String key = item.c();
                values.remove(key);
            }
        }
        return true;
    }

    public boolean setValue(i arguments)
    {
        for(l item : arguments){
            if(item.i()){
                o i = (o)item;
                l key = i.b("key");
                l value = i.b("value");
                values.put(key.c(),value.c());
            }
        }
        return true;
    }

}
