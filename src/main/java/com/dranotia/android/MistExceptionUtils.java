/*
 * Renders the same text that printStackTrace writes, including causes, into a String.
 */
package com.dranotia.android;

import java.io.PrintWriter;
import java.io.StringWriter;

class MistExceptionUtils {

    static String exceptionStackTraceToString(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
