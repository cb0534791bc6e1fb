package com.zalvara.exafe.common.exception.handler;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * =============================================================================
 * Class : ErrorHandler.java
 * Desc : 다국어 처리하는 Error Handler 클래스
 * <p/>
 * =============================================================================
 */
public class ErrorHandler {

    private static ResourceBundle rb = null;

    static {
        // Loaded once when the class loads, using the default locale at that moment, so later
        // locale changes are not picked up.
        rb = ResourceBundle.getBundle("com.zalvara.exafe.common.exception.handler.error", Locale.getDefault());
    }

    /**
     * Returns a I18N localized error Message with code.
     *
     * @return the error Message
     */
    public static String getErrorMessage(int errorCode) {
        // Throws MissingResourceException when the bundle has no entry for the code.
        return rb.getString(String.valueOf(errorCode));
    }


}
