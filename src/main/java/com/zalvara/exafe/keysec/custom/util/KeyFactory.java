/*
 * An empty marker interface with no methods, so implementing it adds no behaviour.
 */
package com.zalvara.exafe.keysec.custom.util;

public interface KeyFactory {
}
