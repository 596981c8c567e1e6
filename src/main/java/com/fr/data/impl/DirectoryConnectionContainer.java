package com.fr.data.impl;

/**
 * Table data whose source is a file in a directory (the env folder) rather than a database
 * connection.
 */
public interface DirectoryConnectionContainer {

    /**
     * Path of the file the data comes from; no database connection is involved.
     */
    String getFilePath();
}
