/*
 * Turns a JSON request from the page into a call on a native extension, and turns the answer into
 * a JavaScript callback. execute parses the text into a Req, creates the named extension, refuses
 * internal method names, attaches the screen and the request, invokes the method by reflection and
 * sends an OK or FAIL script. Any exception is reduced to its root cause and reported with a
 * matching Res code. Extensions that start another activity wait in runningExtensions until
 * onActivityResult calls their method name plus C.
 */
package com.garvarel.orchestra.core.extension;

import android.logging.Logger;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.util.MethodInvoker;
import android.util.StringUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.garvarel.orchestra.core.base.OrchestraWeb;

import dalvik.system.DexFile;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrchestraXManager {

	/**
	 * Static registry of extensions waiting on an activity result, keyed by request code; an entry
	 * leaves when its result arrives or its script is sent.
	 */
	private static Map<Integer, OrchestraXItem> runningExtensions = new HashMap<>();

	public enum Res {
		/**
		 * The ordinal is sent to the page as resultCode, so OK is 0, FAIL is 1 and Exception is 9.
		 * Reordering or inserting constants changes the codes the page sees. The names must match
		 * exception simple names for the valueOf lookup in handleException.
		 */
		OK, FAIL, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, ExtensionNotFoundException, InstantiationException, UnsupportException, Exception, OrchestraXFailException;

		private static final String buildCallbackScript(String callback, JSONObject jsonObject) {
			return isFunction(callback) ? buildFunctionScript(callback, jsonObject) : buildCall(callback, jsonObject);
		}

		/**
		 * A null intent, or one without extras, gives an empty object; an extra that
		 * JSONObject.put rejects is logged and skipped.
		 */
		private static final JSONObject intentToJson(Intent intent) {
			JSONObject res = new JSONObject();
			if (intent == null || intent.getExtras() == null) {
				return res;
			}
			Bundle bundle = intent.getExtras();
			for (String key : bundle.keySet()) {
				try {
					res.put(key, bundle.get(key));
				} catch (JSONException e) {
					Logger.error(e);
				}
			}

			return res;
		}

		private static final boolean isFunction(String callback) {
			// The whole string must be function, a parameter list and a braced body, and DOTALL
			// lets the body span lines. A bare name such as onDone, or an arrow function, does not
			// match and is called by name.
			Pattern pattern = Pattern.compile("^function\\s*\\(.*\\)\\s*\\{.*\\}", Pattern.DOTALL);

			return pattern.matcher(callback).matches();
		}

		private static final String buildFunctionScript(String callback, JSONObject jsonObject) {
			StringBuilder sb = new StringBuilder();
			// An inline function is stored in one temporary global variable and then called, so
			// function(r){f(r)} becomes that assignment followed by
			// __opera_temp_callback_func({...}); every answer reassigns the same variable.
			sb.append("var __opera_temp_callback_func = ")
					.append(callback)
					.append(";\n");
			sb.append(buildCall("__opera_temp_callback_func", jsonObject));

			return sb.toString();
		}

		private static final String buildCall(String callback, JSONObject jsonObject) {
			// JSONObject writes a slash as \/, so a value a/b appears as a\/b; the replace
			// restores a/b in the emitted script.
			return callback + "(" + jsonObject.toString().replace("\\/", "/") + ");";
		}

		public final String getScript(Req request, Object resultObject) {
			if (request == null)
				return null;

			String callback = request.getCallback();

			if (resultObject instanceof Intent)
				resultObject = intentToJson((Intent) resultObject);

			JSONObject json = new JSONObject();

			try {
				json.put("resultCode", this.ordinal());
				if (request.callerId != null)
					json.put("callerId", request.callerId);

				try {
					// The request is echoed back as an object when the source is valid JSON, and
					// otherwise as the raw text.
					json.put("request", new JSONObject(request.source));
				} catch (JSONException e) {
					json.put("request", request.source);
				}

				if (this==Res.OK) {
					// A Gson JsonArray is rebuilt from its text as an org.json array, so the
					// result nests as a JSON array.
					if (resultObject instanceof JsonArray) {
						json.put("result", new JSONArray(resultObject.toString()));
					} else {
						json.put("result", resultObject);
					}
				} else {
					json.put("errorMessage", resultObject);
				}

				Logger.println(this==Res.OK ? Log.INFO : Log.ERROR, new Exception().getStackTrace()[0], "<<OPERA" + json.toString(4));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return buildCallbackScript(callback, json);
		}
	}

	// Request : to Extension, Method Name, Params
	public static class Req {

		public static final String CALLBACK = "callback";
		public static final String EXTENSION = "extension";
		public static final String METHOD = "method";
		public static final String PARAMS = "params";
		public static final String DEFAULT_CALLBACK = "default_callback";
		public static final String REQUESTCODE = "requestcode";

		public String method;
		public String extension;
		public String callback;

		/**
		 * 앱 라이프사이클 내내 존재하면 true
		 */
		public boolean singleton = false;

		public int requestcode;
		public Object[] params;
		public String callerId = "";

		private static HashMap instances = new HashMap();
		/**
		 * Gives each parameter the narrowest Java type. For example, ["a", true, 5, 5000000000,
		 * 1.5, 0.1, {}] becomes String, Boolean, Integer 5, Long, Float 1.5, Double 0.1 and the
		 * Gson element itself. Input that is not an array makes params null.
		 */
		private static JsonDeserializer<Object[]> paramsDeserializer = new JsonDeserializer<Object[]>() {
			@Override
			public Object[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
				Object[] array;
				try {
					JsonArray jsonArray = json.getAsJsonArray();
					array = new Object[jsonArray.size()];
					for (int i = 0; i < jsonArray.size(); i++) {
						JsonElement element = jsonArray.get(i);
						if (element.isJsonNull()) {
							array[i] = null;
						} else if (element.isJsonPrimitive()) {
							// primitive
							String asString = element.getAsString();
							if (((JsonPrimitive) element).isString()) {
								array[i] = asString;
							} else if (((JsonPrimitive) element).isBoolean()) {
								array[i] = element.getAsBoolean();
							} else {
								if (asString.matches("-?\\d+")) {
									long asLong = element.getAsLong();
									if ((int) asLong == asLong) {
										array[i] = (int) asLong;
									} else {
										array[i] = asLong;
									}
								}else{
									double asDouble = element.getAsDouble();
									// A double survives the round trip to float only when it is
									// exactly representable: 1.5 does, 0.1 does not.
									if ((float) asDouble == asDouble) {
										array[i] = (float) asDouble;
									} else {
										array[i] = asDouble;
									}
								}
							}
						} else {
							array[i] = element;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					array = null;
				}
				return array;
			}
		};
		private String source;

		public static final Req newInstance(String source) {
			return new GsonBuilder().registerTypeAdapter(Object[].class, paramsDeserializer).create().fromJson(source, Req.class);
		}

		/**
		 * With no callback set, getCallback returns default_callback, so unparseable input is
		 * still answered through that function.
		 */
		public static final Req unknown(String source) {
			Req request = new Req();
			request.source = source;

			return request;
		}

		public String getActivityResult() {
			return method + "C";
		}

		/**
		 * The callback arrives URL-encoded: function(r)%7Bf(r)%7D decodes to function(r){f(r)},
		 * and a plus sign becomes a space. An empty or missing value falls back to
		 * default_callback.
		 */
		public String getCallback() {
			if (!StringUtil.isEmpty(callback)) {
				try {
					return URLDecoder.decode(callback, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			return DEFAULT_CALLBACK;
		}

		public Object newExtension() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
			Object item;
			// Only classes in this one package are reachable, and asSubclass rejects any class
			// that is not an OrchestraXItem. A missing name yields a class name ending in null,
			// which throws ClassNotFoundException and reaches the page as Res.Exception.
			String className = "com.garvarel.orchestra.extension.util.face." + extension;
			if (singleton) {
				item = instances.get(className);
				if (item == null) {
					item = Class.forName(className).asSubclass(OrchestraXItem.class).newInstance();
					instances.put(className, item);
				}
			} else
				item = Class.forName(className).asSubclass(OrchestraXItem.class).newInstance();
			return item;
		}

		@Override
		public String toString() {
			return extension + "." + method + "(" + Arrays.toString(params) + ")";
		}
	}

	/**
	 * Logs every public method the page could call on the extension classes in the app's dex,
	 * skipping internal ones. Nested classes, whose names contain $, fail the pattern, and the
	 * caller blocks until the scan ends.
	 */
	public static void _DUMP(final Context context) {
		Future<?> future = Executors.newSingleThreadExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> classes = new ArrayList<>();
					DexFile df = new DexFile(context.getPackageCodePath());
					for (Enumeration<String> iterator = df.entries(); iterator.hasMoreElements();) {
						String className = iterator.nextElement();
						if (className.matches("com\\.garvarel\\.orchestra\\.extension\\.util\\.face\\.[\\w]+$")) {
							classes.add(className);
						}
					}

					for (String clazz : classes) {
						for (Method method : Class.forName(clazz).getMethods()) {
							if (isInternal(method))
								continue;
							Logger.info(method);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * The page may call no method of Object or OrchestraXItem, nor one marked OrchestraXInternal.
	 */
	private static boolean isInternal(Method method) {
		Class<?> declaringClass = method.getDeclaringClass();
		return declaringClass == Object.class || declaringClass == OrchestraXItem.class
				|| method.getAnnotation(OrchestraXInternal.class) != null;
	}

	/**
	 * Only public methods are checked. If any overload with this name is internal, the name is
	 * refused. A name with no public method returns false and is left to the invoker.
	 */
	private static boolean isInternal(Object extension, String name) {
		for (Method method : extension.getClass().getMethods()) {
			if (method.getName().equals(name) && isInternal(method))
				return true;
		}
		return false;
	}

	/**
	 * Reports by the deepest cause. For example, an InvocationTargetException wrapping
	 * OrchestraXFailException with the message no card yields resultCode 10 and errorMessage no
	 * card. A null or empty message becomes empty text.
	 */
	private static void handleException(OrchestraWeb web, Req request, Exception e) {
		e.printStackTrace();

		Throwable cause = e;
		while (cause.getCause() != null)
			cause = cause.getCause();

		String name = cause.getClass().getSimpleName();
		String message = StringUtil.isEmpty(cause.getMessage()) ? "" : cause.getMessage();

		// exception names without a matching constant fall back to Res.Exception
		Res res;
		try {
			res = Res.valueOf(name);
		} catch (IllegalArgumentException notFound) {
			res = null;
		}

		res = res == null ? Res.Exception : res;

		String callback = res.getScript(request, message);
		dispatchScript(web, callback);
	}

	/**
	 * sendJavascript always runs on the main thread, directly when already there and posted
	 * otherwise; any exception, including a null web, is only logged.
	 */
	private static void dispatchScript(final OrchestraWeb web, final String callback) {
		if (callback == null)
			return;
		try {
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				web.sendJavascript(callback);
			} else {
				web.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						web.sendJavascript(callback);
					}
				});
			}
		} catch (Exception e) {
			Logger.warn(e);
		}
	}

	/**
	 * A void.class result sends nothing. Null or Boolean false is FAIL, and any other value, true
	 * included, is OK. execute never reads the return value.
	 */
	private static boolean dispatchResult(OrchestraWeb web, Req request, Object result) {
		if (result == void.class)
			return true;// App 엔진에선 동기적으로 호출하고 별도로 callback이 호출되는 경우 해당

		Res res = result == null ? Res.FAIL : Res.OK;
		if ((result instanceof Boolean) && !(Boolean) result) {
			res = Res.FAIL;
		}

		String callback = res.getScript(request, result);
		dispatchScript(web, callback);

		return false;
	}

	public static void addRunningExtension(OrchestraXItem extension) {
		runningExtensions.put(extension.req.requestcode, extension);
	}

	/**
	 * Lets an extension answer later on its own; it sends through the screen saved at attach and
	 * drops the extension from the running map.
	 */
	public static void callbackToJavascript(OrchestraXItem extension, boolean isSuccess, Object object) {
		String script = (isSuccess ? Res.OK : Res.FAIL).getScript(extension.getReq(), object);

		dispatchScript(extension.web, script);
		removeRunningExtension(extension);
	}

	/**
	 * The internal check runs before attach, so a refused name never receives the screen. Refusal
	 * uses NoSuchMethodException, so the page sees the same code 5 as for a missing method.
	 * Returns the raw result, or null after any failure.
	 */
	public  static Object execute(OrchestraWeb web, Req request) {
		Logger.print("OPERA>>", Logger.log(request.source));

		Object result = null;
		try {
			OrchestraXItem extension = (OrchestraXItem) request.newExtension();
			if (isInternal(extension, request.method))
				throw new NoSuchMethodException(request.method);
			extension.attach(web, request);
			result = MethodInvoker.invoke(extension, request.method, request.params);
			dispatchResult(web, request, result);
		} catch (Exception e) {
			handleException(web, request, e);
			result = null;
		}

		return result;
	}
	public static Object execute(OrchestraWeb web, String source) {
		Object result = null;
		try {
			Req request = Req.newInstance(source);
			request.source = source;
			result = execute(web, request);
		} catch (Exception e) {
			handleException(web, Req.unknown(source), e);
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T execute(OrchestraWeb web, String source, Class<T> clazz) {
		return (T) execute(web, source);
	}

	public static boolean onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		final OrchestraXItem item = runningExtensions.remove(requestCode);
		if (item == null)
			return false; // no extension started this request
		String callback = item.getReq().getActivityResult();

		Logger.info(callback, requestCode, resultCode, intent);
		try {
			Object result = MethodInvoker.invokeUnwrapped(item, callback, requestCode, resultCode, intent);
			if (runningExtensions.get(item.getReq().requestcode) == item) {
				return true; // it started another activity, whose result it answers
			}
			Res res = Res.OK;
			if (result == null)
				res = Res.FAIL;
			if (result instanceof Boolean) {
				if (!(Boolean) result)
					res = Res.FAIL;
			}

			// OK is sent only when the callback returned something other than null or false and
			// resultCode is RESULT_OK. A true result with RESULT_CANCELED still produces the FAIL
			// script, and a null result is forced to RESULT_CANCELED.
			item.sendResult(requestCode, res == Res.OK ? resultCode : Activity.RESULT_CANCELED, result);
		} catch (NoSuchMethodException e1) {
			// NOOP 이 경우엔 콜백함수에서 결과값을 호출에서 리턴해주지않는다.
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			// NOOP 이 경우엔 콜백함수에서 결과값을 호출에서 리턴해주지않는다.
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			// NOOP 이 경우엔 콜백함수에서 결과값을 호출에서 리턴해주지않는다.
			e1.printStackTrace();
		} catch (InvocationTargetException e1) {
			// NOOP 이 경우엔 콜백함수에서 결과값을 호출에서 리턴해주지않는다.
			e1.printStackTrace();
		} catch (Exception e) {
			handleException(item.web, item.getReq(), e);
		}

		return true;
	}

	public static void removeRunningExtension(OrchestraXItem extension) {
		runningExtensions.remove(extension.req.requestcode);
	}

}
