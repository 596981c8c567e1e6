/*
 * Sets up the report environment for a servlet container, in one of two modes. If the container
 * exposes a real WEB-INF path, files are read and written there through the parent class.
 * Otherwise the app counts as a single-war deployment: files are read from inside the war and
 * copied on demand into a folder under the environment home, where later reads and writes happen.
 * The constructor fixes the mode and root path first, and then copies plugin descriptors, which
 * needs that mode and path.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.cluster.stable.ClusterState;
import com.fr.dav.LocalEnv;
import com.fr.file.BaseClusterHelper;
import com.fr.general.IOUtils;
import com.fr.plugin.PluginConfigManager;
import com.fr.plugin.PluginConfigManagerProvider;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.web.utils.WebUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.servlet.ServletContext;

public class ServerEnv extends LocalEnv{

    private ServletContext servletContext  = null;
    private boolean packDeploy = false; //单war包部署
    private static final String WAR_PATH_XML = "warpath.xml";

    public ServerEnv(ServletContext servletContext) {
        super();
        this.servletContext = servletContext;
        // Must run before transferPlugins, because it is the only place packDeploy and path are
        // set.
        setPath();
        transferPlugins();
    }

    /**
     * 是否已存在
     *
     * @param fileName 模版名
     * @return 是否存在
     */
    public boolean isTemplateExist(String fileName) throws Exception {
        if (fileName == null){
            return false;
        }
        // Checks through the servlet context rather than the file system, so it also works when
        // the app runs from a single war.
        return servletContext.getResourceAsStream(StableUtils.pathJoin("/", "WEB-INF", "reportlets", fileName)) != null;
    }

    public InputStream readBean(String fileName, String dir) throws Exception {
        // In single-war mode, xml files under a path containing "resources" skip the war lookup
        // and go straight to the disk copy, so an edited copy on disk wins over the original in
        // the war.
        if(validTempFile(StableUtils.pathJoin(dir, fileName))) {
            return readResource(fileName, dir);
        }
    	/*
	      单包部署 从war包里面读取文件
	     */
        InputStream stream = readFromWar(fileName, dir);
        // 若原文件名无法获取到文件,则将名字转化为小写再去找
        if(stream == null) {
            // Retries with a lower-cased name, e.g. "Report.cpt" becomes "report.cpt", for war
            // entries whose names differ only in case.
            stream = readFromWar(fileName.toLowerCase(),dir);
        }
        if (stream == null){
            stream = readResource(fileName, dir);
        }
        return stream;
    }

    /**
     * 判断是否是临时文件
     *
     * @param path 文件路径
     * @return 是否是临时文件
     */
    private boolean validTempFile(String path) {
        // Matches "resources" anywhere in the joined path, not just as a whole folder name.
        return isPackDeploy() && StringUtils.isNotEmpty(path) && path.endsWith(".xml") && path.indexOf("resources") != -1;
    }

    private InputStream readFromWar(String fileName, String dir){
        return servletContext.getResourceAsStream(StableUtils.pathJoin("/", "WEB-INF", dir, fileName));
    }

    public InputStream readResource(String fileName) throws Exception {
        return readResource(fileName, "resources");
    }

    public InputStream readResource(String fileName, String dir) throws Exception {
        if (!isPackDeploy()){
            return super.readBean(fileName, dir);
        }
        // The file is first copied out of the war if it is not already on disk.
        return new FileInputStream(makeSureXMLExist(fileName, dir));
    }

    /**
     * 确保xml文件在文件系统里可用，存在就返回，不存在就生成
     * @param fileName 文件名
     * @param dir 文件夹
     * @return 文件
     */
    private File makeSureXMLExist(String fileName, String dir){
        String rootPath = StableUtils.pathJoin(getPath(), dir);
        String filePath = StableUtils.pathJoin(rootPath,fileName);
        try {
            File file = new File(filePath);
            // Copies only when the file is absent, so an existing disk copy is never replaced by
            // the war version. A failed copy is only logged; the returned File may then not exist,
            // and FileInputStream throws FileNotFoundException.
            if (!file.exists()){
                IOUtils.copy(readFromWar(fileName, dir), fileName, new File(rootPath));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return new File(filePath);
    }

    /**
     * 写文件
     *
     * @param fileName 文件名
     * @param dir      子文件夹
     * @return 输出流
     */
    public OutputStream writeBean(String fileName, String dir) throws Exception {
        if (!isPackDeploy()){
            return super.writeBean(fileName, dir);
        }
        return new FileOutputStream(makeSureXMLExist(fileName, dir));
    }

    @Override
    public boolean writeResource(XMLFileManagerProvider manager) throws Exception {
        // 不是集群成员时走这里, 集群成员走远程写入
        if(BaseClusterHelper.getClusterState() != ClusterState.MEMBER) {
            return super.writeResource(manager);
        }
        return ((RemoteXMLFileManagerProvider)manager).writeResource();
    }

    /**
     * 复制文件到外置lib目录path下  servlet不记录library
     */
    public void copyFileToInstallLibFolder(File f, String fileName, String path) throws Exception {
    }

    public boolean isPackDeploy() {
        return packDeploy;
    }

    public String getAppName(){
        // Single-war mode uses the fixed product web app name instead of the parent's.
        return isPackDeploy() ? ProductConstants.WEB_APP_NAME: super.getAppName();
    }

    /**
     * 设置路径
     */
    private void setPath() {
        // 先尝试读取 /WEB-INF
        path = WebUtils.getWebINFPath(servletContext);
        // 读取到了，直接用 /WEB-INF 就好了
        if (StringUtils.isNotEmpty(path)) {
            // A found WEB-INF path means a normal deployment, and packDeploy stays false.
            return;
        }
    	/*
	      单war包部署是不存在/WEB-INF路径的。这里从war包里面读取warpath.xml
	     */
        packDeploy = true;
        // The root becomes envHome joined with a folder name, which defaults to "WebReport".
        String envRoot = ProductConstants.getEnvHome();
        // WebReport 兜底
        String resourceHome = "WebReport";
        try {

            InputStream stream = readFromWar(WAR_PATH_XML, "resources");
            if (stream != null) {
                // 兜底文件夹改成从warpath.xml中获取
                resourceHome = new BufferedReader(new InputStreamReader(stream)).readLine();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        path = StableUtils.pathJoin(envRoot, resourceHome);
    }

    /**
     * 解决单war包发布的问题
     */
    private void transferPlugins(){
        try {
            if (isPackDeploy()){
                // On every start the whole plugins folder on disk is deleted and rebuilt from the
                // war.
                File file = new File(StableUtils.pathJoin(getPath(), "plugins"));
                StableUtils.deleteFile(file);
                String fileName = "pluginconfig.xml";
                String relativeFolder = "plugins";

                InputStream pluginConfigStream = readFromWar(fileName, relativeFolder);
                if (pluginConfigStream != null) {
                    PluginConfigManagerProvider configManager = PluginConfigManager.getProviderInstance(pluginConfigStream);

                    for (String id : configManager.getInstalledPluginWrapper()){
                        // Each installed id gets its descriptor copied out, e.g. id "abc" gives
                        // plugins/abc/plugin.xml.
                        makeSureXMLExist("plugin.xml", StableUtils.pathJoin(relativeFolder, id));
                    }
                }
            }
        }catch (Exception e){
            FRContext.getLogger().error(e.getMessage(),e);
        }
    }

    public void setWebXMLConfigManager(XMLFileManagerProvider manager) throws IOException {
        // In single-war mode the given manager is ignored and the parent is never called.
        if(isPackDeploy()) {
    	/*
	      单包部署 不实现效果
	     */
            return;
        }
        super.setWebXMLConfigManager(manager);
    }

}
