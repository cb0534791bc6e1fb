/*
 * An exception that carries a numeric error code; constructing one immediately shows a dialog with
 * that code and the message.
 */
package com.zalvara.exafe.common.exception;

import android.content.Context;

import com.zalvara.exafe.common.CommonUtil;

/**
 * =============================================================================
 * Class : ExafeException.java
 * Desc : 예외 처리를 위한 Exception 클래스
 * 모든 예외처리는 ExafeException 수행한다.
 * <p/>
 * =============================================================================
 */
public class ExafeException extends Exception {

    private int errorCode;

    private final int defaultCode = 9999;

    public ExafeException(Context context, int errCode, String errMsg) {
        super(errMsg);
        errorCode = errCode;

        // The dialog appears on construction, even when the exception is later caught and never
        // thrown further.
        CommonUtil.showDialog(context, String.valueOf(errCode), errMsg);
    }

}
