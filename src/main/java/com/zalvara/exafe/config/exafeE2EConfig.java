package com.zalvara.exafe.config;

/**
 * Declares no fields or methods, so it holds no configuration.
 */
public class exafeE2EConfig {

}
