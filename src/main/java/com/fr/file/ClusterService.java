/*
 * Holds one cluster node's role flags, address and names, and reads and writes them as one
 * ClusterService XML element. Role flags and the service name steer how ClusterConfigManager picks
 * the self and main nodes.
 */
package com.fr.file;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 服务节点
 */
public class ClusterService implements XMLable {

	// 是否为自身所在机器
	private boolean isSelf = false;

	// 当前机器是否为主控服务器机器
	private boolean isMain = false;

	// 是否为主控服务器所在机器的普通服务器
	private boolean isVice = false;

	private String ip = null;

	private String port = null;

	private String serviceName = null;

	private String webAppName = ""; //当前机器webappName

	public ClusterService() {
	}

	public boolean isSelf() {
		return isSelf;
	}

	public void setSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public boolean isMain() {
		return isMain;
	}

	public void setMain(boolean isMain) {
		this.isMain = isMain;
	}

	/**
	 * Sets both flags together so the node stays either main or vice, never both.
	 */
	public void switchHostToVice() {
		this.isMain = false;
		this.isVice = true;
	}

	public void switchViceToHost() {
		this.isMain = true;
		this.isVice = false;
	}

	public boolean isVice() {
		return isVice;
	}

	public void setVice(boolean isVice) {
		this.isVice = isVice;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Role flags come from the element's attributes; the four child elements are read by tag name,
	 * trimmed, and a missing value leaves the field unchanged.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			setSelf(reader.getAttrAsBoolean("isSelf", false));
			setMain(reader.getAttrAsBoolean("isMain", false));
			setVice(reader.getAttrAsBoolean("isVice", false));
		} else if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if ("ip".equals(tag)) {
				String val = reader.getElementValue();
				if (val != null) {
					setIp(val.trim());
				}
			} else if ("port".equals(tag)) {
				String val = reader.getElementValue();
				if (val != null) {
					setPort(val.trim());
				}
			} else if ("ServiceName".equals(tag)) {
				String val = reader.getElementValue();
				if (val != null) {
					setServiceName(val.trim());
				}
			} else if("WebAppName".equals(tag)){
				String val = reader.getElementValue();
				if (val != null) {
					setWebAppName(val.trim());
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// Writes the three flags as attributes and the four fields as child elements under the tag
		// names readXML expects.
		writer.startTAG("ClusterService")
				.attr("isSelf", isSelf)
				.attr("isMain", isMain)
				.attr("isVice", isVice)

				.startTAG("ServiceName")
				.textNode(serviceName)
				.end()

				.startTAG("ip").textNode(ip).end()
				.startTAG("port").textNode(port).end()
				.startTAG("WebAppName").textNode(webAppName).end()

				.end();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
    public String getWebAppName() {
        return webAppName;
    }
    public void setWebAppName(String webAppName) {
        this.webAppName = webAppName;
    }
}
