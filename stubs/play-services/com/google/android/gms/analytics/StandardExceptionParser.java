/*
 * Stand-in for Google Play services' analytics StandardExceptionParser (com.google.android.gms.analytics).
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public final class StandardExceptionParser {
    /**
     * The packages are ignored here. The real parser uses them to pick the stack frame it names.
     */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        return t.getClass().getSimpleName() + (trace.length > 0 ? " (@" + trace[0] + ")" : "") + " {" + threadName + "}";
    }
}
