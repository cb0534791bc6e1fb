/*
 * Surface view that owns the camera for the capture screen. When its surface is created it opens
 * the first back-facing camera and attaches itself as the preview display. When the surface
 * changes it sets sizes and starts the preview, and when the surface is destroyed it releases the
 * camera. HCameraActivity reads the public mCamera directly to autofocus and shoot. With
 * matchPictureAspect set, the preview size is chosen to have the same reduced width:height ratio
 * as the current picture size. Otherwise the largest preview that fits the surface and the
 * smallest picture size are used.
 */
package com.garvarel.orchestra.extension.util.face.camer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class HPreview extends SurfaceView implements SurfaceHolder.Callback {

    final String  simpleName  = this.getClass().getSimpleName();
    final int     defaultWidth = 640;
    final int     defaultHeight = 480;

    /**
     * Selects which branch of surfaceChanged picks the camera sizes.
     */
    private boolean    matchPictureAspect = true;
    private SurfaceHolder    holder;
    /**
     * Null before surfaceCreated, after a failed setPreviewDisplay and after surfaceDestroyed.
     */
    public  Camera           mCamera;

    public HPreview(Context context) {
        super(context);

        holder = getHolder();
        holder.addCallback(this);
        // Needed for camera preview surfaces on early Android versions. Later versions set this
        // type themselves and ignore the call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public HPreview(Context context, AttributeSet attributes) {
        super(context, attributes);

        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Returns the supported preview size with the largest area whose width and height both fit the
     * surface, or null when none fits. For example, with 1280x720, 640x480 and 320x240 on an
     * 800x600 surface, the result is 640x480.
     */
    private Camera.Size findPreviewSize(int width, int height, Camera.Parameters parameters) {
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
        Camera.Size targetSize = null;

        for (Camera.Size item : sizeList) {
            if (item.width <= width && item.height <= height) {
                if (targetSize == null) {
                    targetSize = item;
                } else {
                    int wh = item.width * item.height;
                    int twh = targetSize.width * targetSize.height;

                    if (wh > twh) {
                        targetSize = item;
                    }
                }
            }
        }

        return targetSize;
    }

    /**
     * Returns the supported picture size with the smallest area. On a tie the earlier entry is
     * kept.
     */
    private Camera.Size findPictureSize(Camera.Parameters parameters) {
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        Camera.Size targetSize = null;

        for (Camera.Size item : sizeList) {
            if (targetSize == null) {
                targetSize = item;
            } else {
                int wh = item.width * item.height;
                int twh = targetSize.width * targetSize.height;

                // 가장 작은 사진 크기를 선택
                if (wh < twh) {
                    targetSize = item;
                }
            }
        }

        return targetSize;
    }

    /**
     * Reduces the picture size to its simplest width:height ratio, then applies the first
     * supported preview size that reduces to the same ratio. If none matches, the preview size is
     * left as it was.
     */
    private Camera.Parameters matchPreviewToPicture(Camera.Parameters parameters) {
        int width1 = parameters.getPictureSize().width;
        int height1 = parameters.getPictureSize().height;
        int divisor = 2;
        int pictureRatioW = 0;
        int pictureRatioH = 0;

        // Common factors are divided out by trial divisors until a side drops below the divisor.
        // For 1600x1200, dividing by 2 gives 800x600, 400x300, 200x150 and 100x75. Divisors 3 and
        // 4 do not divide both sides, and 5 gives 20x15 and then 4x3, so the ratio is 4:3. Sides
        // that share no factor leave the ratio at 0:0.
        while ((width1 >= divisor) && (height1 >= divisor)) {
            int a1 = width1 % divisor;
            int b1 = height1 % divisor;
            if ((a1 == 0) && (b1 == 0)) {
                pictureRatioW = width1 / divisor;
                pictureRatioH = height1 / divisor;

                width1 = pictureRatioW;
                height1 = pictureRatioH;
            } else {
                divisor++;
            }
        }

        // Each preview size is reduced the same way. For example, 1920x1080 gives 16:9 and 640x480
        // gives 4:3, so 640x480 matches a 1600x1200 picture.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int width2 = size.width;
            int height2 = size.height;
            int divisor2 = 2;
            int previewRatioW = 0;
            int previewRatioH = 0;

            while ((width2 >= divisor2) && (height2 >= divisor2)) {
                int a2 = width2 % divisor2;
                int b2 = height2 % divisor2;

                if ((a2 == 0) && (b2 ==0)) {
                    previewRatioW = width2 / divisor2;
                    previewRatioH = height2 / divisor2;

                    width2 = previewRatioW;
                    height2 = previewRatioH;
                } else {
                    divisor2++;
                }
            }

            if ((pictureRatioW == previewRatioW) && (pictureRatioH == previewRatioH)) {
                parameters.setPreviewSize(size.width, size.height);
                break;
            }
        }

        return parameters;
    }


    /**
     * 화면 사이즈 변경시.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.i(simpleName, "surfaceChanged: w = " + w + "|| h = " + h);
        // no camera was opened, or its preview display failed
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        // The preview is stopped before parameters change and restarted afterwards.
        if (matchPictureAspect) {
            mCamera.stopPreview();
            parameters = matchPreviewToPicture(parameters);

            parameters.setPictureFormat(ImageFormat.JPEG);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } else {
            Camera.Size previewSize = findPreviewSize(w, h, parameters);
            Camera.Size pictureSize = findPictureSize(parameters);

            // When either size is missing, the camera parameters are left untouched.
            if ((previewSize != null) && (pictureSize != null)) {
                mCamera.stopPreview();
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                parameters.setPictureFormat(ImageFormat.JPEG);

                mCamera.setParameters(parameters);
                mCamera.startPreview();
            }
        }
    }

    /**
     * 화면 생성될 때.
     */
    @SuppressLint(value = "NewApi")
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // CameraInfo and numbered cameras exist only from Gingerbread on. Older versions go
            // straight to the no-argument open below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Camera.CameraInfo info = new Camera.CameraInfo();

                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        // the first back-facing camera is used; opening another would leave it locked
                        mCamera = Camera.open(i);
                        break;
                    }
                }
            }
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when the device has none.
            if (mCamera == null) {
                mCamera = Camera.open();
            }

            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
            }
        } catch (IOException exception) {
            // The camera is released when setPreviewDisplay fails. The null that follows makes
            // surfaceChanged, surfaceDestroyed and the shutter button skip their work.
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 화면이 파괴될 때.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        // The preview is stopped before release. The null that follows lets later callbacks return
        // early.
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

}
