/*
 * Forwards a message from the page to Logger at a chosen level. params holds the message at index
 * 0 and the level name at index 1. Any name other than the six handled ones throws instead of
 * logging.
 */
package com.garvarel.orchestra.extension.util.face;

import android.logging.Logger;

import com.google.gson.JsonArray;
import com.garvarel.orchestra.core.extension.OrchestraXItem;

public class OFDebugConsole extends OrchestraXItem {
    /**
     * Returns true only after a message has been logged. With fewer than two params, the index
     * lookup fails before anything is logged.
     */
    public boolean log(JsonArray params) throws Exception
    {
        String message = params.get(0).getAsString();
        String type = params.get(1).getAsString();
        if("verbose".equals(type)) {
            Logger.verbose(message);
        }else if("info".equals(type)) {
            Logger.info(message);
        }else if("debug".equals(type)) {
            Logger.debug(message);
        }else if("warn".equals(type)) {
            Logger.warn(message);
        }else if("error".equals(type)) {
            Logger.error(message);
        }else if("assert".equals(type)) {
            Logger.wtf(message);
        }else{
            throw new Exception("Invalid log level : "+type);
        }

        return true;
    }


}
