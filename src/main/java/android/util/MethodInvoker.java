/*
 * Finds a public method by name on the target's runtime class, inherited ones included, and calls
 * the first overload whose parameter count and types fit the arguments. invokeUnwrapped wraps
 * invoke and rethrows the called method's own exception in place of the reflection wrapper.
 */
package android.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a public method by its name, choosing the overload whose parameters take the arguments.
 */
public class MethodInvoker {

	/**
	 * Returns what the method returns, or void.class for a void method.
	 */
	public static Object invoke(Object target, String name, Object... args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// A null varargs array, as from invoke(t, "m", (Object[]) null), counts as no arguments,
		// so it can match a method with no parameters.
		if (args == null) {
			args = new Object[0];
		}
		for (Method method : target.getClass().getMethods()) {
			// getMethods returns methods in no set order, so when two overloads both accept the
			// arguments, either one may be called.
			if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
				Object result = method.invoke(target, args);
				// void.class marks a void method so that the caller can tell it apart from a
				// method that returned null.
				return method.getReturnType() == void.class ? void.class : result;
			}
		}
		throw new NoSuchMethodException(target.getClass().getSimpleName() + "." + name);
	}

	/**
	 * As invoke, but an exception that the method itself throws is thrown as it is.
	 */
	public static Object invokeUnwrapped(Object target, String name, Object... args) throws Exception {
		try {
			return invoke(target, name, args);
		} catch (InvocationTargetException e) {
			// An Error thrown by the method is not an Exception, so in that case the
			// InvocationTargetException itself is thrown.
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw e;
		}
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int n = 0; n < types.length; n++) {
			// A null argument fits any reference parameter but no primitive one. A non-null
			// argument is checked against the boxed parameter type, so an Integer matches an int
			// parameter but not a long one.
			if (args[n] == null ? types[n].isPrimitive() : !box(types[n]).isInstance(args[n])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == boolean.class) return Boolean.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}
}
