/*
 * Plugin hook that builds the PrintWriter used for an HTTP response from that response and an
 * encoding name; creating it may throw IOException.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * PrintWriter处理
 */
public interface PrintWriterProcessor extends Immutable {
	
	public static final String MARK_STRING = "PrintWriterProcessor"; 

	public static final int CURRENT_LEVEL = 1;
	
	PrintWriter createPrintWriter(HttpServletResponse response, String encode) throws IOException;
	
}
