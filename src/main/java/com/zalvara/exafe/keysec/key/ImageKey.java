/*
 * A key that shows a picture loaded by name with ".png" appended, filling the key inside a 10 dp
 * padding and keeping its aspect ratio. The label is stored apart from the picture, and getLabel
 * returns it; refresh does nothing.
 */
package com.zalvara.exafe.keysec.key;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvara.exafe.common.core.Tool_App;
import com.zalvara.exafe.common.manager.Manager_Bitmap;
import com.zalvara.exafe.enc.util.securityUtil;

/*
 * a key with an image
 */
public final class ImageKey extends AbstractKey {
	
	private String label;
	
	private String imageName;
	
	ImageKey(ImageKeyBuilder builder) {
		super(builder.style);
		
		label = builder.text;
		imageName = builder.imageName;
		
		// A blank name, such as the builder's empty default, skips the whole block and leaves a
		// styled key with no padding and no image view.
		if (securityUtil.isNotBlank(imageName)) {
			int padding = 10;
			padding = Tool_App.dpToPx(padding);
			setPadding(padding, padding, padding, padding);
			Bitmap image = Manager_Bitmap.decodeSampledBitmap(new StringBuilder(String.valueOf(imageName)).append(".png").toString());
			
			ImageView imageView = new ImageView(Tool_App.getAppContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			imageView.setAdjustViewBounds(true);
			addView(imageView, params);
			imageView.setImageBitmap(image);
		}
	}
	
	@Override
	public View getView() {
		return ImageKey.this;
	}

	@Override
	public void refresh() {

	}

	@Override
	public String getLabel() {
		return label;
	}
	
	@Override
	public LabelKey getOwner() {
		return null;
	}

	@Override
	public void detach() {
		removeView(ImageKey.this);
	}
}
