/*
 * Full-screen capture screen that takes one still with the camera shown in HPreview, saves it as a
 * JPEG file and returns the file path to the calling activity. onCreate reads an optional output
 * folder from the intent and wires three buttons. The shutter runs autofocus, freezes the current
 * device rotation in OrientationListener and calls takePicture. jpegCallback then downsamples,
 * rotates and re-encodes the image, writes it, and swaps the shutter for OK and Cancel. OK returns
 * the path under KEY_CROP_IMAGE_FILENAME, and Cancel finishes with RESULT_CANCELED. The camera
 * itself is owned by HPreview and reached through its mCamera field.
 */
package com.garvarel.orchestra.extension.util.face.camer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.StringUtil;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.garvarel.orchestra.core.base.OrchestraUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HCameraActivity extends Activity {

    private final String className = HCameraActivity.class.getName();
    /**
     * CROP Activity 진입관련 값 들
     */
    public static final String KEY_CROP_IMAGE_FILENAME = "com.garvarel.orchestra.key_crop_image_filename";
    /**
     * Intent extra read in onCreate that names the folder the capture is written to.
     */
    public static final String KEY_EXTRA_OUTPUT        = "com.garvarel.orchestra.key_extra_output";
    public static String       IMAGE_FOLDER            = Environment.getExternalStorageDirectory()
                                                                    .getAbsolutePath() + "/examplecorp/orchestra/imagesFolder/";
    public static final String TEMP_CAPTURE_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/Orchestra";

    public static final String KEY_GO_CAMERA   = "com.garvarel.orchestra.key_go_camera";
    public static final String VALUE_GO_CAMERA = "com.garvarel.orchestra.value_go_camera";
    public static final int GO_CAMERA = 0;
    public static final int GO_CAMERA_MODIFY = 5;
    /**
     * Owns the camera. mPreview.mCamera is null before its surface exists and after the surface is
     * destroyed.
     */
    private HPreview mPreview;

    private Button okButton;
    private Button cancelButton;
    private ImageButton cameraButton;
    /**
     * Stays null when the activity is started without extras.
     */
    private String outputPath;
    /**
     * Assigned in jpegCallback before the deferred write runs. returnImageResult treats null as a
     * cancelled capture.
     */
    private File imageFile;
    private OrientationListener orientationListener;

    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            Log.d("devuser", "onShutter\'d");
        }
    };

    /**
     * Receives the JPEG bytes from the takePicture call made in the autofocus callback.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            // The preview is stopped, so the screen stays on the captured frame while the image is
            // processed.
            mPreview.mCamera.stopPreview();
            // The image is decoded at a reduced size that fits the screen, which keeps the bitmap
            // below full sensor resolution.
            Bitmap tempBitmap = decodeSampledBitmap(data);
            // The applied rotation is the device rotation saved at the shutter press plus 90,
            // modulo 360. A saved 0 gives 90, 90 gives 180, and 270 gives (270 + 90) % 360 = 0, so
            // no rotation is done.
            int degree = (orientationListener.getLastRotation() + 90) % 360;

            if (degree != 0) {
                tempBitmap = rotate(tempBitmap, degree);
            }

            // The image is re-encoded at quality 100 and only these bytes are kept, so the bitmap
            // can be recycled right away.
            final byte[] tempJpgBytes = bitmapToByteArray(tempBitmap);
            tempBitmap.recycle();

            File parentPath = null;
            // When StringUtil.isEmpty(outputPath) is true the file goes under TEMP_CAPTURE_IMAGE_PATH. Otherwise
            // it goes under the caller's path.
            if (StringUtil.isEmpty(outputPath)) {
                parentPath = new File(TEMP_CAPTURE_IMAGE_PATH);
            } else {
                parentPath = new File(outputPath);
            }

            if (!parentPath.exists()) {
                parentPath.mkdirs();
            }
            String fileName = System.currentTimeMillis() + ".jpg";

            imageFile = new File(parentPath, fileName);

            // Handler() binds to the looper of the thread running this callback, so the file write
            // runs after the callback has returned.
            new Handler().post(new Runnable() {
                public void run() {
                    FileOutputStream output = null;

                    try {
                        output = new FileOutputStream(imageFile);
                        output.write(tempJpgBytes);
                        output.flush();
                        Log.d(className, "onPictureTaken - wrote bytes: " + tempJpgBytes.length);

                        // This call is reached only when the write did not throw. On an exception
                        // the disabled shutter button stays in place and OK/Cancel stay hidden.
                        updateButtonVisibility(0);
                    } catch (Exception e) {
    	                e.printStackTrace();
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

            });
            Log.d("devuser", "onPictureTaken - jpeg");
        }
    };

    Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(className, "onPictureTaken - raw");
        }
    };

    /**
     * With a file, the result is RESULT_OK plus the path under KEY_CROP_IMAGE_FILENAME. Without
     * one it is RESULT_CANCELED. Both paths finish the activity.
     */
    private void returnImageResult() {
        Intent intent = new Intent();

        if (imageFile != null) {
            Log.d(className, "이미지 파일 경로 : " + imageFile.toString());
            intent.putExtra(KEY_CROP_IMAGE_FILENAME, imageFile.toString());
            setResult(RESULT_OK, intent);
        } else {
            Log.e(this.className, "The output file is null.");
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * 버튼 보이고 안보이고
     * @param flag 0 이면 확인/취소 버튼, 그 외에는 촬영 버튼을 보여줌
     */
    private void updateButtonVisibility(int flag) {
        // Flag 0 is the state after a capture. Any other value, and onCreate passes 1, is the
        // shooting state.
        if (flag == 0) {
            cameraButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Bitmap To byte Array
     * @param bitmap Bitmap
     * @return JPEG byte array
     */
    public byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses the bitmap in memory to JPEG at the highest quality setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * byte array to Bitmap
     * @param byteArray 이미지 byte array
     * @return Bitmap
     */
    public Bitmap byteArrayToBitmap(byte[] byteArray) {
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * Returns the largest power of two that still leaves both half-dimensions above the request.
     * For a 4000x3000 image and a 720x480 request the halves are 2000x1500. The sample size goes 1
     * → 2 (1500 > 480, 2000 > 720) → 4 (750 > 480, 1000 > 720). It stops there because 375 is not
     * above 480, so the result is 4 and the decoded size is 1000x750.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        int inSampleSize = 1;
        // An image already within the requested size in both directions keeps a sample size of 1.
        if (actualHeight > reqHeight || actualWidth > reqWidth) {
            int halfHeight = actualHeight / 2;
            int halfWidth = actualWidth / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                 inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 그려야할 타켓 사이즈의 ByteArray를 크기, 화면 비율에 맞도록 조정
     * @param byteArray 촬영한 카메라 부터 만들어진 jpg Byte Array
     * @return Bitmap
     */
    public Bitmap decodeSampledBitmap(byte[] byteArray) {
        // 스크린 사이즈로...
        PointF sizePointF = OrchestraUtil.getScreenSize(this);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels. The second
        // pass decodes with the sample size, taking the screen's x as the width and y as the
        // height.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        options.inSampleSize = calculateInSampleSize(options, (int) sizePointF.x, (int) sizePointF.y);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
    }

    /**
     * Rotation 값 인식
     * @param exifOrientation EXIF orientation 값
     * @return 회전 각도
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        // Every other code, including the mirrored ones, gives 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    /**
     * Registers a JPEG path in the external MediaStore image table and returns the new row's Uri,
     * or whatever insert returns when it fails.
     */
    public Uri getLocalImageUri(String folderPath, String fileName) {
        File dir = new File(folderPath);
        String filePath = dir.toString().toLowerCase();
        String dirName = dir.getName().toLowerCase();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, "Image");
        // The bucket id is the hashCode of the lower-cased folder path, so files in one folder
        // share a bucket.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, filePath.hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dirName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "capture imagefile");
        values.put(MediaStore.Images.ImageColumns.DATA, folderPath + File.separator + fileName);

        return this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            outputPath = bundle.getString(KEY_EXTRA_OUTPUT);
        }

        String packageName = getPackageName();
        Resources resources = getResources();

        // The layout and view ids are looked up by name at runtime. getIdentifier returns 0 for a
        // missing name, so these resources must exist in the app package under exactly these
        // names.
        setContentView(resources.getIdentifier("h_camera", "layout", packageName));

        mPreview = (HPreview) findViewById(resources.getIdentifier("preview", "id", packageName));
        cameraButton = (ImageButton) findViewById(resources.getIdentifier("imageButtonCamera", "id", packageName));

        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(className, "onClick: View=" + v);
                // without a camera there is nothing to shoot
                if (mPreview.mCamera == null) {
                    return;
                }
                // one capture at a time: a second tap before this one ends is ignored
                v.setEnabled(false);

                String focusMode = mPreview.mCamera.getParameters().getFocusMode();
                Log.d(className, "onClick: Carmera.focusMode=" + focusMode);
                // The picture is taken inside the autofocus callback whatever success is, so a
                // failed focus still shoots.
                mPreview.mCamera.autoFocus(new Camera.AutoFocusCallback() {
                            public void onAutoFocus(boolean success, Camera camera) {
                                Log.i(className, "onAutoFocus: success=" + success);
                                // The live rotation is copied here, so turning the device between
                                // this point and jpegCallback does not change the rotation
                                // applied.
                                orientationListener.commitRotation();
                                camera.takePicture(shutterCallback, null, jpegCallback);
                            }
                });
            }
        });

        okButton = (Button) findViewById(resources.getIdentifier("buttonOk", "id", packageName));
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                returnImageResult();
            }
        });

        cancelButton = (Button) findViewById(resources.getIdentifier("buttonCancel", "id", packageName));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }

        });

        // The listener is created here but starts receiving sensor events only when onResume
        // enables it.
        orientationListener = new OrientationListener(this);
        // The screen opens with only the shutter button visible.
        updateButtonVisibility(1);
    }

    public void onPause() {
        super.onPause();
        // The sensor is stopped while paused, and the last rotation keeps its value until events
        // resume.
        orientationListener.disable();
    }

    public void onResume() {
        super.onResume();
        orientationListener.enable();
    }

    /**
     * Rotates about the bitmap's center into a new bitmap with filtering on. A degree of 0 or a
     * null bitmap returns the input unchanged.
     */
    public Bitmap rotate(Bitmap target, int newDegree) {
        if (newDegree != 0) {
            if (target != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(newDegree, target.getWidth() / 2.0f, target.getHeight() / 2.0f);
                // An OutOfMemoryError from createBitmap is swallowed, and the unrotated input is
                // returned.
                try {
                    Bitmap newTarget = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(), matrix, true);
                    if (target != newTarget || !target.isRecycled()) {
                        target.recycle();
                        target = newTarget;
                    }
                } catch (OutOfMemoryError e) {
                }
            }
        }
        return target;
    }

    /**
     * Tracks device orientation in two steps. rotation follows every sensor reading, quantized to
     * a quarter turn, and lastRotation is a snapshot taken by commitRotation at the shutter press,
     * which jpegCallback reads.
     */
    private class OrientationListener extends OrientationEventListener {
        private int lastRotation;
        private int rotation;

        public OrientationListener(Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
        }

        /**
         * Maps degrees to the nearest quarter turn, with each boundary belonging to the lower
         * range. For example, 30 and 330 give 0, 100 gives 90, 200 gives 180 and 300 gives 270.
         */
        private int quantizeOrientation(int orientation) {
            if (orientation <= 315 && orientation > 45) {
                if (orientation > 45 && orientation <= 135) {
                    return 90;
                } else if (orientation > 135 && orientation <= 225) {
                    return 180;
                } else if (orientation > 225 && orientation <= 315) {
                    return 270;
                }
            } else {
                return 0;
            }

            throw new RuntimeException("normalize error.");
        }

        void commitRotation() {
            this.lastRotation = this.rotation;
        }

        int getLastRotation() {
            return this.lastRotation;
        }

        public void onOrientationChanged(int orientation) {
            // ORIENTATION_UNKNOWN is reported when the device lies flat. The previous rotation is
            // kept.
            if (orientation != ORIENTATION_UNKNOWN) {
                this.rotation = quantizeOrientation(orientation);
            }
        }

    }

}
