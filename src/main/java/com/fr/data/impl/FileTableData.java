package com.fr.data.impl;

import com.fr.data.AbstractParameterTableData;

/**
 * Table data read from a file, by a path under the env folder or an http address.
 */
public abstract class FileTableData extends AbstractParameterTableData {

    /**
     * @return the file's path as configured
     */
    public abstract String getFilePath();
}
