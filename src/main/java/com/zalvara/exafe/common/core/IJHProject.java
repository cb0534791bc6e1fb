/*
 * Base type of the host project registered through JHProject.setInstance.
 */
package com.zalvara.exafe.common.core;

public interface IJHProject {

}
