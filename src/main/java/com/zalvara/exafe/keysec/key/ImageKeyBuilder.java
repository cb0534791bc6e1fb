/*
 * Adds an image name that starts empty, so an ImageKey built without setImageName shows no image.
 */
package com.zalvara.exafe.keysec.key;

public final class ImageKeyBuilder extends KeyBuilder<ImageKeyBuilder> {
	
	String imageName;
	
	public ImageKeyBuilder(KeyType keyType) {
		super(keyType);
		imageName = "";
	}
	
	public ImageKey build() {
		return new ImageKey(this);
	}
	
	public ImageKeyBuilder setImageName(String name) {
		imageName = name;
		
		return this;
	}
}
