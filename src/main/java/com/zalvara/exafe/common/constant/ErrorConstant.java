/*
 * Constant holder class for error values; it declares no members.
 */
package com.zalvara.exafe.common.constant;

@SuppressWarnings("unused")
public class ErrorConstant {

}
