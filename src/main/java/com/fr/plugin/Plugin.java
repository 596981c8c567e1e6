/*
 * Holds one plugin's descriptor: identity, versions, vendor text, activation state and the
 * extension interface names it registers for each module. readXML fills it tag by tag and hands
 * each extra-* block to a provider found through StableFactory, which appends interface names to
 * the matching list. Any failure while reading deactivates the plugin, gives it a failing state
 * and passes it to the current Env. getModuleInterfaceMap later freezes those lists into a
 * per-module map that goes with every active-change event. Callers also export the plugin as JSON
 * or HTML, rewrite the active flag in an XML file, and run embedded-file operations and a
 * pre-uninstall hook.
 */
package com.fr.plugin;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DesUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONParser;
import com.fr.plugin.dependence.PluginDependence;
import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraChartDesignClassManagerProvider;
import com.fr.stable.plugin.ExtraChartTypeClassManagerProvider;
import com.fr.stable.plugin.ExtraDesignClassManagerProvider;
import com.fr.stable.plugin.ExtraFormClassManagerProvider;
import com.fr.stable.plugin.ExtraPlatformClassManagerProvider;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.plugin.event.PluginChangeEvent;
import com.fr.stable.plugin.event.PluginChangeTransponder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plugin Model
 */
public class Plugin implements XMLable, JSONParser {
    /**
     * BEYOND_SYSTEM is set when the jar time check fails, or when reading hits any error other
     * than PluginInvalidLevelException; BELOW_SYSTEM is set when reading hits that exception.
     */
    public enum State {
        NORMAL,
        BEYOND_SYSTEM,
        BELOW_SYSTEM
    }

    /**
     * Separator toJSONObject uses to join each interface list into one string.
     */
    private static final String COL = ",";

    /**
     * Starts empty rather than null because hashCode calls id.hashCode() directly; equals and
     * getNodeName are also keyed on it.
     */
    private String id = StringUtils.EMPTY;
    private String name;
    private String version;
    private String envVersion;
    /**
     * Directory name under the env's plugins folder that start puts on the classpath; only the
     * constructors set it, readXML never does.
     */
    private String nodeName;
    /**
     * Build time the plugin requires, read from the jartime tag and compared with the running
     * build number in checkIfJarExpired.
     */
    private String requiredJarTime;
    private String md5Key;
    private String price;
    private String vendor;
    private String description;
    private String changeNotes;
    
    private boolean active;
    private State state = State.NORMAL;
    private boolean hidden;
    /**
     * Set when an extra-platform entry is read while no platform provider is available; this class
     * changes it only through setWaitForRead.
     */
    private boolean waitForRead;
    
    private PluginDependence dependence;
    
    /**
     * Providers fill these lists with interface names during readXML; each list is copied once
     * into moduleInterfaceMap and comma-joined by toJSONObject.
     */
    private List<String> extraInterfaceList = new ArrayList<String>();
    private List<String> extraDesignInterfaceList = new ArrayList<String>();
    private List<String> extraReportInterfaceList = new ArrayList<String>();
    private List<String> extraFormInterfaceList = new ArrayList<String>();
    private List<String> extraPlatformInterfaceList = new ArrayList<String>();
    private List<String> extraChartInterfaceList = new ArrayList<String>();
    private List<String> extraChartDesignInterfaceList = new ArrayList<String>();
    
    /**
     * Built on the first getModuleInterfaceMap call and never rebuilt, so names added to the lists
     * afterwards appear neither in it nor in later change events.
     */
    private Map<String, Set<String>> moduleInterfaceMap;
    
    /**
     * Entries from the move-after-install block, acted on in reading order by moveEmbFile and
     * delEmbFile.
     */
    private List<PluginEmbFile> pluginEmbFiles = new ArrayList<PluginEmbFile>();
    /**
     * Hook created from the pre-uninstall tag's class attribute; stays null when the attribute is
     * blank or the class cannot be instantiated.
     */
    private PluginPreUninstall preUninstall;



    /**
     * Each default-constructed plugin gets a random UUID as its node name.
     */
    public Plugin() {
        this(UUID.randomUUID().toString());
    }

    public Plugin(String nodeName) {
        this.nodeName = nodeName;
    }

    /**
     * 获取导包时间
     *
     * @return 导包时间
     */
    public String getRequiredJarTime() {
		return requiredJarTime;
	}

    /**
     * 设置导包时间
     *
     * @param requiredJarTime 导包时间
     */
	public void setRequiredJarTime(String requiredJarTime) {
		this.requiredJarTime = requiredJarTime;
	}

    /**
     * 插件ID
     *
     * @return 插件ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置插件ID
     *
     * @param id 插件ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 插件名称
     *
     * @return 插件名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置插件名称
     * @param name 插件名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获得插件版本
     *
     * @return 版本
     */
    public String getVersion() {
        return version;
    }

    /**
     * 版本
     *
     * @param version 版本
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获得需求环境版本
     *
     * @return 环境版本
     */
    public String getEnvVersion() {
        return envVersion;
    }

    /**
     * 设置改插件环境版本
     *
     * @param envVersion 环境版本
     */
    public void setEnvVersion(String envVersion) {
        this.envVersion = envVersion;
    }

    /**
     * 获取MD5密钥
     *
     * @return MD5密钥
     */
    public String getMd5Key() {
        return this.md5Key;
    }

    /**
     * 设置MD5密钥
     *
     * @param md5Key MD5密钥
     */
    public void setMd5Key(String md5Key) {
        this.md5Key = md5Key;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * 是否激活
     *
     * @return 激活标识
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 修改激活
     *
     * @param active 激活标识
     */
    public void setActive(boolean active) {
        // Only a real change fires an event; setting the same value again does nothing.
        if (this.active == active) {
            return;
        }
        this.active = active;
        informActiveChanged();
    }

    /**
     * 修改插件
     *
     * @param active 激活
     */
    public void setActiveWithoutEvent(boolean active) {
        // Changes the flag without notifying PluginChangeTransponder; checkIfJarExpired and
        // dealWithPluginReadError use it to disable the plugin.
        this.active = active;
    }

    public State getState() {
        return state;
    }
    
    public void setState(State state){
        this.state = state;
    }

    private void informActiveChanged() {
        // Each call builds a fresh event with the id, the current active value and the module
        // interface map, which is built here on first use.
        PluginChangeTransponder.getInstance().firePluginActiveChanged(createPluginChangeEvent());
    }

    private PluginChangeEvent createPluginChangeEvent() {
        return new PluginChangeEvent(this.getId(), this.active, getModuleInterfaceMap());
    }
    
    public void preUninstall(){
        // Any Throwable from the hook, errors included, is swallowed, so the caller never sees a
        // failure from it.
        if(preUninstall != null){
            try{
                preUninstall.executePreUninstall();
            } catch(Throwable throwable){
                //do nothing
            }
        }
    }

    /**
     * 返回依赖
     */
    public PluginDependence getDependence() {
        return dependence;
    }

    public boolean isHidden(){
        return hidden;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChangeNotes() {
        return changeNotes;
    }

    public void setChangeNotes(String changeNotes) {
        this.changeNotes = changeNotes;
    }

    public String getNodeName(){
        // Built from id as plugin-<id>, not from the nodeName field that start uses.
        return StableUtils.join(new String[] {"plugin", id}, "-");
    }
    
    public boolean match(String keyword){
        // Substring test over id, name, version, env version, vendor, description and change
        // notes; price and the md5 key are not searched.
        return StringUtils.contains(id, keyword) || StringUtils.contains(name, keyword) || StringUtils.contains(version, keyword) || StringUtils.contains(envVersion, keyword) || StringUtils.contains(vendor, keyword)
                || StringUtils.contains(description, keyword) || StringUtils.contains(changeNotes, keyword);
    }

    public boolean isValidate() {
        // All four of id, name, version and envVersion must be non-empty; vendor, description and
        // the other fields may be missing.
        if(StringUtils.isNotEmpty(id) && StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(version) && StringUtils.isNotEmpty(envVersion)){
            return true;
        }
        return false;
    }

    /**
     * 检查 jar 是否过期
     * @return 过期返回 true，否则 false
     */
    public boolean checkIfJarExpired(){
        boolean expirted = false;

        // 自编译版本不检查 jar 包的时效性，直接返回 false
        if (ComparatorUtils.equals(Inter.getLocText("FR-Basic_About_No_Build"), GeneralUtils.readBuildNO())) {
            return expirted;
        }
        if (requiredJarTime == null) {
            // 没有此值时取当前构建号
            requiredJarTime = GeneralUtils.readBuildNO();
        }
        // Both strings are parsed with DateUtils.string2Date and a positive difference in seconds
        // from subtractDate counts as expired. When requiredJarTime was null, it now holds the
        // build number, so both dates come from the same string, and the defaulted value stays in
        // the field for later JSON output.
        expirted = (DateUtils.subtractDate(DateUtils.string2Date(requiredJarTime, false), DateUtils.string2Date(GeneralUtils.readBuildNO(), false), "s") > 0);
        // An expired jar deactivates the plugin without firing an event and marks it
        // BEYOND_SYSTEM.
        if(expirted){
            setActiveWithoutEvent(false);
            setState(State.BEYOND_SYSTEM);
        }
        return expirted;
    }

    public boolean isWaitForRead(){
        return waitForRead;
    }

    public void setWaitForRead(boolean waitForRead){
        this.waitForRead = waitForRead;
    }

    /**
     * 转成JSONObject
     *
     * @return 插件对应的JSONObject对象
     */
    public JSONObject toJSONObject() {
        // If any put fails, the error is logged and the partly filled object is still returned.
        JSONObject jo = new JSONObject();

        try {
            jo.put("id", id);
            jo.put("name", name);
            jo.put("version", version);
            jo.put("envversion", envVersion);
            jo.put("description", description);
            jo.put("changenotes", changeNotes);
            jo.put("vendor", vendor);
            jo.put("price", price);
            jo.put("jartime", requiredJarTime);
            jo.put("active", active);
            jo.put("state", state);
            // A missing dependence becomes an empty string; the cast lets the conditional yield
            // either the string or the dependence's JSON.
            jo.put("dependence", dependence == null ? "" : (Object) dependence.createJSON());
            
            // Each list becomes one comma-separated string, e.g. names A and B give "A,B".
            jo.put("extra", StableUtils.join(extraInterfaceList, COL));
            jo.put("report", StableUtils.join(extraReportInterfaceList, COL));
            jo.put("form", StableUtils.join(extraFormInterfaceList, COL));
            jo.put("design", StableUtils.join(extraDesignInterfaceList, COL));
            jo.put("platform", StableUtils.join(extraPlatformInterfaceList, COL));
            jo.put("chart", StableUtils.join(extraChartInterfaceList, COL));
            jo.put("chartdesign", StableUtils.join(extraChartDesignInterfaceList, COL));
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    public void start(Env env){
        // Resolves <env path>/plugins/<nodeName> and passes it to ExtClasspathLoader.
        String dirPath = StableUtils.pathJoin(env.getPath(), "plugins", nodeName);
        ExtClasspathLoader.loadClasspath(dirPath);
    }
    
    /**
     * 读取Context的XMl。
     *
     * @param reader 读取XMl的Reader
     */
    public void readXML(XMLableReader reader) {
        // Only child elements are handled; each tag name maps to one field or sub-reader, and
        // unknown tags are ignored.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            try {
                if ("id".equals(tag)) {
                    this.id = reader.getElementValue();
                } else if ("name".equals(tag)) {
                    this.name = reader.getElementValue();
                } else if ("active".equals(tag)) {
                    // Flags are true only for the exact text yes; any other value, including
                    // empty, reads as false.
                    this.active = "yes".equals(reader.getElementValue());
                } else if ("hidden".equals(tag)) {
                    this.hidden = "yes".equals(reader.getElementValue());
                } else if ("version".equals(tag)) {
                    this.version = reader.getElementValue();
                } else if ("env-version".equals(tag)) {
                    this.envVersion = reader.getElementValue();
                } else if ("vendor".equals(tag)) {
                    this.vendor = reader.getElementValue();
                } else if ("description".equals(tag)) {
                    this.description = reader.getElementValue();
                } else if ("change-notes".equals(tag)) {
                    this.changeNotes = reader.getElementValue();
                } else if ("jartime".equals(tag)) {
                    this.requiredJarTime = reader.getElementValue();
                } else if ("extra-core".equals(tag)) {
                    // The provider-based readers pass PluginSimplify.create(name, id) with the
                    // values read so far, so id and name must come earlier in the document to be
                    // attached.
                    readExtraCore(reader);
                } else if ("extra-report".equals(tag)) {
                    readExtraReport(reader);
                } else if ("extra-form".equals(tag)) {
                    readExtraForm(reader);
                } else if ("extra-designer".equals(tag)) {
                    readExtraDesigner(reader);
                } else if ("extra-platform".equals(tag)) {//平台
                    readExtraPlatform(reader);
                } else if("extra-chart".equals(tag)){
                    readExtraChart(reader);
                } else if("extra-chart-designer".equals(tag)){
                    readExtraChartDesigner(reader);
                } else if ("move-after-install".equals(tag)) {
                    readEmbFileInfo(reader);
                } else if ("md5-key".equals(tag)) {
                    this.md5Key = reader.getElementValue();
                } else if ("price".equals(tag)) {
                    this.price = reader.getElementValue();
                } else if ("dependence".equals(tag)) {
                    readDependence(reader);
                } else if ("pre-uninstall".equals(tag)){
                    readPreUninstall(reader);
                }
            } catch (Throwable t) {
                // The Throwable does not escape, so the reader goes on to the next child tag even
                // after the plugin has been disabled.
                dealWithPluginReadError(t);
            }
        }
    }
    
    private void readPreUninstall(XMLableReader reader) {
        String className = reader.getAttrAsString("class", StringUtils.EMPTY);
        // A blank or missing class attribute leaves preUninstall unchanged.
        if (StringUtils.isNotBlank(className)){
            try {
                // The class is loaded through the plugins' class loader and needs a public no-arg
                // constructor. When the level check fails, the plugin is recorded and an update
                // reminder shown, but the hook is still kept. If loading or casting fails, only
                // the message is logged and preUninstall stays as it was.
                PluginPreUninstall pre = (PluginPreUninstall) GeneralUtils.classForName(className).newInstance();
                // The hook itself is passed as the Level with a required API level of 1, so a hook
                // reporting 0 is recorded in PluginCollector.
                if (PluginCollector.getCollector().isError(pre, 1, getName())){
                    //插件环境等级低
                    PluginMessage.remindUpdate(className);
                }
                preUninstall = pre;
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    private void dealWithPluginReadError(Throwable t) {
        // PluginInvalidLevelException maps to BELOW_SYSTEM; every other Throwable maps to
        // BEYOND_SYSTEM.
        if(t instanceof PluginInvalidLevelException){
            setState(State.BELOW_SYSTEM);
        } else {
            setState(State.BEYOND_SYSTEM);
        }
        // Deactivated without an event, then passed to Env.writePlugin; any exception from that
        // call is ignored, and only the original error is logged.
        setActiveWithoutEvent(false);
        try {
            Env currentEnv = FRContext.getCurrentEnv();
            currentEnv.writePlugin(this);
        } catch (Exception e) {

        }
        // The log text joins a localized message, the plugin name and the error message with no
        // separators.
        FRLogger.getLogger().error(Inter.getLocText("FR-Designer-Failed_to_load_the_plugin") + this.getName() + t.getMessage());
    }

    private void readDependence(XMLableReader reader) {
        // Uses the id read so far; if the dependence tag comes before id, the dependence gets the
        // empty default id. Its service starts right after reading.
        dependence = new PluginDependence(id);
        reader.readXMLObject(dependence);
        dependence.startService();
    }

    private void readEmbFileInfo(XMLableReader reader){
        reader.readXMLObject(new XMLReadable() {
            @Override
            public void readXML(XMLableReader reader) {
                // Each child element becomes one PluginEmbFile, appended in document order.
                if (reader.isChildNode()) {
                    PluginEmbFile embFile = new PluginEmbFile();
                    embFile.readXML(reader);
                    pluginEmbFiles.add(embFile);
                }
            }
        });
    }

    private void readExtraChartDesigner(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
             @Override
             public void readXML(XMLableReader reader) {
                 if (reader.isChildNode()) {
                     ExtraChartDesignClassManagerProvider provider = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraChartDesignClassManagerProvider", ExtraChartDesignClassManagerProvider.class);
                     // With no chart designer provider registered, the entry is skipped and
                     // nothing is recorded.
                     if (provider != null) {
                         provider.readXML(reader, extraChartDesignInterfaceList, PluginSimplify.create(name, id));
                     }
                 }
             }
         }
        );
    }

    private void readExtraChart(XMLableReader reader) {
         reader.readXMLObject(new XMLReadable() {
                 @Override
                 public void readXML(XMLableReader reader) {
                     if (reader.isChildNode()) {
                         ExtraChartTypeClassManagerProvider provider = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraChartTypeClassManagerProvider", ExtraChartTypeClassManagerProvider.class);
                         // A missing chart type provider likewise skips the entry without any mark
                         // on the plugin.
                         if (provider != null) {
                             provider.readXML(reader, extraChartInterfaceList, PluginSimplify.create(name, id));
                         }
                     }
                 }
             }
         );
    }

    private void readExtraPlatform(XMLableReader reader) {
         reader.readXMLObject(new XMLReadable() {
                 @Override
                 public void readXML(XMLableReader reader) {
                     if (reader.isChildNode()) {
                         //平台
                         ExtraPlatformClassManagerProvider provider = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraPlatformClassManagerProvider", ExtraPlatformClassManagerProvider.class);
                         //provider不存在时标记为等待读取
                         if (provider != null) {
                             provider.readXML(reader, extraPlatformInterfaceList, PluginSimplify.create(name, id));
                         } else {
                             // Unlike the other extra-* readers, a missing provider here flags the
                             // plugin instead of just skipping the entry.
                             setWaitForRead(true);
                         }
                     }
                 }
             }
         );
    }

    private void readExtraDesigner(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        ExtraDesignClassManagerProvider provider = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraDesignClassManagerProvider", ExtraDesignClassManagerProvider.class);
                        // A missing designer provider drops the entry silently.
                        if (provider != null) {
                            provider.readXML(reader, extraDesignInterfaceList, PluginSimplify.create(name, id));
                        }
                    }
                }
            }
        );
    }

    private void readExtraReport(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        ExtraReportClassManagerProvider provider = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraReportClassManagerProvider", ExtraReportClassManagerProvider.class);
                        // A missing report provider drops the entry silently.
                        if (provider != null) {
                            provider.readXML(reader, extraReportInterfaceList, PluginSimplify.create(name, id));
                        }
                    }
                }
            }
        );
    }

    private void readExtraForm(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        ExtraFormClassManagerProvider provider = StableFactory.getStaticMarkedInstanceObjectFromClass("ExtraFormClassManagerProvider", ExtraFormClassManagerProvider.class);
                        // This early return behaves like the null checks in the other readers: the
                        // entry is dropped.
                        if (provider == null) {
                            return;
                        }
                        provider.readXML(reader, extraFormInterfaceList, PluginSimplify.create(name, id));
                    }
                }
            }
        );
    }

    private void readExtraCore(XMLableReader reader) {
        reader.readXMLObject(new XMLReadable() {
                @Override
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        // Core entries go straight to ExtraClassManager, with no provider lookup
                        // and no null check.
                        ExtraClassManager.getInstance().readXML(reader, extraInterfaceList, PluginSimplify.create(name, id));
                    }
                }
            }
        );
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }

    public void modifyActive(File file) throws Exception {
        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        // 不解析外部实体
        dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbfactory.setExpandEntityReferences(false);
        DocumentBuilder builder = dbfactory.newDocumentBuilder();
        Document doc = builder.parse(file);
        // Every active element anywhere in the document gets the current field value as yes or no;
        // the file is rewritten even when no such element exists.
        NodeList nodeList = doc.getElementsByTagName("active");
        for (int i = 0 ; i < nodeList.getLength() ; i ++) {
            Element element = (Element) nodeList.item(i);
            element.setTextContent(active ? "yes" : "no");

        }
        TransformerFactory tfactory = TransformerFactory.newInstance();
        Transformer tf = tfactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        tf.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        // The file is overwritten in place as UTF-8, and the stream is closed even when transform
        // throws.
        FileOutputStream out = new FileOutputStream(file);
        try {
            tf.transform(source, new StreamResult(out));
        } finally {
            out.close();
        }
    }

    public String toHTML() {
        // Each localized label is paired with the plugin value under key and key_value, e.g. name
        // and name_value, for the plugin.html template.
        String name = Inter.getLocText("FR-Plugin-Plugin_Name");
        String version = Inter.getLocText("FR-Plugin-Plugin_Version");
        String env = Inter.getLocText("FR-Plugin-Start_Version");
        String vendor = Inter.getLocText("FR-Plugin_Developer");
        String description = Inter.getLocText("FR-Plugin-Function_Description");
        String notes = Inter.getLocText("FR-Plugin-Update_Log");
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("name", name);
        paramMap.put("name_value", this.name);

        paramMap.put("version", version);
        paramMap.put("version_value", this.version);

        paramMap.put("env", env);
        paramMap.put("env_value", this.envVersion);

        paramMap.put("dev", vendor);
        paramMap.put("dev_value", this.vendor);

        paramMap.put("fun", description);
        paramMap.put("fun_value", this.description);

        paramMap.put("update", notes);
        paramMap.put("update_value", this.changeNotes);
        try {
            return TemplateUtils.renderTemplate("/com/fr/plugin/plugin.html", paramMap);
        } catch (IOException e) {
            // A template read failure yields an empty string instead of an exception.
            return StringUtils.EMPTY;
        }
    }

    public int hashCode() {
        // Hash and equality use id only, so two instances with the same id count as one plugin in
        // sets and maps.
        return id.hashCode();
    }

    public boolean equals(Object obj) {
        return obj instanceof Plugin && ComparatorUtils.equals(((Plugin)obj).id, id);
    }

    public Object clone() throws CloneNotSupportedException {
        Object plugin = super.clone();
        return plugin;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // Reads only the descriptive fields and active. The keys env-version, change-notes and
        // requiredJarTime are not the envversion, changenotes and jartime keys that toJSONObject
        // writes.
        id = jo.optString("id");
        name = jo.optString("name");
        version = jo.optString("version");
        envVersion = jo.optString("env-version");
        vendor = jo.optString("vendor");
        description = jo.optString("description");
        changeNotes = jo.optString("change-notes");
        requiredJarTime = jo.optString("requiredJarTime");
        // Assigns active directly, so no change event is fired.
        active = jo.optBoolean("active");
    }

    public void moveEmbFile(File pluginPath){
        // Each embedded file's operate gets the same plugin path, in reading order.
        for(PluginEmbFile pluginEmbFile : pluginEmbFiles){
            pluginEmbFile.operate(pluginPath);
        }
    }

    public Map<String,Set<String>> getModuleInterfaceMap(){
        // Returns a read-only view of the map; the sets inside are plain HashSets and are not
        // wrapped.
        initModuleInterfaceMap();
        return Collections.unmodifiableMap(moduleInterfaceMap);
    }
    
    /**
     * Synchronized so that concurrent first calls build the map only once; later calls return at
     * the null check.
     */
    private synchronized void initModuleInterfaceMap(){
        if(moduleInterfaceMap != null){
            return;
        }
        moduleInterfaceMap = new HashMap<String,Set<String>>();
        // Keys are the same tag names readXML dispatches on; each set drops duplicate names from
        // its list.
        moduleInterfaceMap.put("extra-core", new HashSet<String>(extraInterfaceList));
        moduleInterfaceMap.put("extra-chart", new HashSet<String>(extraChartInterfaceList));
        moduleInterfaceMap.put("extra-chart-designer", new HashSet<String>(extraChartDesignInterfaceList));
        moduleInterfaceMap.put("extra-designer", new HashSet<String>(extraDesignInterfaceList));
        moduleInterfaceMap.put("extra-form", new HashSet<String>(extraFormInterfaceList));
        moduleInterfaceMap.put("extra-platform", new HashSet<String>(extraPlatformInterfaceList));
        moduleInterfaceMap.put("extra-report", new HashSet<String>(extraReportInterfaceList));
    }
    
    public void delEmbFile(){
        for(PluginEmbFile pluginEmbFile : pluginEmbFiles){
            pluginEmbFile.del();
        }
    }

    public InputStream readEncryptXml(InputStream input) throws Exception {
        String text = IOUtils.inputStream2String(input, "UTF-8");
        // Only text containing the marker is decoded: every occurrence of the marker is removed,
        // and the rest goes to DesUtils.decodeWithHex.
        if (StringUtils.isNotBlank(text) && text.contains("<FREncrypted>")) {
            text = text.replaceAll("<FREncrypted>", "");
            text = DesUtils.decodeWithHex(text);
        }
        // The whole input is read into memory first; plain text comes back as a new UTF-8 stream
        // of the same content.
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }
}
