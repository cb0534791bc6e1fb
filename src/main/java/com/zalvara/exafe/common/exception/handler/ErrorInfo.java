/*
 * Declares the ErrorInfo class, which has no fields or methods.
 */
package com.zalvara.exafe.common.exception.handler;

public class ErrorInfo {
}
