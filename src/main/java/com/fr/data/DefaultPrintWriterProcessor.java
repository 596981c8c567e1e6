/*
 * Builds a PrintWriter for a servlet response in the requested encoding. It first makes sure the
 * Content-Type header carries a charset. It uses one eagerly created shared instance.
 */
package com.fr.data;

import com.fr.general.FRLogger;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.AbstractPrintWriterProcessor;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletResponse;

public class DefaultPrintWriterProcessor extends AbstractPrintWriterProcessor {

    private static DefaultPrintWriterProcessor instance = new DefaultPrintWriterProcessor();

    public static DefaultPrintWriterProcessor getInstance() {
        return instance;
    }

    @Override
    public PrintWriter createPrintWriter(HttpServletResponse response, String code) throws IOException {
        PrintWriter writer;
        try {
            try {
                // A failure to set the encoding is ignored, and the charset is still added to the
                // Content-Type below.
                response.setCharacterEncoding(code);
            } catch (Throwable e) {
            }
            String contentType = null;
            try {
                contentType = response.getContentType();
            } catch (Throwable throwable) {
                //取不到ContentType时按未设置处理
            }
            // A missing type becomes text/html with the charset, and a type without a charset gets
            // one appended, so application/json turns into application/json;charset=UTF-8. A type
            // that already names a charset is left unchanged.
            if (StringUtils.isBlank(contentType)) {
                response.setContentType("text/html;charset=" + code);
            } else if (!contentType.contains("charset=")) {
                response.setContentType(contentType + ";charset=" + code);
            }


            // The OutputStreamWriter constructor throws UnsupportedEncodingException for an
            // unknown code. The fallback writer then uses the platform default encoding.
            writer = new PrintWriter(new OutputStreamWriter(response.getOutputStream(), code));
        } catch (UnsupportedEncodingException e) {
            FRLogger.getLogger().error(e.getMessage());
            writer = new PrintWriter(response.getOutputStream());
        }
        return writer;
    }
}
