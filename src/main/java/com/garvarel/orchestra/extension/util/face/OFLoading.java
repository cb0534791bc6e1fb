/*
 * Shows and hides one full-screen, non-cancelable loading dialog that every instance shares
 * through static fields. The JSON showLoading reads flags with defaults and calls the
 * five-argument showLoading, which builds the dialog on the UI thread; a call made while a dialog
 * exists returns without change. Depending on the flags, the dialog's background is an asset
 * image, or the dialog is transparent over a captured bitmap of the screen laid onto the content
 * view, with an optional message and progress spinner. hideLoading dismisses the dialog, and the
 * overridden dismiss removes the overlay and recycles the bitmap before the next show.
 */
package com.garvarel.orchestra.extension.util.face;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.garvarel.orchestra.core.base.OrchestraConfigManager;
import com.garvarel.orchestra.core.base.OrchestraUtil;
import com.garvarel.orchestra.core.base.OrchestraViewManager;
import com.garvarel.orchestra.core.base.OrchestraViewManager.OnLayoutListener;
import com.garvarel.orchestra.core.extension.OrchestraXItem;
import com.garvarel.orchestra.extension.util.face.util.ResourceUtil;

import java.io.FileNotFoundException;

/**
 * <p/>
 * <pre>
 * 타입 명	: OFLoading
 * 설명		: 로딩 화면 표시/숨김
 * </pre>
 */
public class OFLoading extends OrchestraXItem {

	/**
	 * Static so that hideLoading on any instance closes a dialog another instance opened; non-null
	 * means one has been built, and that blocks building another.
	 */
	private static Dialog loadingDialog = null;
	/**
	 * Overlay showing the captured screen; it is added to the content view and removed by the
	 * dialog's dismiss.
	 */
	private static ImageView snapshotView = null;
	/**
	 * Captured bitmap; recycled and cleared on dismiss, and recycled before a new capture replaces
	 * it.
	 */
	private static Bitmap snapshot = null;


	/**
	 * Method getResId
	 *
	 * @param id id
	 * @return resource id
	 */
	private int getResId(String id) {
		// Returns -1 for a null or empty name without querying resources; otherwise looks up an
		// id-type resource by that name.
		return TextUtils.isEmpty(id) ? -1 : ResourceUtil.getResID(this.context, "id", id);
	}


	/**
	 * Method hideLoading
	 *
	 * @param json params
	 */
	public void hideLoading(JsonObject json) {
		// With no dialog this does nothing; clearing the reference afterwards lets the next
		// showLoading build a fresh dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		loadingDialog = null;
	}


	/**
	 * Posts all view work to the UI thread, so context must be an Activity; exceptions inside are
	 * printed, not rethrown.
	 */
	public void showLoading(final boolean image, final boolean indicator, final String text, final String textcolor, final boolean capture) {
		((Activity) this.context).runOnUiThread(new Runnable() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void run() {
				try {
					// Only one dialog at a time: if one exists the call returns and every
					// parameter is ignored.
					if (loadingDialog == null) {
						loadingDialog = new Dialog(context) {
							@Override
							public void dismiss() {
								// Capture cleanup lives in this override, so every path that
								// dismisses the dialog, hideLoading included, removes the overlay
								// and frees the bitmap; each step is guarded so one failure
								// doesn't skip the other.
								super.dismiss();

								try {
									if (snapshotView != null) {
										((ViewGroup) snapshotView.getParent()).removeView(snapshotView);
									}
								} catch (Exception e) {}

								try {
									if (snapshot != null) {
										snapshot.recycle();
									}
								} catch (Exception e) {}

								snapshot = null;
							}
						};
					} else {
						return;
					}

					String pkg = context.getPackageName();
					Resources res = context.getResources();

					int resLayout = res.getIdentifier("of_loading_contents", "layout", pkg);

					// Requesting no title has to come before setContentView, because Android
					// rejects window features once content is set.
					loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loadingDialog.setContentView(resLayout);
					loadingDialog.setCancelable(true);

					// Starts from the window's current attributes so that only width and height
					// change when they are applied at the end.
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.copyFrom(loadingDialog.getWindow().getAttributes());

					Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

					// Image mode uses the asset bg.png as the background and falls back to the
					// 'intro' drawable only when the asset is missing; other IO errors reach the
					// outer catch. Dimming behind the window is then turned off.
					if (image) {
						try {
							Drawable drawable = Drawable.createFromStream(context.getAssets().open("www/images/bg.png"), null);
							loadingDialog.getWindow().setBackgroundDrawable(drawable);
						} catch (FileNotFoundException e) {
							int resImage = context.getResources().getIdentifier("intro", "drawable", pkg);
							loadingDialog.getWindow().setBackgroundDrawableResource(resImage);
						}
						loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					} else {
						loadingDialog.getWindow().setBackgroundDrawable(null);

						// Capture mode draws the activity's content view into a bitmap and adds it
						// as an ImageView on top of that view, so the transparent dialog sits over
						// a still copy of the screen.
						if (capture && (context instanceof Activity)) {
							if (snapshot != null) {
								snapshot.recycle();
							}

							final View rootView = ((Activity) context).getWindow().findViewById(android.R.id.content);
							final OrchestraConfigManager config = OrchestraConfigManager.getInstance(context);
							final OrchestraViewManager view = OrchestraViewManager.getInstance(context);

							// With keyboard mode on, the keyboard is hidden first and the capture
							// is put off until the next layout pass, so the bitmap reflects the
							// layout after the keyboard closes.
							if (config.getKeyboardMode()) {
								InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

								android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

								try {
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
										cm.setPrimaryClip(cm.getPrimaryClip());
									} else {
										cm.setText(cm.getText());
									}
								} catch (Exception e) {}

								// 키보드가 내려간 뒤 레이아웃이 끝나면 화면을 캡처한다
								view.addOnLayoutListener(new OnLayoutListener() {
									@Override
									public void onLayout() {
										// The listener removes itself first, so the capture runs
										// once, on the first layout after registration.
										view.removeOnLayoutListener(this);

										try {
											// A further 500 ms passes before the capture; if
											// removing the dim flag fails, the overlay is taken
											// back out.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													try {
														snapshot = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
														Canvas bitmapCanvas = new Canvas(snapshot);
														// Clearing with TRANSPARENT in CLEAR mode wipes the
														// new bitmap before the view draws into it.
														bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
														rootView.draw(bitmapCanvas);
														snapshotView = new ImageView(context);
														snapshotView.setBackgroundDrawable(new BitmapDrawable(snapshot));

														((ViewGroup) rootView).addView(snapshotView);

														try {
															loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
														} catch (Exception e) {
															((ViewGroup) rootView).removeView(snapshotView);
														}
													} catch (Exception e) {}
												}
											}, 500);
										} catch (Exception e) {}
									}
								});
							} else {
								// Without keyboard mode the capture happens at once, before the
								// dialog is shown.
								snapshot = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
								Canvas bitmapCanvas = new Canvas(snapshot);
								bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
								rootView.draw(bitmapCanvas);

								snapshotView = new ImageView(context);
								snapshotView.setBackgroundDrawable(new BitmapDrawable(snapshot));

								((ViewGroup) rootView).addView(snapshotView);

								loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
							}
						}
					}

					// A null text leaves the message view as laid out; from the JSON entry text is
					// never null, so this branch always runs there, possibly with an empty string.
					if (text != null) {
						int resMessage = getResId("loading_progressbar_msg");
						TextView tvMessage = (TextView) loadingDialog.getWindow().findViewById(resMessage);
						tvMessage.setText(text);
						tvMessage.setVisibility(View.VISIBLE);

						if (textcolor != null) {
							tvMessage.setTextColor(OrchestraUtil.getCSSColor(textcolor));
						}
					}

					// The progress bar is looked up by id name; with the indicator off it is
					// removed from the layout rather than only hidden.
					int resProgress = getResId("loading_progressbar");
					ProgressBar pbLoading = (ProgressBar) loadingDialog.getWindow().findViewById(resProgress);

					if (indicator) {
						pbLoading.setVisibility(View.VISIBLE);

						int resId = res.getIdentifier("progress", "drawable", pkg);
						int resId2 = res.getIdentifier("progressm", "drawable", pkg);

						// The 'progress' drawable replaces the spinner only from Android M on;
						// older versions keep the layout's default.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							pbLoading.setIndeterminateDrawable(context.getResources().getDrawable(resId));
						}
					} else {
						pbLoading.setVisibility(View.GONE);
					}

					// Width and height come from the default display so that the dialog covers the
					// whole screen.
					params.width = d.getWidth();
					params.height = d.getHeight();

					loadingDialog.getWindow().setAttributes(params);
					// Set last, this overrides the earlier setCancelable(true), so Back does not
					// close the loading screen.
					loadingDialog.setCancelable(false);
					loadingDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Method showLoading
	 *
	 * @param json params
	 * @return true if success
	 */
	public boolean showLoading(JsonObject json) {
		// Missing keys default to false or to empty strings, never null, so textcolor always
		// reaches the colour parse whenever the message is set.
		boolean bShowIndicator = json.has("indicator") && json.get("indicator").getAsBoolean();
		boolean bShowImage = json.has("image") && json.get("image").getAsBoolean();
		String strMsg = json.has("text") ? json.get("text").getAsString() : "";
		String textcolor = json.has("textcolor") ? json.get("textcolor").getAsString() : "";
		boolean capture = json.has("capture") && json.get("capture").getAsBoolean();

		OrchestraConfigManager.getInstance(context);

		showLoading(bShowImage, bShowIndicator, strMsg, textcolor, capture);

		// Returns true as soon as the work is posted; whether the dialog actually appears is not
		// reported.
		return true;
	}



	/**
	 * Must be assigned before ShowOrientationTask or HideOrientationTask runs, because both call
	 * it directly.
	 */
	OFScreenOrientation screenOrientation = null;
}
