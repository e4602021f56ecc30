// Stand-in for the analytics service's exception parser (Google Analytics v3).
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

	/**
	 * Both arguments are ignored here, unlike the library's parser, which uses the packages to
	 * choose the reported frame.
	 */
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	public String getDescription(String threadName, Throwable t) {
		StackTraceElement[] trace = t.getStackTrace();
		String where = trace.length > 0
				? String.format(" (@%s:%s:%d)", trace[0].getClassName(), trace[0].getMethodName(), trace[0].getLineNumber())
				: "";
		return t.getClass().getSimpleName() + where + " {" + threadName + "}";
	}
}
