/*
 * Base for managers backed by one named XML resource: subclasses give fileName and the XML
 * reading, and readXMLFile streams that resource through XMLTools into the subclass.
 */
package com.fr.file;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;

import java.io.IOException;
import java.io.InputStream;

public abstract class XMLFileManager implements XMLFileManagerProvider {

	/**
	 * 从流中读xml文件.
	 *
	 * @return 是否读入成功
	 */
	public synchronized boolean readXMLFile() {
		// Returns false when the resource is missing or parsing throws; the stream is closed in
		// every case once opened.
		InputStream input = GeneralContext.getResourceStream(fileName());
		if (input != null) {
			try {
				XMLTools.readInputStreamXML(this, input);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
				return false;
			} finally {
				try {
					input.close();
				} catch(IOException ioe) {
					FRLogger.getLogger().error(ioe.getMessage(), ioe);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * No-op by default; ClusterConfigManager and FunctionManager override it to replace their
	 * singletons.
	 */
	public void readFromInputStream(InputStream input) throws Exception {

	}
}
