/*
 * Gets a picture for a script caller from the system camera, the in-app camera, the image picker
 * or the album, then turns the activity result into a Base64 JPEG or a file path. getPicture reads
 * the caller's options and calls one of the starters, which start an activity under a request
 * code. The host later passes that code back to getPictureC. Starters and handler share state
 * through fields (quality, destinationType, allowEdit, imageUri, justTakenPictureUri,
 * useTakenPictureUri), so a starter must run before its result is handled. When editing is on, a
 * first result starts a crop under code 3 or 5 and returns null, and the crop result yields the
 * answer; failures surface as exceptions thrown by failPicture.
 */
package com.garvarel.orchestra.extension.util.face;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.google.gson.JsonObject;
import com.garvarel.orchestra.core.base.OrchestraUtil;
import com.garvarel.orchestra.core.extension.OrchestraXInternal;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.extension.util.face.camer.HCameraActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;

public class OFCamera extends OrchestraXItem {

	/**
	 * Folder under the external storage root, passed to the in-app camera as its output location.
	 */
	public final static String TEMP_CAPTURE_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/Orchestra";
	protected final String logTag = OFCamera.class.getSimpleName();

	/**
	 * Set on each getPicture call. When true, the picker uses code 4 and camera results go through
	 * startCrop before an answer is produced.
	 */
	protected boolean allowEdit = false;

	/**
	 * 0 makes getPictureC return Base64 JPEG text and 1 a file path; any other value leads to a
	 * null return.
	 */
	protected int destinationType;
	/**
	 * JPEG quality used by every compress in this class; each starter stores the value it was
	 * given.
	 */
	protected int quality;

	/**
	 * Source image of the current flow: startCrop reads it, and after a code-3 crop its file and
	 * MediaStore row are deleted.
	 */
	protected Uri imageUri;

	/**
	 * Target the system camera or a crop writes into; set by takePictureDefaultCamera and
	 * createCropOutputUri, and read back when their results arrive.
	 */
	protected Uri justTakenPictureUri;
	/**
	 * When true, results are not inserted into MediaStore and are written straight back to their
	 * file URI.
	 */
	protected boolean skipMediaStore;
	/**
	 * When true, a code-1 result is read from justTakenPictureUri; when false, the file name comes
	 * from the result intent's extra.
	 */
	protected boolean useTakenPictureUri = true;

	/**
	 * Compared with "takePicture" in the code 0/2 branch to decide whether the returned image is
	 * taken as the original.
	 */
	protected String cameraAction;

	/**
	 * Finds the MediaStore row whose DATA column equals the URI's path and returns its _ID, or 0
	 * when no row matches.
	 */
	private long getMediaIdFromUri(Uri uri) {

		String path = uri.getPath();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
				MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		long imageId = 0;
		if (cursor.moveToFirst()) {
			imageId = cursor.getLong(0);
		}
		cursor.close();
		Log.i(logTag, uri.toString() + ", path:" + path + ", id:" + imageId);
		return imageId;
	}

	/**
	 * Returns null when external storage is not mounted. A failed createNewFile is only logged,
	 * and the File is still returned.
	 */
	private File createCropFile() {

		File file = null;

		if (isExternalStorageMounted()) {
			file = createPictureFile("crop");

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return file;
	}

	/**
	 * Rotates about the centre. On success the input is recycled and only the returned bitmap may
	 * be used; on OutOfMemoryError the input comes back unchanged.
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int degree) {
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.setRotate(degree, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
		try {
			Bitmap rotatedImage = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotateMatrix, true);
			// createBitmap can hand back the same instance, so the input is recycled only when a
			// new bitmap was made.
			if (bmp != rotatedImage) {
				bmp.recycle();
				bmp = rotatedImage;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Storing the URI lets the code 3/5 handler read the cropped image back from
	 * justTakenPictureUri.
	 */
	protected Uri createCropOutputUri() {
		justTakenPictureUri = Uri.fromFile(createCropFile());
		return justTakenPictureUri;
	}

	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 200x200, writing to a new crop file.
	 * Its result arrives under actionCode: 3 after a camera shot, 5 after a pick.
	 */
	protected boolean startCrop(int quality, int actionCode) {

		final Uri inUri;
		if (imageUri.getPath().indexOf("file:") > 0) {
			inUri = imageUri;
		} else if (imageUri.toString().contains("content://")) {
			inUri = Uri.parse("file://" + getRealImagePathFromURI(imageUri));
		} else {
			inUri = Uri.parse("file://" + imageUri.getPath());
		}

		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(inUri, "image/*");

		cropIntent.putExtra("scale", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 200);
		cropIntent.putExtra("outputY", 200);

		// This replaces justTakenPictureUri with the crop target, while imageUri still names the
		// original for the code-3 deletion.
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri());

		startActivity2(cropIntent, actionCode);
		return true;
	}

	/**
	 * Only the directory is created here. The file name is the prefix, then the current
	 * milliseconds, then ".jpg", so an empty prefix yields just the timestamp.
	 */
	protected File createPictureFile(String path) {

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, path + System.currentTimeMillis() + ".jpg");
		return file;
	}

	protected boolean isExternalStorageMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * The name depends only on the segment, so the same item always maps to the same file, and the
	 * caller skips writing when it exists.
	 */
	protected File createPicasaFile(String path) {

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, "picasa_" + path + ".jpg");
		return file;
	}

	/**
	 * Picks a power of two for decoding. Example: a 4000x3000 image with 1080x1920 requested. The
	 * halves are 2000 and 1500, and 1500 is not above 1920, so the first loop stops at 1. Pixels
	 * 12,000,000 against a cap of 1080*1920*2 = 4,147,200 then halve twice, giving 4.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Doubles only while both halved sides stay above the requested sides.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

			long totalPixels = width * height / inSampleSize;
			final long totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Second bound: keeps doubling until the rough pixel count is at most twice the
			// requested area.
			while (totalPixels > totalReqPixelsCap) {
				totalPixels /= 2;
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Hook for destinationType 1 results; it returns the path unchanged, and a subclass can
	 * override it to change what the caller receives.
	 */
	protected String onPictureFileReady(final String filePath) {

		return filePath;

	}

	/**
	 * Two passes: the first decodes only bounds to get outWidth and outHeight, the second decodes
	 * with the computed inSampleSize. Returns null when BitmapFactory cannot decode the file.
	 */
	public Bitmap decodeSampledBitmapFromFile(String pathname, int reqWidth, int reqHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		BitmapFactory.decodeFile(pathname, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		options.inPurgeable = false;

		return BitmapFactory.decodeFile(pathname, options);
	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees. Normal, flipped or missing
	 * orientations, and any exception while reading, give 0.
	 */
	protected int getExifRotation(String imgPath) {

		try {
			if (imgPath.startsWith("file://")) {
				imgPath = imgPath.substring("file://".length());
			}

			ExifInterface exif = new ExifInterface(imgPath);
			if (exif != null) {
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Always throws, so a statement after a failPicture call in the same block is never reached.
	 */
	public void failPicture(String err) throws Exception {
		throw new Exception(err);
	}

	/**
	 * Picasa item URIs are decoded from a stream at full size with no rotation. Other URIs are
	 * resolved to a file path, decoded sampled down to the screen size, then rotated by their EXIF
	 * degree.
	 */
	public Bitmap getBitmapOfImageUri(Uri uri) {

		Bitmap bitmap = null;

		if (uri.getPath().contains("picasa/item")) {
			try {
				InputStream input = context.getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(input);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			String imgPath = getRealImagePathFromURI(uri);
			int degree = getExifRotation(imgPath);
			Log.i(logTag, "image degree : " + degree);

			// The screen size is the decode target, so large photos come back near display
			// resolution.
			PointF screenSize = OrchestraUtil.getScreenSize(context);
			bitmap = decodeSampledBitmapFromFile(imgPath, (int) screenSize.x, (int) screenSize.y);
			if (degree != 0) {
				Bitmap rotated = rotateBitmap(bitmap, degree);
				// out of memory, rotateBitmap hands back the same bitmap, which is still needed
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
				Log.d(logTag, "rotate success!!");
			}
		}

		return bitmap;
	}

	/**
	 * The result arrives under code 4 when editing, so it goes on to a crop, or under code 2
	 * otherwise.
	 */
	public boolean getImage(int quality) {
		this.quality = quality;
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("vnd.android.cursor.dir/image");

		startActivity2(photoPickerIntent, (allowEdit ? 4 : 2));

		return true;
	}

	public Uri getJustTakenPictureUri() {
		return justTakenPictureUri;
	}

	/**
	 * Default quality is 50. destinationType is read with no presence check.
	 */
	public void getPicture(JsonObject params) {

		int quality = 50;
		if (params.has("quality")) {

			quality = params.get("quality").getAsInt();
		}

		this.destinationType = params.get("destinationType").getAsInt();

		// Reset on every call, so a missing "allowEdit" means false.
		this.allowEdit = params.has("allowEdit") && params.get("allowEdit").getAsBoolean();

		// No sourceType opens the default camera. 0 opens the picker, 1 the in-app camera, 2 the
		// album, and any other value does nothing.
		if (params.has("sourceType") == false) {
			takePictureDefaultCamera(quality);
		} else {
			int srcType = params.get("sourceType").getAsInt();
			switch (srcType) {
			case 0:
				getImage(quality);
				break;
			case 1:
				takePicture(quality, destinationType);
				break;
			default:
				break;
			case 2:
				photoAlbum(quality, 2, -999);
				break;
			}
		}
	}

	/**
	 * Returns the picture as base64 (destinationType 0) or its path (1). Null while a crop it
	 * started is still to answer; errors throw via failPicture.
	 */
	@SuppressWarnings("deprecation")
	@OrchestraXInternal
	public String getPictureC(int requestCode, int resultCode, Intent intent) throws Exception {

		// Dispatches on request code: 4 is pick-then-crop, 1 a camera shot, 3 or 5 a finished
		// crop, and 0 or 2 a pick or album choice.
		Log.i(logTag, "onActivityResult: requestCode=" + requestCode + "\nresultCode=" + resultCode + "\nIntent=" + intent);

		Log.i(logTag, "model : " + android.os.Build.MODEL);

		// The picked URI becomes imageUri and a crop starts under code 5; this call returns null
		// and the answer comes with that crop's result.
		if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				imageUri = intent.getData();
				startCrop(quality, 5);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				failPicture("Selection cancelled.");
			} else {
				failPicture("Selection did not complete!");
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// With editing on, the shot is cropped under code 3 and the final answer
					// arrives with that result.
					if (allowEdit) {

						if (useTakenPictureUri) {
							imageUri = this.getJustTakenPictureUri();
						} else {
							String outputPath = intent.getStringExtra(HCameraActivity.KEY_CROP_IMAGE_FILENAME);
							imageUri = Uri.parse(outputPath);
						}

						Log.i(logTag, "just taken imageUri:" + imageUri.toString());
						startCrop(quality, 3);
					} else {
						Bitmap bitmap;
						// System-camera shot: decode it sampled and rotated, optionally register
						// it in MediaStore, then write the bitmap back as JPEG.
						if (useTakenPictureUri) {
							imageUri = this.getJustTakenPictureUri();
							bitmap = getBitmapOfImageUri(imageUri);
							Log.i(logTag, "imageUri:" + imageUri.toString());
							Log.i(logTag, "bitmap width : " + bitmap.getWidth() + ", height : " + bitmap.getHeight());

							Uri mediaUri = null;
							// The row's DATA points at the captured file. Inserting into external
							// media is tried first, then internal when it is unsupported.
							if (!skipMediaStore) {
								ContentValues values = new ContentValues();
								values.put(Media.MIME_TYPE, "image/jpeg");
								values.put(Media.DATE_TAKEN, System.currentTimeMillis());
								values.put(Media.DATA, imageUri.getPath());
								try {
									mediaUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
								} catch (UnsupportedOperationException e) {
									try {
										mediaUri = context.getContentResolver().insert(Media.INTERNAL_CONTENT_URI, values);
									} catch (UnsupportedOperationException ex) {
										failPicture("Error capturing image - no media storage found.");
										return null;
									}
								}
								if (mediaUri != null) {
									Log.i(logTag, "new inserted uri:" + mediaUri.toString());
								}
							}

							Uri outputUri = null;
							// Write through the new media row when one exists, otherwise straight
							// to the file URI.
							if (skipMediaStore == true || mediaUri == null) {
								outputUri = imageUri;
							} else {
								outputUri = mediaUri;
							}

							// Recompresses the decoded bitmap at the requested quality, so the
							// stored image takes the sampled size and applied rotation.
							OutputStream rawOutputStream = context.getContentResolver().openOutputStream(outputUri);
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality, rawOutputStream);
							rawOutputStream.close();

							// The row was inserted before the write, so its SIZE is set afterwards
							// from the file's real length.
							if (mediaUri != null) {
								// update file size
								File srcFile = new File(getRealImagePathFromURI(outputUri));
								ContentValues updateValues = new ContentValues();
								updateValues.put(MediaColumns.SIZE, srcFile.length());

								int updatedNum = context.getContentResolver().update(mediaUri, updateValues, null, null);
								if (updatedNum == 1) {
									Log.i(logTag, mediaUri.toString() + " is now updated!! - size:" + srcFile.length());
								}
							}

							// Any other destinationType falls through to recycle and a null
							// return.
							if (this.destinationType == 0) {
								return processPicture(bitmap);
							} else if (this.destinationType == 1) {
								String filePath = getRealImagePathFromURI(outputUri);
								Log.i(logTag, "filePath : " + filePath);
								return onPictureFileReady(filePath);
							}
						} else {
							// In-app camera shot: the file name comes from the result extra and is
							// decoded as a plain path, with no sampling or rotation.
							String outputPath = intent.getStringExtra(HCameraActivity.KEY_CROP_IMAGE_FILENAME);
							Log.i(logTag, "outputPath=" + outputPath);
							imageUri = Uri.parse(outputPath);

							bitmap = BitmapFactory.decodeFile(imageUri.toString());

							if (this.destinationType == 0) {
								return processPicture(bitmap);
							} else if (this.destinationType == 1) {
								// For a path result, a new media row holding only the MIME type is
								// created and the bitmap written into it. The row's DATA path is
								// returned, or the content URI string if that lookup fails or
								// throws.
								Uri uri = null;
								ContentValues values = new ContentValues();
								values.put(Media.MIME_TYPE, "image/jpeg");
								try {
									uri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
								} catch (UnsupportedOperationException e) {
									try {
										uri = context.getContentResolver().insert(Media.INTERNAL_CONTENT_URI, values);
									} catch (UnsupportedOperationException ex) {
										failPicture("Error capturing image - no media storage found.");
										return null;
									}
								}

								OutputStream rawOutputStream = context.getContentResolver().openOutputStream(uri);
								bitmap.compress(Bitmap.CompressFormat.JPEG, quality, rawOutputStream);
								rawOutputStream.close();

								String realPath = uri.toString();
								try {
									if (uri.getScheme().equals("content")) {
										String[] proj = { Media.DATA };
										Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
										int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
										if (cursor.moveToFirst()) {
											realPath = cursor.getString(column_index);
										}
										cursor.close();
									}
								} catch (Exception e) {

								}
								return onPictureFileReady(realPath);
							}
						}

						if (bitmap != null) {
							bitmap.recycle();
						}
					}

					// Hint to reclaim the large bitmaps just released.
					System.gc();
				} catch (IOException e) {
					e.printStackTrace();
					failPicture("Error capturing image.");
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				failPicture("Camera cancelled.");
			} else {
				failPicture("Did not complete!");
			}
		} else if (requestCode == 3 || requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// the crop output was written to justTakenPictureUri.
					Bitmap cropImage = getBitmapOfImageUri(justTakenPictureUri);
					Log.i(logTag, "cropped bitmap width: " + cropImage.getWidth() + ", height:" + cropImage.getHeight());

					if (requestCode == 3) {
						if (imageUri != null) {
							// delete original taken image.
							File file = new File(getRealImagePathFromURI(imageUri));
							if (file.exists()) {

								if (file.delete()) {
									Log.i(logTag, "origin image file " + file.getAbsolutePath() + " is deleted");
								}
								// The lookup matches on the path string, so it still works after
								// the file itself is deleted.
								long imageId = getMediaIdFromUri(imageUri);

								int delCount = context.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, Media._ID + "=" + imageId,
										null);
								if (delCount == 1) {
									Log.i(logTag, "origin image db is deleted");
								}
							}
						}
					}

					// Same register, rewrite and size-update steps as the camera path, applied to
					// the cropped file.
					Uri mediaUri = null;
					if (!skipMediaStore) {
						ContentValues values = new ContentValues();
						values.put(Media.MIME_TYPE, "image/jpeg");
						values.put(Media.DATE_TAKEN, System.currentTimeMillis());
						values.put(Media.DATA, justTakenPictureUri.getPath());
						try {
							mediaUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
						} catch (UnsupportedOperationException e) {
							try {
								mediaUri = context.getContentResolver().insert(Media.INTERNAL_CONTENT_URI, values);
							} catch (UnsupportedOperationException ex) {
								failPicture("Error capturing image - no media storage found.");
								return null;
							}
						}
						if (mediaUri != null) {
							Log.i(logTag, "new inserted uri:" + mediaUri.toString());
						}
					}

					Uri outputUri = null;
					if (skipMediaStore == true || mediaUri == null) {
						outputUri = justTakenPictureUri;
					} else {
						outputUri = mediaUri;
					}
					OutputStream rawOutputStream = context.getContentResolver().openOutputStream(outputUri);
					cropImage.compress(Bitmap.CompressFormat.JPEG, quality, rawOutputStream);
					rawOutputStream.close();

					if (mediaUri != null) {
						// update file size
						File srcFile = new File(getRealImagePathFromURI(outputUri));
						ContentValues updateValues = new ContentValues();
						updateValues.put(MediaColumns.SIZE, srcFile.length());

						int updatedNum = context.getContentResolver().update(mediaUri, updateValues, null, null);
						if (updatedNum == 1) {
							Log.i(logTag, mediaUri.toString() + " is now updated!! - size:" + srcFile.length());
						}
					}

					// Any other destinationType recycles the crop and returns null.
					if (destinationType == 0) {
						try {
							return processPicture(cropImage);
						} catch (Exception e) {
							Log.e(logTag, Log.getStackTraceString(e));
							failPicture("Error retrieving image.");
						}
					} else if (destinationType == 1) {
						return onPictureFileReady(getRealImagePathFromURI(outputUri));
					}

					if (cropImage != null) {
						cropImage.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
					failPicture("Error crop image");
				}
				System.gc();
			} else {
				failPicture("Crop cancelled.");
			}
		} else if (requestCode == 0 || requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				Bitmap bitmap = null;
				Uri uri = null;
				try {

					boolean useOriginal = true;
					// The result is taken as the original unless editing is on and cameraAction is
					// "takePicture".
					if (allowEdit && "takePicture".equals(cameraAction)) {
						useOriginal = false;
					}
					// Before API 15 the image is sought in three places in turn: the "data" bitmap
					// extra, the action string when it looks like a file or content URI, then the
					// intent data.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && useOriginal) {
						Bundle extras = intent.getExtras();
						if (extras != null) {
							bitmap = (Bitmap) extras.getParcelable("data");
						}

						if (bitmap == null) {
							String uriString = intent.getAction();
							if (uriString != null && (uriString.startsWith("file") || uriString.startsWith("content"))) {
								uri = Uri.parse(uriString);
								bitmap = getBitmapOfImageUri(uri);
							}
						}

						if (bitmap == null) {
							uri = intent.getData();
							if (uri != null) {
								bitmap = getBitmapOfImageUri(uri);
							}
						}
					} else {
						// From API 15 on, editing reads the crop output that photoAlbum pointed at
						// justTakenPictureUri; otherwise the intent's data URI is used.
						if (allowEdit) {
							uri = justTakenPictureUri;
						} else {
							uri = intent.getData();
						}

						if (uri == null) {
							failPicture("Error selecting image.");
							System.gc();
							return null;
						}

						bitmap = getBitmapOfImageUri(uri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (bitmap == null) {
					failPicture("Error selecting image.");
					System.gc();
					return null;
				}

				// Picasa items have no local file, so a JPEG copy is written into Pictures. That
				// copy gives a path result and can be registered in MediaStore.
				boolean isPicasa = false;
				if (uri.getPath().contains("picasa/item")) {
					isPicasa = true;
				}

				File picasaFile = null;
				if (isPicasa) {
					picasaFile = createPicasaFile(uri.getLastPathSegment());

					// An existing copy is reused as is and not rewritten.
					if (!picasaFile.exists()) {

						Uri picasaUri = Uri.fromFile(picasaFile);
						Log.d(logTag, "picasaFile:" + picasaFile.getAbsolutePath() + ", Uri=" + picasaUri);
						try {
							OutputStream rawOutputStream = context.getContentResolver().openOutputStream(picasaUri);
							bitmap.compress(Bitmap.CompressFormat.JPEG, quality, rawOutputStream);
							rawOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
							failPicture("Error compress image.");
						}

						if (!skipMediaStore) {
							String filePath = getRealImagePathFromURI(picasaUri);
							File srcFile = new File(filePath);
							ContentValues values = new ContentValues();
							values.put(Media.MIME_TYPE, "image/jpeg");
							values.put(Media.DATE_TAKEN, System.currentTimeMillis());
							values.put(Media.DATA, filePath);
							values.put(MediaColumns.SIZE, srcFile.length());

							Uri mediaUri = null;
							try {
								mediaUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
							} catch (UnsupportedOperationException e) {
								try {
									mediaUri = context.getContentResolver().insert(Media.INTERNAL_CONTENT_URI, values);
								} catch (UnsupportedOperationException ex) {
									failPicture("Error capturing image - no media storage found.");
									return null;
								}
							}

							Log.i(logTag, "new inserted uri:" + mediaUri.toString());
						}
					}
				}

				if (this.destinationType == 0) {
					try {
						return processPicture(bitmap);
					} catch (Exception e) {
						Log.e(logTag, Log.getStackTraceString(e));
						failPicture("Error retrieving image.");
					}
				} else if (this.destinationType == 1) {
					try {
						// Picasa results return the local copy's path, because resolving their URI
						// yields authority plus path rather than a file.
						return onPictureFileReady(isPicasa ? picasaFile.getAbsolutePath() : getRealImagePathFromURI(uri));
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(logTag, Log.getStackTraceString(e));
						failPicture("Error retrieving image.");
					}
				}

				if (bitmap != null) {
					bitmap.recycle();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				failPicture("Selection cancelled.");
			} else {
				failPicture("Selection did not complete!");
			}

			System.gc();
		}

		return null;
	}

	/**
	 * file URIs give their path. Picasa content URIs give authority plus path. Other content URIs
	 * give the MediaStore DATA column, or null with no row. A scheme-less URI gives its whole
	 * string, and any other scheme gives null.
	 */
	public String getRealImagePathFromURI(Uri contentUri) {
		String result = null;
		String scheme = contentUri.getScheme();
		if (scheme != null) {
			if (scheme.startsWith("file")) {
				result = contentUri.getPath();
			} else if (contentUri.getScheme().startsWith("content")) {
				if (contentUri.getPath().contains("picasa/item")) {
					result = contentUri.getAuthority() + contentUri.getPath();
				} else {
					String[] proj = { Media.DATA };
					Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
					if (cursor.moveToFirst()) {
						result = cursor.getString(0);
					}
					cursor.close();
				}
			}
		} else {
			result = contentUri.toString();
		}
		Log.i(logTag, contentUri.toString() + " - getRealImagePathFromURI:" + result);
		return result;
	}

	/**
	 * Micro-kind MediaStore thumbnail for the given image id, decoded as RGB_565.
	 */
	public Bitmap getThumbnail(long imageId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND,
				options);
	}

	/**
	 * Opens a content chooser that crops and writes to a new crop file. Its URI is also held in
	 * justTakenPictureUri, which the code-2 handler reads when editing.
	 */
	public boolean photoAlbum(int quality, int destinationType, int sourceType) {
		this.quality = quality;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", "true");
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createCropOutputUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		startActivity2(intent, 2);

		return true;
	}

	/**
	 * Compresses at the current quality and Base64-encodes the JPEG bytes. Returns null when
	 * compress reports failure; an exception becomes a failPicture throw.
	 */
	public String processPicture(Bitmap bitmap) throws Exception {
		ByteArrayOutputStream jpeg_data = new ByteArrayOutputStream();
		try {
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg_data)) {
				byte[] code = jpeg_data.toByteArray();
				byte[] output = Base64.encodeBase64(code);
				return new String(output);
			}
		} catch (Exception e) {
			failPicture("Error compressing image.");
		} finally {
			try {
				jpeg_data.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Opens the in-app camera under code 1. Its result can carry the output file name in
	 * "com.garvarel.orchestra.key_crop_image_filename".
	 */
	public boolean takePicture(int quality, int destinationType) {
		this.quality = quality;

		Intent intent = new Intent(context, HCameraActivity.class);
		intent.putExtra(HCameraActivity.KEY_EXTRA_OUTPUT, TEMP_CAPTURE_IMAGE_PATH);
		// Makes the code-1 handler take the file name from the result extra instead of
		// justTakenPictureUri.
		useTakenPictureUri = false;
		startActivity2(intent, 1);

		return true;
	}

	/**
	 * The system camera writes to a new timestamp-named file whose URI is stored first, so the
	 * code-1 handler can read it when useTakenPictureUri is true.
	 */
	public boolean takePictureDefaultCamera(int quality) {
		this.quality = quality;

		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		justTakenPictureUri = Uri.fromFile(createPictureFile(""));
		Log.d(logTag, "tempImageUri:" + justTakenPictureUri.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, justTakenPictureUri);
		startActivity2(intent, 1);

		return true;
	}
}
