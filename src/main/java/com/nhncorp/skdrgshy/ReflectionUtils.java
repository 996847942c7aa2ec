package com.nhncorp.skdrgshy;

import java.lang.reflect.InvocationTargetException;

/**
 * Calls methods by name, for platform methods that older API levels may lack.
 */
public final class ReflectionUtils {

	private ReflectionUtils() {
	}

	/**
	 * Invokes the public method methodName with parameter types types on target and returns its
	 * result (boxed for a primitive, null for void). A missing or inaccessible method, or an
	 * exception thrown by the method itself, comes back as a RuntimeException around the cause.
	 */
	public static Object tryInvokeInstance(final Object target, final String methodName, final Class<?>[] types, final Object[] args) {
		try {
			return target.getClass().getMethod(methodName, types).invoke(target, args);
		} catch (final InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (final ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
