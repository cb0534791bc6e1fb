package com.zalvara.exafe.common.core;

public class JHProject {

	private static IJHProject instance = null;

	/**
	 * Returns whatever instance holds, which is null until it is set.
	 */
	public static IJHProject getInstance() {
		return instance;
	}

	/**
	 * The host application sets itself here when it starts.
	 */
	public static void setInstance(IJHProject project) {
		instance = project;
	}
}
