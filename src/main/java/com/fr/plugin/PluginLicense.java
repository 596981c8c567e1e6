/*
 * License record for one plugin, filled from XML child elements or from JSON, and exported with
 * toJSONObject. setPluginInfoFromXml copies another record's data but keeps this one's pluginID.
 * Equality and hashing use pluginID and version only. Jar checks compare the pluginID with a sign
 * key taken from the Authorize object: the inline key, or else the contents of the key file.
 * jarDamage and setTrial overwrite licType with fixed markers.
 */
package com.fr.plugin;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Authorize;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public class PluginLicense implements XMLable {
	
    /**
     * Shared empty record: all strings null, not available, leftTime -1 and not trial.
     */
    public static final PluginLicense NULL = new PluginLicense();

    /**
     * Marker licType values set by setTrial and jarDamage; neither equals a PluginLicType text
     * form.
     */
    private static final String TRIAL = "trial";
    private static final String DAMAGE = "damage";

    private String licType;
    private String pluginID;
    private String version;
    private String macAddress;
    private String licLock;
    private String machineID;
    private String projectID;
    private String vendor;
    private String pluginLife;
    private String startTime;

    /**
     * 是否可用
     */
    private boolean available = false;

    /**
     * 离过期剩余的天数
     */
    private int leftTime = -1;

    /**
     * Read back from JSON, but never from XML.
     */
    private boolean trial = false;

    /**
     * Set only by the two-argument constructor; getAuthorizedSignKey and isJarIntact dereference
     * it.
     */
    private Authorize authorize;

    public PluginLicense() {

    }

    public PluginLicense(Authorize authorize, String pluginID) {
        this.authorize = authorize;
        this.pluginID = pluginID;
    }

    public String getAuthorizedSignKey() {
        // The inline key wins when it is non-blank. Otherwise the file at the key path is read,
        // giving "" if it is missing.
        return StringUtils.isNotBlank(authorize.callSignKey())? authorize.callSignKey() :
                readPluginSignKeyFile(authorize.callSignKeyPath());
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
        // Setting true also forces licType to the trial marker; setting false leaves licType
        // unchanged.
        if(this.trial == true) {
            this.licType = TRIAL;
        }
    }

    public int getLeftTime() {
        return this.leftTime;
    }


    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getLicType() {
        return licType;
    }

    public void setPluginID(String id) {
        this.pluginID = id;
    }

    public String getPluginID() {
        return pluginID;
    }

    public String getVersion() {
        return version;
    }

    public String getMACAddress() {
        return macAddress;
    }

    public String getLicLock() {
        return licLock;
    }

    public String getMachineID() {
        return machineID;
    }

    public String getProjectID() {
        return projectID;
    }

    public String getVendor() {
        return vendor;
    }

    public String getPluginLife() {
        return pluginLife;
    }

    /**
     * 读取xml
     * @param reader xml阅读器
     */
    public void readXML(XMLableReader reader) {
        // Only child elements are read, and unknown tags are skipped. Fields with no element keep
        // their prior values, and available, leftTime and trial are never set here.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // The licTypeChecked element feeds licType; JSON uses the same key.
            if ("licTypeChecked".equals(tagName)) {
                licType = reader.getElementValue();
            } else if ("pluginID".equals(tagName)) {
                pluginID = reader.getElementValue();
            } else if ("version".equals(tagName)) {
                version = reader.getElementValue();
            } else if ("macAddress".equals(tagName)) {
                macAddress = reader.getElementValue();
            } else if ("licLock".equals(tagName)) {
                licLock = reader.getElementValue();
            } else if ("machineID".equals(tagName)) {
                machineID = reader.getElementValue();
            } else if ("projectID".equals(tagName)) {
                projectID = reader.getElementValue();
            } else if ("vendor".equals(tagName)) {
                vendor = reader.getElementValue();
            } else if ("pluginLife".equals(tagName)) {
                pluginLife = reader.getElementValue();
            } else if ("startTime".equals(tagName)) {
                startTime = reader.getElementValue();
            }
        }
    }

    /**
     * 写xml
     * @param writer xml输出器
     */
    public void writeXML(XMLPrintWriter writer) {

    }

    /**
     * Keys mirror the XML element names, plus available, leftTime and trial, which XML does not
     * carry.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = JSONObject.create();

        try {
            jo.put("licTypeChecked", this.licType);
            jo.put("pluginID", this.pluginID);
            jo.put("version", this.version);
            jo.put("macAddress", this.macAddress);
            jo.put("licLock", this.licLock);
            jo.put("machineID", this.machineID);
            jo.put("vendor", this.vendor);
            jo.put("projectID", this.projectID);
            jo.put("pluginLife", this.pluginLife);
            jo.put("startTime", this.startTime);
            jo.put("available", this.available);
            jo.put("leftTime", this.leftTime);
            jo.put("trial", this.trial);
        } catch (JSONException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // Reads back the same thirteen keys that toJSONObject writes.
        this.licType = jo.optString("licTypeChecked");
        this.pluginID = jo.optString("pluginID");
        this.version = jo.optString("version");
        this.macAddress = jo.optString("macAddress");
        this.vendor = jo.optString("vendor");
        this.licLock = jo.optString("licLock");
        this.machineID = jo.optString("machineID");
        this.projectID = jo.optString("projectID");
        this.pluginLife = jo.optString("pluginLife");
        this.startTime = jo.optString("startTime");
        this.available = jo.optBoolean("available");
        this.leftTime = jo.optInt("leftTime");
        this.trial = jo.optBoolean("trial");
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 比较
     * @param o
     * @return
     */
    public boolean equals(Object o) {
        // Two records with the same pluginID and version are equal even if their type, life or
        // availability differ. ComparatorUtils handles null ids.
        return o instanceof PluginLicense &&
                ComparatorUtils.equals(((PluginLicense)o).pluginID, this.pluginID) &&
                ComparatorUtils.equals(((PluginLicense)o).version, this.version);
    }

    /**
     * 生成哈希值
     * @return 生成的哈希值
     */
    public int hashCode() {
        // Built from the same two fields as equals, so equal records hash alike; if both fields
        // are null the hash is 0.
        return 31 * (this.pluginID != null ? this.pluginID.hashCode() : 0) + (this.version != null ? this.version.hashCode() : 0);
    }

    public boolean isValid() {
        // Version is not required, only id, life and license type.
        return StringUtils.isNotBlank(pluginID) && StringUtils.isNotBlank(pluginLife) && StringUtils.isNotBlank(licType);
    }

    public void jarDamage() {
        this.licType = DAMAGE;
    }

    public boolean isJarIntact() {
        // The jar counts as intact only when the plugin ID text equals the sign key text exactly;
        // extra characters in the key file make it fail.
        String securityKey = pluginID;
        String authentificateKey = getAuthorizedSignKey();
        return ComparatorUtils.equals(securityKey, authentificateKey);
    }

    public boolean isJarDamage() {
        return ComparatorUtils.equals(licType, DAMAGE);
    }

    public void setPluginInfoFromXml(PluginLicense info) {
        // Copies every data field except pluginID and authorize, so this record keeps its own
        // identity and signing source.
        licType = info.getLicType();
        available = info.isAvailable();
        leftTime = info.getLeftTime();
        licLock = info.getLicLock();
        macAddress = info.getMACAddress();
        machineID = info.getMachineID();
        pluginLife = info.getPluginLife();
        projectID = info.getProjectID();
        startTime = info.getStartTime();
        trial = info.isTrial();
        vendor = info.getVendor();
        version = info.getVersion();
    }
    
	private String readPluginSignKeyFile(String path) {
		try {
			// A missing file or an unsupported encoding yields "", which matches no non-empty
			// pluginID.
			return IOUtils.inputStream2String(new FileInputStream(new File(path)), "UTF-8");
		} catch (FileNotFoundException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
