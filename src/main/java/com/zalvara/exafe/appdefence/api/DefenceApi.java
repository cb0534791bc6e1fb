/*
 * Empty marker interface for the defence API; it declares no methods.
 */
package com.zalvara.exafe.appdefence.api;

public interface DefenceApi {

}
