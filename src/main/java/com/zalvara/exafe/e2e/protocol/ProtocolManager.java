package com.zalvara.exafe.e2e.protocol;

/**
 * Declares the ProtocolManager class, which has no fields or methods.
 */
public class ProtocolManager {
}
