package com.nornezo.comp.videoview.mediaplayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a public method by reflection. A runtime exception thrown by the method reaches the caller
 * as it is; any other failure comes as an IllegalStateException.
 */
public class MethodAccess {
	public static Object invoke(Object target, String method, Class<?>[] paramTypes, Object... args) {
		try {
			Method m = target.getClass().getMethod(method, paramTypes == null ? new Class<?>[0] : paramTypes);
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(method, cause);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(method, e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(method, e);
		}
	}
}
