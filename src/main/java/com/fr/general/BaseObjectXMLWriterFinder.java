package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * Writes the values of this layer that GeneralXMLTools.writeObject does not know: an FArray as
 * t="FArray" with one "O" element per element.
 */
public class BaseObjectXMLWriterFinder implements ObjectXMLWriterFinder {

	public boolean writeObject(XMLPrintWriter writer, Object obj) {
		if (!(obj instanceof FArray)) {
			// False lets other writers handle values that are not an FArray.
			return false;
		}
		writer.attr("t", "FArray");
		FArray array = (FArray) obj;
		for (int i = 0; i < array.length(); i++) {
			// Elements are written in index order, so a reader gets them back in the same order.
			GeneralXMLTools.writeObject(writer, array.elementAt(i));
		}
		return true;
	}
}
