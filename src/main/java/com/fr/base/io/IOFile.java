/*
 * Serves as the base for template types that are written as one XML document and encrypted on
 * export. export builds the document in memory in a fixed order: the root tag from openTag, the
 * subclass body from mainContent, then designer version, preview type and template ID, then every
 * registered attribute mark. The finished bytes then pass through
 * XMLEncryptUtils.encodeInputStream. On reading, readDesign restores version, ID and preview type
 * from a child node, and readExtra rebuilds attribute marks through the plugin registry. The marks
 * live in a map keyed by XML tag that is created lazily and deep-copied by clone.
 */
package com.fr.base.io;

import com.fr.base.FRContext;
import com.fr.data.AbstractTableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ProductConstants;
import com.fr.stable.StringUtils;
import com.fr.stable.core.UUID;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLVersion;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

/**
 * 读文件时需要用到的类
 * 包含了一些抽象的读写方法
 */
public abstract class IOFile extends AbstractTableDataSource {
	
    /**
     * Holds the designer version last read from a template and stays null until readDesign sees a
     * DesignerVersion attribute; export writes the running designer's version, not this value.
     */
    private String designerVersion = null;
    protected XMLVersion xmlVersion = null;
	// 模板的唯一标记
	private String templateID = null;
	// 模板的预览类型
	private int previewType;

	/**
	 * 定义模板类型为写/分析的类型常量
	 */
	public static final int DEFAULT_PREVIEW_TYPE = 0;
	public static final int WRITE_PREVIEW_TYPE = 1;
	public static final int ANA_PREVIEW_TYPE = 2;

	/**
	 * Keyed by each mark's xmlTag, so it holds at most one mark per tag; it stays null until the
	 * first addAttrMark, which getAttrMark, writeExtra and clone all check for.
	 */
	private Map<String, IOFileAttrMark> attrMarkMap = null;

    /**
     * Adding a second mark with the same xmlTag replaces the first.
     */
    public void addAttrMark(IOFileAttrMark attrMark){
    	if(attrMarkMap == null){
    		attrMarkMap = new HashMap<String, IOFileAttrMark>();
    	}
    	attrMarkMap.put(attrMark.xmlTag(), attrMark);
	}
    
    /**
     * 初始化模板ID
     */
    public void initTemplateID(){
    	this.templateID = String.valueOf(UUID.randomUUID());
    }

    /**
     * 获得模板ID，唯一标识
     * @return 模板ID
     */
    public String getTemplateID() {
    	return templateID;
    }

    /**
     * 获取指定的标记类型
     * @param xmlTag IOFileAttrMark Tag
     * @return IOFileAttrMark
     */
    public <T extends IOFileAttrMark> T getAttrMark(String xmlTag) {
    	if (attrMarkMap == null) {
			return null;
		}
    	// Unchecked cast: if the caller's T differs from the class stored under the tag, the
    	// ClassCastException surfaces at the call site, not here.
    	return (T)attrMarkMap.get(xmlTag);
	}

    /**
     * 从流读取文件
     * @param inp 输入流。
     * @exception Exception if there is any kind of problem with loading 
     */
    public abstract void readStream(InputStream inp) throws Exception;

    /**
     * 写
     * @param out 输出流。
     * @return 写成功则返回true。
     * @exception Exception if there is any kind of problem with writing 
     */
    public boolean export(OutputStream out) throws Exception {
    	
    	//将字符输出到内存中的字节数组中，以便加密
    	ByteArrayOutputStream bytesio = new ByteArrayOutputStream();
    	// The whole document goes to a memory buffer first, because encryption works on the
    	// complete text rather than on a stream.
    	XMLPrintWriter writer = XMLPrintWriter.create(bytesio);
    	writer.startTAG(this.openTag());
    	
        this.mainContent(writer);
        this.writeDesign(writer);
        this.writeExtra(writer);

        writer.end();
        writer.flush();
        writer.close();

        //对字节数组加密，并从流中读出
        InputStream in = XMLEncryptUtils.encodeInputStream(new ByteArrayInputStream(bytesio.toByteArray()));

        //读出加密后的内容，写入输出流后关闭
        ByteArrayOutputStream byteio = new ByteArrayOutputStream();
        // The result is copied byte by byte into a second buffer; with no key set,
        // encodeInputStream hands back the unencrypted bytes unchanged.
        int i;
        while ((i = in.read()) != -1) {
        	byteio.write(i);
        }

        byteio.writeTo(out);

        byteio.flush();
        byteio.close();
        
        out.flush();
        // The caller's stream is closed here, so it cannot be written to after export returns.
        out.close();

        return true;
    }
    
	protected abstract String openTag();
	
	protected abstract void mainContent(XMLPrintWriter writer);

    /**
     * Only a child node carries these attributes; a missing TemplateID or PreviewType keeps the
     * current value, and a missing DesignerVersion leaves designerVersion as it was.
     */
    protected void readDesign(XMLableReader reader) {
        if (reader.isChildNode()) {
            String dv = reader.getAttrAsString("DesignerVersion", null);
            if (dv != null) {
                this.designerVersion = dv;

                // A template saved by a newer designer only produces a logged warning; reading
                // carries on.
                if (isHigherThanCurrent(this.designerVersion)) {
                    FRContext.getLogger().log(Level.WARNING, Inter.getLocText("FR-Designer_Template-Version-Warning"));
                }
            }


            this.templateID = reader.getAttrAsString("TemplateID", this.templateID);

            this.previewType = reader.getAttrAsInt("PreviewType", this.previewType);

        }
    }

    /**
     * 获取模板的设计器版本
     * @return 设计器版本
     */
    public String getXMLDesignerVersion(){
        return designerVersion;
    }

    /**
     * 获取xml版本
     * @return xml版本
     */
    public XMLVersion getXmlVersion() {
        return xmlVersion;
    }

    /**
     * A null or blank version is never treated as newer; otherwise ComparatorUtils.compare against
     * the running designer's version decides.
     */
    protected boolean isHigherThanCurrent(String version) {
        if (StringUtils.isBlank(version)) {
            return false;
        }

        return ComparatorUtils.compare(version, ProductConstants.DESIGNER_VERSION) > 0;
    }

    private void writeDesign(XMLPrintWriter writer) {
        writer.startTAG("DesignerVersion").attr("DesignerVersion", ProductConstants.DESIGNER_VERSION);
        writer.end();

        // previewType is written as an int, using the constants above: 0 default, 1 write, 2
        // analysis.
        writer.startTAG("PreviewType").attr("PreviewType", this.previewType);
        writer.end();
        // 写TemplateID
        writer.startTAG("TemplateID").attr("TemplateID", templateID);
        writer.end();
    }

    /**
     * 动态属性标记的存储机制是：每一个属性都有一个xmlTag。
     * 遍历已注册的扩展标记，读取与当前标签对应的内容。
     */
    protected void readExtra(XMLableReader reader) {
        if (reader.isChildNode()) {
            String readTag = reader.getTagName();
            XMLable readXMLObject;
            // Each registered plugin mark whose tag equals the current tag is cloned and the clone
            // parses this node, so the registry's prototype is never filled in; if several plugins
            // share a tag, the last one added wins in the map.
            for (IOFileAttrMark create_mark : ExtraClassManager.getInstance().<IOFileAttrMark>getArray("IOFileAttrMark")) {
				//如果插件和报表中的XML_TAG一样
                if (readTag.equals(create_mark.xmlTag())) {
                    readXMLObject = create_mark.clone();
					//根据创建的可插拔标记对这个模版继续解析
					reader.readXMLObject(readXMLObject);
					addAttrMark((IOFileAttrMark) readXMLObject);
                }
            }
        }
    }

    /**
     * Marks are written in HashMap iteration order, each under its map key as the tag name.
     */
    private void writeExtra(XMLPrintWriter writer) {
		//扩展标记的写出
        if (this.attrMarkMap != null) {
            Iterator<Entry<String, IOFileAttrMark>> iterator = this.attrMarkMap.entrySet().iterator();
            while (iterator.hasNext()) {
				Map.Entry<String, IOFileAttrMark> entry = iterator.next();
				GeneralXMLTools.writeXMLable(writer, entry.getValue(), entry.getKey());
			}
        }
    }
    
    public int getPreviewType() {
		return this.previewType;
	}

	public void setPreviewType(int previewType) {
		this.previewType = previewType;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Fields copied by super.clone would share the same mark map, so marks are cloned one by
        // one into a new map; without this, editing a mark on the copy would change the original.
        IOFile ioFile = (IOFile) super.clone();
        // 相应也要复制标记
        if (this.attrMarkMap != null) {
        	Map<String, IOFileAttrMark> attrMarkMap = new HashMap<String, IOFileAttrMark>();
            Iterator<Entry<String, IOFileAttrMark>> iterator = this.attrMarkMap.entrySet().iterator();
            while (iterator.hasNext()) {
            	Map.Entry<String, IOFileAttrMark> entry = iterator.next();
				attrMarkMap.put(entry.getKey(), entry.getValue().clone());
			}
            ioFile.attrMarkMap = attrMarkMap;
        }
        return ioFile;
    }
}
