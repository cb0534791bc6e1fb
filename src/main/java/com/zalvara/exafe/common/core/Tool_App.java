/*
 * Static UI helpers for the host application: conversion between pixels and dp, screen size and
 * orientation queries, and builders for rounded StateListDrawable backgrounds. Every helper reads
 * resources through getAppContext, so the host must have registered its IJHProject_AndroidApp
 * through JHProject.setInstance before any call. The themed button getters pick colours from
 * Manager_Pref.keypadUiPref and pass them to createTwoToneDrawable, createPressableDrawable or
 * createBorderedDrawable, which size their GradientDrawables with dpToPx. Colour strings go
 * through Color.parseColor, so each must be in a format it accepts; only border colours may be
 * empty.
 */
package com.zalvara.exafe.common.core;

import static android.content.Context.WINDOW_SERVICE;
import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.JELLY_BEAN;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalvara.exafe.common.manager.Manager_Pref;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("deprecation")
public class Tool_App extends JHProject_AndroidApp {

	private static final AtomicInteger	idSequence		= new AtomicInteger(1);

	/**
	 * Divides by the corrected screen density and rounds half up, so the float result is a whole
	 * number; for example 45 px at density 1.5 gives (int)(30 + 0.5) = 30.
	 */
	public static float pxToDp(final int pixelValue) {

		Resources resources = getAppContext().getResources();

		DisplayMetrics metrics = resources.getDisplayMetrics();

		float density = metrics.density;

		// Tablet correction: a screen 1024 px or taller at medium density or lower is treated as
		// 1.5 times denser, so a density of 1.0 becomes 1.5.
		if (Tool_App.getScreenHeight() >= 1024 && metrics.densityDpi <= DisplayMetrics.DENSITY_DEFAULT) { // 태블릿 보정
			density = density * 1.5f;
		}

		return (int) (pixelValue / density + 0.5);

	}

	/**
	 * Multiplies by the same corrected density and rounds half up: 20 dp at density 2.0 gives
	 * (int)(40.5) = 40, and on a corrected tablet with density 1.0 it gives (int)(30.5) = 30. Each
	 * call also queries the window manager for the screen height.
	 */
	public static int dpToPx(final float dpValue) {

		DisplayMetrics metrics = getAppContext().getResources().getDisplayMetrics();

		float density = metrics.density;

		if (Tool_App.getScreenHeight() >= 1024 && metrics.densityDpi <= DisplayMetrics.DENSITY_DEFAULT) { // 태블릿 보정
			density = density * 1.5f;
		}

		return (int) (dpValue * density + 0.5);

	}

	/**
	 * Uses the top edge of the decor view's visible display frame as the height, in pixels.
	 */
	public static int getStatusBarHeight(Activity activity) {

		Rect rectgle = new Rect();

		Window window = activity.getWindow();

		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

		return rectgle.top;

	}

	/**
	 * Builds a single-state background: the empty state set matches every view state, so the shape
	 * looks the same when pressed. Width and radius are in dp and go through dpToPx; an empty
	 * borderColor leaves the shape without a stroke, while an empty fillColor makes
	 * Color.parseColor throw.
	 */
	public static StateListDrawable createBorderedDrawable(float cornerRadius, float borderWidth, String fillColor, String borderColor) {

		StateListDrawable stateListDrawable = new StateListDrawable();

		int[] NORMAL = new int[]{};

		GradientDrawable normalState = new GradientDrawable();

		normalState.setColor(Color.parseColor(fillColor));

		if (borderColor.length() != 0) {
			normalState.setStroke(Tool_App.dpToPx(borderWidth), Color.parseColor(borderColor));
		}

		normalState.setCornerRadius(Tool_App.dpToPx(cornerRadius));

		stateListDrawable.addState(NORMAL, normalState);

		return stateListDrawable;

	}

	/**
	 * Borderless variant; the 1 dp width passed on has no effect because the border colour is
	 * empty.
	 */
	public static StateListDrawable createRoundedDrawable(float cornerRadius, String fillColor) {

		return createRoundedDrawableWithBorder(cornerRadius, fillColor, "");

	}

	/**
	 * Fixes the border width at 1 dp.
	 */
	public static StateListDrawable createRoundedDrawableWithBorder(float cornerRadius, String fillColor, String borderColor) {

		return createBorderedDrawable(cornerRadius, 1, fillColor, borderColor);

	}

	/**
	 * Builds two GradientDrawables with the same corner radius and 1 dp borders, one for the
	 * pressed state and one for all other states; each border is skipped when its colour string is
	 * empty.
	 */
	public static StateListDrawable createPressableDrawable(float cornerRadius, String fillColor, String borderColor, String pressedFillColor, String pressedBorderColor) {

		StateListDrawable stateListDrawable = new StateListDrawable();

		// Normal state

		int[] NORMAL = new int[]{};

		GradientDrawable normalState = new GradientDrawable();

		normalState.setColor(Color.parseColor(fillColor));

		if (borderColor.length() != 0) {
			normalState.setStroke(dpToPx(1), Color.parseColor(borderColor));
		}

		normalState.setCornerRadius(dpToPx(cornerRadius));

		// Pressed state

		int[] PRESSED = new int[]{android.R.attr.state_pressed};

		GradientDrawable pressedState = new GradientDrawable();

		pressedState.setColor(Color.parseColor(pressedFillColor));

		if (pressedBorderColor.length() != 0) {
			pressedState.setStroke(dpToPx(1), Color.parseColor(pressedBorderColor));
		}

		pressedState.setCornerRadius(dpToPx(cornerRadius));

		// Order matters: StateListDrawable uses the first entry whose state set matches, and the
		// empty NORMAL set matches everything, so adding it first would hide the pressed shape.
		stateListDrawable.addState(PRESSED, pressedState);

		stateListDrawable.addState(NORMAL, normalState);

		return stateListDrawable;

	}

	/**
	 * Resolves the resource through loadDrawable, then applies it the same way as
	 * setViewBackground.
	 */
	public static void setViewBackgroundRes(View v, int resourceId) {

		Drawable background = loadDrawable(resourceId);

		// View.setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (SDK_INT < JELLY_BEAN) {
			v.setBackgroundDrawable(background);
		} else {
			v.setBackground(background);
		}

	}

	public static void setViewBackground(View v, Drawable background) {

		if (SDK_INT < JELLY_BEAN) {
			v.setBackgroundDrawable(background);
		} else {
			v.setBackground(background);
		}
	}

	public static Drawable loadDrawable(int resId) {

		// The getDrawable overload that takes a theme exists from API 21; earlier versions use the
		// one without a theme.
		if (SDK_INT >= LOLLIPOP) {
			return getAppContext().getResources().getDrawable(resId, getAppContext().getTheme());
		} else {
			return getAppContext().getResources().getDrawable(resId);
		}

	}

	/**
	 * Pressable shape with no borders, since both border colours are passed as empty strings.
	 */
	public static StateListDrawable createTwoToneDrawable(float cornerRadius, String normalFillColor, String pressedFillColor) {

		return createPressableDrawable(cornerRadius, normalFillColor, "", pressedFillColor, "");

	}

	public static boolean isLandscape() {

		// Any orientation other than portrait, including undefined or square, counts as landscape.
		return getAppContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;

	}

	/**
	 * Size of the default display in pixels, read through the Display getters that the class-wide
	 * deprecation suppression covers.
	 */
	public static int getScreenWidth() {

		return ((WindowManager) getAppContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();

	}

	public static int getScreenHeight() {

		return ((WindowManager) getAppContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();

	}

	/**
	 * Each themed getter switches on the keypad UI preference, and its default branch repeats the
	 * YELLOW colours, so any other value gets that palette. Normal and dark buttons are borderless
	 * two-tone shapes with a 20 dp radius.
	 */
	public static Drawable getNormalButtonDrawable() {

		StateListDrawable result = null;

		switch (Manager_Pref.keypadUiPref.getValue()) {

		case YELLOW:
			result = createTwoToneDrawable(20, "#9d9792", "#8d8883");
			break;
		case BLUE:
			result = createTwoToneDrawable(20, "#84898F", "#767B80");
			break;
		case GREEN:
			result = createTwoToneDrawable(20, "#878F82", "#798076");
			break;
		case RED:
			result = createTwoToneDrawable(20, "#9E9693", "#8A8580");
			break;
		case GREY:
			result = createTwoToneDrawable(20, "#9E9E9E", "#909090");
			break;

		default:
			result = createTwoToneDrawable(20, "#9d9792", "#8d8883");
			break;

		}

		return result;
	}

	public static Drawable getDarkButtonDrawable() {

		StateListDrawable result = null;

		switch (Manager_Pref.keypadUiPref.getValue()) {

		case YELLOW:
			result = createTwoToneDrawable(20, "#7f6e5f", "#726355");
			break;
		case BLUE:
			result = createTwoToneDrawable(20, "#455054", "#3E4B4B");
			break;
		case GREEN:
			result = createTwoToneDrawable(20, "#515547", "#494C40");
			break;
		case RED:
			result = createTwoToneDrawable(20, "#7F6D5F", "#6B5D50");
			break;
		case GREY:
			result = createTwoToneDrawable(20, "#666666", "#575757");
			break;

		default:
			result = createTwoToneDrawable(20, "#7f6e5f", "#726355");
			break;

		}

		return result;
	}

	/**
	 * Secondary and accent buttons use a 15 dp radius and 1 dp borders whose colour changes along
	 * with the fill when pressed.
	 */
	public static Drawable getSecondaryButtonDrawable() {

		StateListDrawable result = null;

		switch (Manager_Pref.keypadUiPref.getValue()) {

		case YELLOW:
			result = createPressableDrawable(15, "#c9c6bf", "#8c8679", "#b5b2ac", "#72786d");
			break;
		case BLUE:
			result = createPressableDrawable(15, "#ADB5B8", "#B5B5B5", "#9BA3A5", "#909090");
			break;
		case GREEN:
			result = createPressableDrawable(15, "#B4B7AC", "#AEAEAE", "#A1A59B", "#909090");
			break;
		case RED:
			result = createPressableDrawable(15, "#B8AAAA", "#B5B5B5", "#A49999", "#909090");
			break;
		case GREY:
			result = createPressableDrawable(15, "#888888", "#B5B5B5", "#7A7A7A", "#909090");
			break;

		default:
			result = createPressableDrawable(15, "#c9c6bf", "#8c8679", "#b5b2ac", "#72786d");
			break;

		}

		return result;

	}

	public static Drawable getAccentButtonDrawable() {

		StateListDrawable result = null;

		switch (Manager_Pref.keypadUiPref.getValue()) {

		case YELLOW:
			result = createPressableDrawable(15, "#FFD931", "#E3BE18", "#E5C32C", "#CCAB16");
			break;
		case BLUE:
			result = createPressableDrawable(15, "#01A7E5", "#307FE8", "#0106CD", "#2765B9");
			break;
		case GREEN:
			result = createPressableDrawable(15, "#8ACC24", "#63A102", "#7CB61F", "#4D7F00");
			break;
		case RED:
			result = createPressableDrawable(15, "#FF7575", "#EF5555", "#E56969", "#BD4343");
			break;
		case GREY:
			result = createPressableDrawable(15, "#444444", "#383838", "#3D3D3D", "#2C2C2C");
			break;

		default:
			result = createPressableDrawable(15, "#FFD931", "#E3BE18", "#E5C32C", "#CCAB16");
			break;

		}

		return result;

	}

	/**
	 * Single-state shape with a white fill and a 1.5 dp themed border, so it has no pressed
	 * appearance.
	 */
	public static Drawable getOutlinedButtonDrawable() {

		StateListDrawable result = null;

		switch (Manager_Pref.keypadUiPref.getValue()) {

		case YELLOW:
			result = createBorderedDrawable(20, 1.5f, "#FFFFFF", "#7f6e5e");
			break;
		case BLUE:
			result = createBorderedDrawable(20, 1.5f, "#FFFFFF", "#455054");
			break;
		case GREEN:
			result = createBorderedDrawable(20, 1.5f, "#FFFFFF", "#515546");
			break;
		case RED:
			result = createBorderedDrawable(20, 1.5f, "#FFFFFF", "#7F6D5F");
			break;
		case GREY:
			result = createBorderedDrawable(20, 1.5f, "#FFFFFF", "#666666");
			break;

		default:
			result = createBorderedDrawable(20, 1.5f, "#FFFFFF", "#7f6e5e");
			break;

		}

		return result;

	}

}
