/*
 * Feeds a list view with one row per ScanItem, showing the icon, label and file path read from the
 * APK at the item's path, with the item's getVersion value in the virus-name field. Each text is
 * written twice, into a view and its _bg twin. Icons pass through drawableToBitmap and then
 * toRoundedCorners. Files the package manager cannot parse get the platform default icon and the
 * label FILE.ANDROID.
 */
package com.fentenex.friendm.vguard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenex.friendm.R;

import kr.co.zenvenix.vguard2.ScanItem;

import java.util.ArrayList;

public class VirusListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ScanItem> items;
	private PackageManager packageManager;

	public VirusListAdapter(Context context, ArrayList<ScanItem> items, PackageManager packageManager) {
		super();
		this.context = context;
		this.items = items;
		this.packageManager = packageManager;
	}

	/**
	 * Bitmap으로 변환 된 아이콘의 모서리를 둥글게 만들어 줍니다.
	 */
	private Bitmap toRoundedCorners(Bitmap bitmap) {

		// Output has the source's size but uses ARGB_4444, at 4 bits per channel.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();

		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The opaque rounded rectangle with 12-pixel corner radii acts as a mask: under SRC_IN the
		// next draw keeps the icon's pixels only inside it, so the four corners stay transparent.
		canvas.drawRoundRect(rectF, 12, 12, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Drawable를 Bitmap로 변환합니다.
	 */
	private Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		} else {
			// 크기 정보가 음수인 Drawable은 10픽셀로 그립니다.
			int width = drawable.getIntrinsicWidth() < 0 ? 10 : drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight() < 0 ? 10 : drawable.getIntrinsicHeight();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			// Bounds must be set before drawing, or the drawable paints into empty bounds; here
			// they cover the whole new bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids change when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bitmap bitmap;
		String filePath = items.get(position).getPath();
		String virusName = items.get(position).getVersion();

		// Rows are recycled, so each branch below sets the icon, label and path views again;
		// otherwise a reused row would keep the previous item's values.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.list_raw, null);
		}
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.virus_img);
		TextView virusPkgTxtView = (TextView) convertView.findViewById(R.id.package_name);
		TextView virusFileTxtView = (TextView) convertView.findViewById(R.id.file_path);
		TextView virusNameTxtView = (TextView) convertView.findViewById(R.id.virus_name);
		
		TextView virusPkgTxtViewBg = (TextView) convertView.findViewById(R.id.package_name_bg);
		TextView virusFileTxtViewBg = (TextView) convertView.findViewById(R.id.file_path_bg);
		TextView virusNameTxtViewBg = (TextView) convertView.findViewById(R.id.virus_name_bg);

		// 파라미터로 넘어온 파일경로를 통해 PackageInfo 객체를 추출하는 단계
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(items.get(position).getPath(), 0);
	
		// Null when the file at the path cannot be parsed as a package archive.
		if (packageInfo != null) {

			// PackageInfo객체로부터 애플리케이션 정보를 꺼내는 단계
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;

			// 아카이브 파일에서 아이콘과 라벨을 읽을 수 있도록 경로를 지정합니다.
			applicationInfo.sourceDir = filePath;
			applicationInfo.publicSourceDir = filePath;
			
			// The icon is converted, masked to rounded corners and wrapped back into a drawable
			// for the image view.
			bitmap = toRoundedCorners(drawableToBitmap(applicationInfo.loadIcon(packageManager)));
			
			imageView.setImageDrawable(new BitmapDrawable(bitmap));
			virusPkgTxtView.setText(applicationInfo.loadLabel(packageManager));
			virusFileTxtView.setText(applicationInfo.sourceDir);
			
			virusPkgTxtViewBg.setText(applicationInfo.loadLabel(packageManager));
			virusFileTxtViewBg.setText(applicationInfo.sourceDir);

		} else{
			imageView.setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
			virusPkgTxtView.setText("FILE.ANDROID");
			virusFileTxtView.setText(filePath);
			
			virusPkgTxtViewBg.setText("FILE.ANDROID");
			virusFileTxtViewBg.setText(filePath);
		}
	

		virusNameTxtView.setText(virusName);
		virusNameTxtViewBg.setText(virusName);		

		return convertView;
	}

}
