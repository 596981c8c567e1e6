package com.fr.dav;

import com.fr.base.AbstractEnv;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.impl.Connection;
import com.fr.file.filetree.FileNode;
import com.fr.general.IOUtils;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginLoader;
import com.fr.plugin.dependence.PluginServiceCreator;
import com.fr.plugin.dependence.PluginServiceManager;
import com.fr.stable.StableUtils;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The env over a folder of this machine (a web application's WEB-INF): beans and resources are
 * files read and written by folder, reportlets are under "reportlets", plugins under "plugins".
 */
public class LocalEnv extends AbstractEnv {

    protected String path;

    public String getPath() {
        return path;
    }

    public String getWebReportPath() {
        return StableUtils.pathJoin(path, "reportlets");
    }

    /**
     * The name of the folder that holds the env folder, that is the web application's.
     */
    public String getAppName() {
        // getAbsoluteFile comes first so that a relative path such as "WEB-INF" still has a
        // parent. The result is null only at a file-system root.
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent == null ? null : parent.getName();
    }

    public boolean isPackDeploy() {
        return false;
    }

    public InputStream readBean(String fileName, String dir) throws Exception {
        File file = new File(StableUtils.pathJoin(path, dir, fileName));
        // A missing file, or a folder of that name, gives null rather than an exception.
        return file.isFile() ? new FileInputStream(file) : null;
    }

    public InputStream readResource(String fileName) throws Exception {
        return readResource(fileName, "resources");
    }

    public InputStream readResource(String fileName, String dir) throws Exception {
        // Resources are read just like beans, from the dir under the env folder.
        return readBean(fileName, dir);
    }

    /**
     * Makes the folder when missing and replaces the file.
     */
    public OutputStream writeBean(String fileName, String dir) throws Exception {
        File folder = new File(StableUtils.pathJoin(path, dir));
        // The folder is made first because FileOutputStream fails when its folder is missing. The
        // caller owns the returned stream.
        StableUtils.mkdirs(folder);
        return new FileOutputStream(new File(folder, fileName));
    }

    public boolean writeResource(XMLFileManagerProvider manager) throws Exception {
        return writeResource(manager, "resources");
    }

    public boolean writeResource(XMLFileManagerProvider manager, String dir) throws Exception {
        // True is returned whenever the write does not throw.
        XMLTools.writeOutputStreamXML(manager, writeBean(manager.fileName(), dir));
        return true;
    }

    public boolean isTemplateExist(String fileName) throws Exception {
        // A null name gives false rather than an error. Only a plain file counts; a folder of that
        // name does not.
        return fileName != null && new File(StableUtils.pathJoin(getWebReportPath(), fileName)).isFile();
    }

    public boolean fileExists(String filePath) throws Exception {
        // Unlike isTemplateExist, this is also true for folders.
        return new File(StableUtils.pathJoin(path, filePath)).exists();
    }

    public FileNode[] listFile(String dir) throws Exception {
        File[] files = new File(StableUtils.pathJoin(path, dir)).listFiles();
        List<FileNode> nodes = new ArrayList<FileNode>();
        // listFiles gives null when dir is not a readable folder, and then the result is empty.
        // Each node path stays relative to the env (dir joined with the name).
        for (int i = 0; files != null && i < files.length; i++) {
            nodes.add(new FileNode(StableUtils.pathJoin(dir, files[i].getName()), files[i].isDirectory()));
        }
        return nodes.toArray(new FileNode[nodes.size()]);
    }

    /**
     * A URL, a path of this machine, or a path relative to the env folder.
     */
    public InputStream getDataSourceInputStream(String filePath) throws Exception {
        // Only these two schemes are opened as URLs; anything else is taken as a path. A null
        // filePath throws here.
        if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
            return new URL(filePath).openStream();
        }
        File file = new File(filePath);
        // A relative path resolves against the env folder, not the working directory.
        return new FileInputStream(file.isAbsolute() ? file : new File(path, filePath));
    }

    /**
     * The tables of the database (or its procedures when type is "PROCEDURE"), of the schema or
     * of all when it is null.
     */
    public Object[] getTableProcedure(Connection database, String type, String schema) throws Exception {
        java.sql.Connection conn = database.createConnection();
        try {
            // "PROCEDURE" in any case selects procedures. Any other type, null included, selects
            // tables.
            TableProcedure[] all = DialectFactory.generateDialect(conn, database.getDriver())
                    .getTableProcedure(database, conn, schema, "PROCEDURE".equalsIgnoreCase(type));
            return all == null ? new TableProcedure[0] : all;
        } finally {
            // The connection is closed even when the dialect lookup or the listing throws.
            conn.close();
        }
    }

    public String getPluginFilePath(XMLable plugin) {
        // This throws ClassCastException for an XMLable that is not a Plugin, as do the other
        // plugin methods here.
        return StableUtils.pathJoin(path, "plugins", ((Plugin) plugin).getNodeName());
    }

    /**
     * Saves the plugin's state (its activity, as Plugin writes no XML of its own) into its plugin.xml.
     */
    public void writePlugin(XMLable plugin) throws Exception {
        ((Plugin) plugin).modifyActive(new File(getPluginFilePath(plugin), "plugin.xml"));
    }

    public void checkAndRegisterLic(FileNode fileNode, XMLable plugin) throws Exception {
        PluginLoader.getLoader().checkAndRegisterLic(fileNode, (Plugin) plugin);
    }

    /**
     * Nothing more to read here: the licence of each plugin of this folder is registered as the
     * plugin is read (checkAndRegisterLic).
     */
    public void readPluginLicenses() throws Exception {
    }

    /**
     * The service runs in this same program, so it starts here.
     */
    public void pluginServiceStart(String serviceID) throws Exception {
        PluginServiceCreator service = PluginServiceManager.getService(serviceID);
        // An unknown service id does nothing.
        if (service != null) {
            service.startService();
        }
    }

    /**
     * Copies the file, named fileName, into the folder path of the env's "lib" folder.
     */
    public void copyFileToInstallLibFolder(File f, String fileName, String dir) throws Exception {
        // The target folder is path/lib/dir.
        IOUtils.copy(new FileInputStream(f), fileName, new File(StableUtils.pathJoin(path, "lib", dir)));
    }

    /**
     * Writes the manager's XML file (a file of the web application's configuration, like web.xml)
     * into the env folder.
     */
    public void setWebXMLConfigManager(XMLFileManagerProvider manager) throws IOException {
        // This writes straight into the env folder, not into "resources" as writeResource does.
        XMLTools.writeOutputStreamXML(manager, new FileOutputStream(new File(path, manager.fileName())));
    }
}
