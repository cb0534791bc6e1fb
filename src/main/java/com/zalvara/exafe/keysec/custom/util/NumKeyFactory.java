package com.zalvara.exafe.keysec.custom.util;

public class NumKeyFactory implements KeyFactory2 {

	public NumKeyFactory() {
	}

}
