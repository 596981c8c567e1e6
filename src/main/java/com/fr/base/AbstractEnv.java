/*
 * Base environment whose writeResource does nothing and always reports success, leaving the rest
 * of Env to subclasses.
 */
package com.fr.base;

import com.fr.stable.file.XMLFileManagerProvider;

public abstract class AbstractEnv implements Env {

	/* (non-Javadoc)
	 * @see com.fr.base.Env#writeResource(com.fr.stable.file.XMLFileManagerProvider, java.lang.String)
	 */
	public boolean writeResource(XMLFileManagerProvider xmlFileManagerProvider, String path) throws Exception {
		return true;
	}
}
