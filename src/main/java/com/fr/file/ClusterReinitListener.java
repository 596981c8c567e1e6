/*
 * Callback with a single reinit method and no arguments or result.
 */
package com.fr.file;

public interface ClusterReinitListener {
	public void reinit();
}
