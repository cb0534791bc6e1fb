package com.garvarel.orchestra.extension.util.face;

import android.b.a_2;

import com.a.b.i;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

public class OFDebugConsole extends OrchestraXItem {
    public boolean log(i params) throws Exception
    {
        String message = params.a(0).c();
        String type = params.a(1).c();
        if("verbose".equals(type)) {
            a_2.h(message);
        }else if("info".equals(type)) {
            a_2.f(message);
        }else if("debug".equals(type)) {
            a_2.g(message);
        }else if("warn".equals(type)) {
            a_2.e(message);
        }else if("error".equals(type)) {
            a_2.d(message);
        }else if("assert".equals(type)) {
            a_2.c(message);
        }else{
            throw new Exception("Invalid log level : "+type);
        }

        return true;
    }


}
