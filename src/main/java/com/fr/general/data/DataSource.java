package com.fr.general.data;

import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLable;

import java.io.InputStream;

/**
 * Where a file-backed table data reads its bytes from.
 */
public interface DataSource extends XMLable {

    /**
     * @param params parameters for the location, or null to use the source's own
     */
    InputStream getSourceStream(ParameterProvider[] params) throws Exception;
}
