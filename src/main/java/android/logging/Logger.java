/*
 * Builds one log line from any mix of arguments and writes it through android.util.Log. Every
 * level method, both log overloads, print and exception all pass into println. println joins the
 * arguments with single spaces and expands any Throwable into its full stack trace. stackTrace and
 * dump turn a throwable or an object's public fields into text that can be passed in as arguments.
 * The only state is the fixed TAG.
 */
package android.logging;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's log: every call is joined into one line and written through android.util.Log.
 */
public class Logger {

	public static final String TAG = "friendm";

	/**
	 * trace writes at VERBOSE exactly like verbose, because android.util.Log has no level below
	 * VERBOSE.
	 */
	public static void trace(Object... args) {
		println(Log.VERBOSE, TAG, args);
	}

	public static void verbose(Object... args) {
		println(Log.VERBOSE, TAG, args);
	}

	public static void debug(Object... args) {
		println(Log.DEBUG, TAG, args);
	}

	public static void info(Object... args) {
		println(Log.INFO, TAG, args);
	}

	public static void warn(Object... args) {
		println(Log.WARN, TAG, args);
	}

	public static void error(Object... args) {
		println(Log.ERROR, TAG, args);
	}

	public static void wtf(Object... args) {
		println(Log.ASSERT, TAG, args);
	}

	/**
	 * Writes the line at debug level and returns it.
	 */
	public static String log(Object... args) {
		return println(Log.DEBUG, TAG, args);
	}

	/**
	 * Uses the caller's package name as the tag and writes at ERROR, not at DEBUG like the other
	 * log overload.
	 */
	public static String log(Context context, Object... args) {
		return println(Log.ERROR, context.getPackageName(), args);
	}

	public static void exception(Throwable e) {
		println(Log.ERROR, TAG, stackTrace(e));
	}

	public static void print(String message) {
		println(Log.INFO, TAG, message);
	}

	public static void print(String tag, Object... args) {
		println(Log.INFO, tag, args);
	}

	/**
	 * Writes the arguments, joined by spaces, under the tag's text, and returns that line.
	 */
	public static String println(int priority, Object tag, Object... args) {
		StringBuilder line = new StringBuilder();
		// With no arguments the loop never runs, so an empty message is written and returned. For
		// example, println(Log.INFO, "t", "a", null, 3) gives "a null 3".
		for (Object arg : args) {
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(arg instanceof Throwable ? stackTrace((Throwable) arg) : String.valueOf(arg));
		}
		// The tag goes through String.valueOf, so any object can serve as a tag and a null tag
		// becomes "null".
		Log.println(priority, String.valueOf(tag), line.toString());
		return line.toString();
	}

	public static String stackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Lists the fields of the object, or the static fields of the class when the object is null,
	 * one "name = value" a line.
	 */
	public static String dump(Class<?> clazz, Object object) {
		StringBuilder sb = new StringBuilder();
		for (Field field : clazz.getFields()) {
			// Skips a field when exactly one of these holds. With an object only instance fields
			// pass, and with null only static ones, because field.get(null) can read static fields
			// only.
			if ((object == null) != Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				sb.append(field.getName()).append(" = ").append(field.get(object)).append('\n');
			} catch (IllegalAccessException e) {
				// A field that cannot be read is still listed, with "?" as its value, so the list
				// stays complete.
				sb.append(field.getName()).append(" = ?\n");
			}
		}
		return sb.toString();
	}
}
