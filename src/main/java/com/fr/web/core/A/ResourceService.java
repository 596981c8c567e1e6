/*
 * Serves files and classpath resources named by the resource request parameter, after a basic
 * pattern check on the path. JavaScript requested with i18n=true is rendered as a template with
 * the request locale bound to __locale__. Other resources are opened from the file system, the
 * classpath or the environment's resources directory. They are then either run through the
 * template engine as text or copied as raw bytes, depending on the content type the helper sets. A
 * file-system path must lie under the parent of the current environment directory, and any other
 * path must not climb above its start.
 */
package com.fr.web.core.A;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.web.ResourceType;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读服务器上的文件
 */
public class ResourceService extends NoSessionIDOPService {

    /**
     * Created on the first getInstance call.
     */
    private static ResourceService instance = null;

    /**
     * 单例模式
     */
    private ResourceService() {

    }

    public static ResourceService getInstance() {
        if (instance == null) {
            instance = new ResourceService();
        }

        return instance;
    }

    /**
     * 获取Action
     *
     * @return Action
     */
    public String actionOP() {
        return "resource";
    }

    /**
     * Each call builds its own Calculator, and the class-level lock lets only one i18n script
     * render at a time.
     */
    private static synchronized void writeJs(HttpServletResponse res, Locale locale, String resource) throws Exception {
        res.setContentType("text/javascript;charset=" + ConfigManager.getProviderInstance().getServerCharset());
        //国际化信息模版中的变量由__locale__决定
        Calculator c = Calculator.createCalculator();
        c.set("__locale__", locale);
        // With a one-element array only that resource is read; the ';' separator matters only
        // between several files.
        String content = IOUtils.concatFiles(new String[]{resource}, ';');
        content = TemplateUtils.render(content, c);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(content);
        writer.flush();
        writer.close();
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        String i18n = WebUtils.getHTTPRequestParameter(req, "i18n");
        // A rejected path returns with nothing written to the response.
        if (isInvalidPath(resource)) {
            return;
        }
        //在模板中可以处理本地化信息
        if (isJsRequest(resource, i18n)) {
            // Checked here because writeJs reads the path directly rather than through
            // openResource.
            if (isOutsideResources(resource)) {
                return;
            }
            writeJs(res, WebUtils.getLocale(req), resource);
            return;
        }

        String encode = WebUtils.getHTTPRequestParameter(req, "encode");

        // Without an encode parameter, the encoding may be carried inside the resource value. For
        // example, a/b.txt?encode=GBK gives resource a/b.txt and encode GBK. By contrast,
        // a.txt?encode= splits into one element, so UTF-8 is used and the suffix stays in the
        // resource path.
        if(StringUtils.isEmpty(encode)) {
            if (resource.contains("?encode=")) {
                String[] resourceSplit = resource.split("\\?encode=");
                if (ArrayUtils.getLength(resourceSplit) > 1) {
                    resource = resourceSplit[0];
                    encode = resourceSplit[1];
                } else {
                    encode = "UTF-8";
                }
            } else {
                encode = "UTF-8";
            }
        }

        // The content type is set before opening, so a resource that cannot be opened still leaves
        // this header set with an empty body.
        ResourceType type = WebUtils.setResourceContentType(resource, res);
        try {
            InputStream input = openResource(resource);

            if (input == null) {
                return;
            }

            // The switch has no default, so any type other than FILE or OTHER writes nothing.
            switch (type) {
                case FILE:
                    PrintWriter writer = WebUtils.createPrintWriter(res);

                    // FILE content is decoded with encode and passed through the template engine
                    // with an empty variable map.
                    TemplateUtils.dealWithTemplate(input, encode, writer, Collections.EMPTY_MAP);

                    writer.flush();
                    writer.close();
                    break;
                case OTHER:
                    OutputStream output = res.getOutputStream();

                    Utils.copyBinaryTo(input, output);

                    output.flush();
                    output.close();
                    input.close();
                    break;
            }
        } catch (Exception e) {
            // Failures are logged under the resource path, and the response is left as far as it
            // got.
            FRContext.getLogger().error(resource, e);
        }

    }

    private boolean isInvalidPath(String resource) {
        return StringUtils.isEmpty(resource)
                || resource.indexOf("\0.") != -1
                || (!resource.startsWith("http") && (resource.indexOf("../../../") != -1 || (resource.indexOf("..//") != -1)))
                || (resource.startsWith("http") && (resource.indexOf("127.0.0.1") != -1 || resource.indexOf("localhost") != -1));
    }

    private boolean isJsRequest(String resource, String i18n) {
        if (StringUtils.isEmpty(resource)) {
            return false;
        }
        return Boolean.valueOf(i18n) && resource.toLowerCase().endsWith(".js");
    }

    private InputStream openResource(String filePath) {
        try {
            // Lookup order is file system, then classpath, then the environment's resources
            // directory; an empty path or any exception yields null.
            if (filePath == null || filePath.length() <= 0) {
                return null;
            }
            if (isOutsideResources(filePath)) {
                return null;
            }
            File file = new File(filePath);
            if (file.exists()) {
                return new FileInputStream(file);
            }
            //从类路径读取资源
            String resource = filePath.startsWith("/") ? filePath : "/" + filePath;
            InputStream input = IOUtils.readResource(resource);
            if (input != null) {
                return input;
            } else {
                //类路径中没有时，从环境的resources目录读取
		        return GeneralContext.getEnvProvider().readBean(resource, "resources");
            }
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isOutsideResources(String filePath) throws Exception {
        // An existing file is checked by canonical path against the parent of the environment
        // directory; any other path gets a purely textual climb check.
        File file = new File(filePath);
        if (file.exists()) {
            File root = new File(FRContext.getCurrentEnv().getPath());
            // For example, with environment path /opt/app/WEB-INF the root is /opt/app, so
            // /opt/app/x.js is inside and /opt/other/x.js is outside.
            return !isUnderRoot(file, new File(root.getParent()).getCanonicalPath());
        }
        return climbsAboveStart(filePath.startsWith("/") ? filePath : "/" + filePath);
    }

    private boolean isUnderRoot(File file, String rootPath) throws Exception {
        String path = file.getCanonicalPath();
        // The separator is appended so that /opt/app2 does not count as lying under /opt/app.
        String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        return path.equals(rootPath) || path.startsWith(prefix);
    }

    private boolean climbsAboveStart(String path) {
        int depth = 0;
        // Counts depth segment by segment. For /a/../../b the steps are a (1), .. (0), .. (-1),
        // which returns true. For /a/./b/.. the depth never drops below zero, so the result is
        // false.
        for (String part : path.split("[/\\\\]+")) {
            if ("..".equals(part)) {
                if (--depth < 0) {
                    return true;
                }
            } else if (part.length() > 0 && !".".equals(part)) {
                depth++;
            }
        }
        return false;
    }
}
