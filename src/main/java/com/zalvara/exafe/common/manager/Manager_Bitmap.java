package com.zalvara.exafe.common.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.WindowManager;

import com.zalvara.exafe.common.CommonUtil;
import com.zalvara.exafe.common.core.Tool_App;

/*
 * BitMap 객체를 관리한다.
 */
public class Manager_Bitmap {

    /**
     * Holds the last bitmap that getCachedDrawable decoded, and the name it was decoded from.
     */
    private static Bitmap cachedBitmap = null;
    private static String cachedName = null;

    /**
     * 전달받는 png 이미지 Name으로 BitmapFactory 이용하여 사이즈에 맞게 생성하여 반환한다.
     * * 이 메소드는 매우 크거나 많은 Bitmap을 가질 때 사용한다.
     * * 가능한 사용을 피하거나 caching을 해야한다.
     *
     * @param resName Bitmap png Name
     * @return Bitmap
     */
    public static Bitmap decodeSampledBitmap(String resName) {

        // Screen size is the reference for choosing the sample size below.
        WindowManager wm = (WindowManager) Tool_App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first pass only reads the image dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(Tool_App.getAppContext().getResources(),
                CommonUtil.getResImageId(resName), options);

        float widthScale = (float) (options.outWidth / displayWidth);
        float heightScale = (float) (options.outHeight / displayHeight);
        float scale = widthScale > heightScale ? widthScale : heightScale;

        // The sample size is never below 2. For example, 4 turns a 2000x1600 source into roughly
        // 500x400.
        if (scale >= 8) {
            options.inSampleSize = 8;
        } else if (scale >= 6) {
            options.inSampleSize = 6;
        } else if (scale >= 4) {
            options.inSampleSize = 4;
        } else {
            options.inSampleSize = 2;
        }

        // The second pass decodes real pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(Tool_App.getAppContext().getResources(), CommonUtil.getResImageId(resName), options);

        return bitmap;
    }

    /**
     * 전달된 에셋 Drawable 객체를 사용자가 원하는 사이즈 조절로 반환한다.
     *
     * @param drawable   Drawable 객체
     * @param widthDp    조정 가로 사이즈
     * @param heightDp   조정 세로 사이즈
     * @return Drawable
     */
    public static Drawable scaleDrawable(Drawable drawable, float widthDp, float heightDp) {

        int width = Tool_App.dpToPx(widthDp);
        int height = Tool_App.dpToPx(heightDp);
        // Throws ClassCastException unless the drawable is a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Filtering is on, so the resized image is smoothed.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return new BitmapDrawable(Tool_App.getAppContext().getResources(), bitmapResized);
    }

    /**
     * 현재 저장되어있는 Bitmap 캐시를 삭제한다.
     */
    public static void clearCache() {
        // The next getCachedDrawable call decodes again.
        cachedBitmap = null;
    }

    /**
     * 전달받는 png 이미지 Name으로 BitMap 이미지를 화면 해상도에 맞는 사이즈로 보정하여 반환한다.
     * * 이 메소드는 매우 크거나 많은 Bitmap을 가질 때 사용한다.
     * * 가능한 사용을 피하거나 caching을 해야한다.
     *
     * @param resName Bitmap png Name
     * @return Bitmap
     */
    public static Bitmap decodeScaledBitmap(String resName) {

        WindowManager wm = (WindowManager) Tool_App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(Tool_App.getAppContext().getResources(),
                CommonUtil.getResImageId(resName), options);

        float widthScale = (float) (options.outWidth / displayWidth);
        float heightScale = (float) (options.outHeight / displayHeight);
        float scale = widthScale > heightScale ? widthScale : heightScale;

        if (scale >= 8) {
            options.inSampleSize = 8;
        } else if (scale >= 6) {
            options.inSampleSize = 6;
        } else if (scale >= 4) {
            options.inSampleSize = 4;
        } else {
            options.inSampleSize = 2;
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(Tool_App.getAppContext().getResources(), CommonUtil.getResImageId(resName), options);

        return bitmap;
    }

    public static Drawable getCachedDrawable(String resName) {
        // Callers pass the name without an extension, and ".png" is appended here.
        String viewFileName = resName + ".png";
        // The cached bitmap serves the same name again until clearCache runs; another name decodes anew.
        if (cachedBitmap == null || !viewFileName.equals(cachedName)) {
            cachedBitmap = decodeSampledBitmap(viewFileName);
            cachedName = viewFileName;
        }

        // Each call wraps the same bitmap in a new drawable.
        BitmapDrawable bd = new BitmapDrawable(Tool_App.getAppContext().getResources(), cachedBitmap);

        return bd;
    }

    /**
     * Decodes anew on every call.
     */
    public static Drawable getDrawable(String resName) {
        String viewFileName = resName + ".png";
        Bitmap bitmap = decodeScaledBitmap(viewFileName);


        BitmapDrawable bd = new BitmapDrawable(Tool_App.getAppContext().getResources(), bitmap);

        return bd;
    }

}
