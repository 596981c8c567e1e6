package com.fr.file.filetree;

/**
 * An entry of the env's file tree: its path relative to the env and whether it is a folder.
 */
public class FileNode {

	private String envPath;
	private boolean isDir;

	public FileNode(String envPath, boolean isDir) {
		this.envPath = envPath;
		this.isDir = isDir;
	}

	public boolean isDirectory() {
		return isDir;
	}

	/**
	 * The last segment of the path.
	 */
	public String getName() {
		// Backslashes count as separators and one trailing slash is dropped, so "a\\b/" and "a/b"
		// both give "b". A path with no separator is returned whole.
		String path = envPath.replace('\\', '/');
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public String toString() {
		return envPath;
	}
}
