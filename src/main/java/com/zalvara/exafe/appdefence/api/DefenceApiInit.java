package com.zalvara.exafe.appdefence.api;

import com.zalvara.exafe.common.CommonAPIManager;

public final class DefenceApiInit {

	private static int initResult;

	static {
		// the version is queried but its result is not used
		CommonAPIManager.getApiVersion();
		// Fixed at -1 when the class loads; nothing in this class changes it afterwards.
		initResult = -1;
	}

}
