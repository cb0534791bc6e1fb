package com.zalvara.exafe.keysec.custom.util;

public class CharKeyFactory implements KeyFactory2 {

	public CharKeyFactory() {
	}

}
