/*
 * Holds a file path and default parameters, and opens the data at that path as a stream.
 * getSourceStream fills the parameters into the path, using the caller's array when it is given
 * and the constructor's array otherwise, then asks the environment provider for the stream. Only
 * the path goes to and from the FilePath XML element and is compared in equals; the parameters are
 * not persisted or compared.
 */
package com.fr.data.core.datasource;

import com.fr.base.ParameterHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataSource;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

public class FileDataSource implements DataSource{

    private String filePath = null;

    private ParameterProvider[] params;

    public FileDataSource(){}

    public FileDataSource(String filePath,ParameterProvider[] params){
        this.filePath = filePath;
        this.params = params;
    }

    public String getFilePath(){
        return filePath;
    }

    public InputStream getSourceStream(ParameterProvider[] params) throws Exception{
        // Only a null argument selects the stored parameters; an empty array passed in is used as
        // it is.
        String path = ParameterHelper.analyze4Templatee(filePath, params != null ? params : this.params);
        return GeneralContext.getEnvProvider().getDataSourceInputStream(path);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("FilePath".equals(tagName)) {
                String txt = reader.getElementValue();
                if (txt != null) {
                    // The value is trimmed, so a path saved with surrounding spaces reads back
                    // without them.
                    this.filePath = txt.trim();
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (this.filePath != null) {
            writer.startTAG("FilePath").textNode(getFilePath()).end();
        }
    }

    /**
     * 是否相等
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof FileDataSource &&
                ComparatorUtils.equals(this.filePath, ((FileDataSource) obj).filePath);
    }

    /**
     * 克隆
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        FileDataSource ds = (FileDataSource) super.clone();
        return ds;
    }
}
