/*
 * Describes one extra file named in a plugin's XML, read from a File element's name, dir,
 * operation and deleteAfterUnistall attributes. operate dispatches on the operation code. Code 0
 * copies the matching file from the install directory into the target directory, and code 1 goes
 * to removeFile. del deletes the placed file after uninstall only when the flag is set. writeXML
 * emits nothing.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.IOException;

/**
 * 嵌入到plugin.xml中的安装包外的文件.
 */
public class PluginEmbFile implements XMLable {
	/**
	 * Operation codes matched in operate; an absent operation attribute reads as 0, the add code.
	 */
	private static final int ADD_OPERATION = 0;

	private static final int DEL_OPERATION = 1;

	private String fileName;

	private String filePath;

	private int fileOperation;

	/**
	 * Only this flag lets del delete anything.
	 */
	private boolean deleteAfterUnistall;


	/**
	 * 构造函数
	 */
	public PluginEmbFile() {

	}

	/**
	 * 构造函数
	 * @param fileName
	 * @param filePath
	 * @param fileOperation
	 */
	public PluginEmbFile(String fileName, String filePath, int fileOperation) {
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileOperation = fileOperation;

	}

	/**
	 * 文件名
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}


	/**
	 * 设置文件名
	 * @param name
	 */
	public void setFileName(String name) {
		this.fileName = name;
	}


	/**
	 * 得到文件路径
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * 设置文件路径
	 * @param path
	 */
	public void setFilePath(String path) {
		this.filePath = path;
	}

	/**
	 * 得到文件的操作方法
	 * @return
	 */
	public int getFileOperation() {
		return fileOperation;
	}

	/**
	 * 设置文件的操作方法
	 * @param operation
	 */
	public void setFileOperation(int operation) {
		this.fileOperation = operation;
	}

	/**
	 * 执行文件操作
	 * @param installFile
	 */
	public void operate(File installFile) {

		// An empty file name makes the whole operation a no-op.
		if(StringUtils.isEmpty(fileName)){
			return;
		}

		Env env = FRContext.getCurrentEnv();
		switch (this.fileOperation) {
			case ADD_OPERATION :
				this.addFile(installFile, env);
				break;
			case DEL_OPERATION :
				this.removeFile(installFile, env);
				break;
			default :
				break;
		}
	}

	/**
	 * 删除文件
	 * @param installfile
	 * @param env
	 */
	private void removeFile(File installfile, Env env) {

	}

	/**
	 * 增加文件
	 * @param jarFile
	 * @param env
	 */
	private void addFile(File jarFile, Env env) {

		// 这样从根目录下开始.
		File file = new File(filePath);
		// The directory is tried as given first; if it is absent, it is joined under the
		// environment path, so "lib" becomes envPath/lib.
		if (!file.exists()) {
			String filePathType = env.getPath();
			String filePath = StableUtils.pathJoin(filePathType, this.filePath);
			file = new File(filePath);
		}

		// installFile is walked as a directory, and its direct entries are matched by name.
		File[] list = jarFile.listFiles();
		int len = ArrayUtils.getLength(list);

		for (int i = 0; i < len; i++) {
			File f = list[i];
			String newName = StableUtils.pathJoin(file.getPath(), fileName);
			// Copies only the first entry whose name equals fileName, and only when the target
			// directory has no file of that name yet, so an existing file is never overwritten.
			if (ComparatorUtils.equals(f.getName(), fileName) && !(new File(newName)).exists()) {
				copyFile(file, f);
				break;
			}
		}
	}

	private void copyFile(File targetDir, File srcFile) {
		try {
			IOUtils.copy(srcFile, targetDir);
		} catch (IOException e) {
			// A copy failure logs only the message, and operate still returns normally.
			FRContext.getLogger().error(e.getMessage());
		}
	}

	/**
	 * 检测是否删除文件
	 * @return
	 */
	public boolean del() {
		if (this.deleteAfterUnistall) {
			// The path is tried as given first; if that file is missing, the same relative path is
			// tried under the environment path, and that delete result is returned.
			File file = new File(StableUtils.pathJoin(filePath, fileName));
			if (file.exists()) {
				return StableUtils.deleteFile(file);	
			}

			String path = FRContext.getCurrentEnv().getPath();
			path = StableUtils.pathJoin(path, filePath, fileName);
			return StableUtils.deleteFile(new File(path));
		} else {
			return false;
		}

	}

	@Override
	public void readXML(XMLableReader reader) {
		if ("File".equals(reader.getTagName())) {
			// Missing attributes default to empty strings, operation 0 and no delete. Tags other
			// than File are ignored.
			fileName = reader.getAttrAsString("name", "");
			filePath = reader.getAttrAsString("dir",  "");
			fileOperation = reader.getAttrAsInt("operation", 0);
			deleteAfterUnistall = reader.getAttrAsBoolean("deleteAfterUnistall", false);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
