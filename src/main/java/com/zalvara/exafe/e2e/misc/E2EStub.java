/*
 * Declares the final E2EStub class, which has no fields or methods.
 */
package com.zalvara.exafe.e2e.misc;

public final class E2EStub {
}
