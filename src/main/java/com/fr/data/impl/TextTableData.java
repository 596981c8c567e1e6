/*
 * Holds the settings of a text-file data set and saves them to and loads them from XML. The
 * settings are path, delimiter, charset, header flag, empty-piece handling and parameters.
 * createDataModel() builds a TextDataModel from them: it resolves the parameters with the
 * calculator, resolves a local path against the environment path, and passes the delimiter through
 * an optional plugin processor. The new model reads the file only when first queried. A tab
 * delimiter is written to XML as "TTT" and turned back into a tab when read. equals() compares the
 * file settings but not the parameters.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.SpecialCharProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取文本文件
 */
public class TextTableData extends FileTableData implements XMLable,DirectoryConnectionContainer {
	/**
	 * Raw delimiter as configured. getDelimiter() may rewrite it, while writeXML() and equals()
	 * use this stored value.
	 */
	private String delimiter=null;
	/**
	 * An empty string makes the model open the file with the platform default charset.
	 */
	private String charset = "";
	private Parameter[] params;
	private boolean isIgnoreOneMoreDelimiter=true;//是否忽略多余分隔符
	/**
	 * Either a path containing "http", used as is, or a path taken relative to the environment
	 * path.
	 */
	private String filePath=null;
	private boolean needColumnName=false;//是否有列名

    public Parameter[] getParams() {
        return params;
    }

    public void setParams(Parameter[] params) {
        this.params = params;
    }

    @Override
    public Parameter[] getParameters(Calculator calculator) {
        // Never returns null: a missing parameter array becomes an empty one.
        return this.params == null ? new Parameter[0] : this.params;
    }

    /**
	 * 获取保存的选中路径
	 * @return 路径
	 */
	@Override
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * 设置保存的选中路径
	 * @param filePath 路径
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * 是否有列名
	 * @return 是，则返回true
	 */
	public boolean needColumnName() {
		return needColumnName;
	}
	
	/**
	 * 设置是否有列名
	 * @param needColumnName 有列名，则为true
	 */
	public void setNeedColumnName(boolean needColumnName) {
		this.needColumnName = needColumnName;
	}
	
	/**
	 * 返回分隔符
	 * @return 分隔符
	 */
	public String getDelimiter() {
		// Looks up a plugin-registered SpecialCharProcessor. When one exists it rewrites the
		// delimiter before use; otherwise the stored value is returned unchanged.
		ExtraClassManagerProvider manager = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
		if(manager != null){
			SpecialCharProcessor processor = (SpecialCharProcessor) manager.getSingle("SpecialCharProcessor");
			if(processor != null){
				return processor.processChar(delimiter);
			}
		}
		return delimiter;
	}

	/**
	 * 返回字符编码
	 * @return 字符编码
	 */
	public String getCharset(){
		return charset;
	}

	/**
	 * 设置字符编码
	 * @param charset  字符编码
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}

	/**
	 * 创建数据模型
	 * @param calculator 计算器
	 * @return 数据集合
	 */
	@Override
	public DataModel createDataModel(Calculator calculator) {
        // Parameters evaluated by the calculator replace the stored array and stay in the field
        // for later calls. An empty result leaves the stored parameters as they were.
        Parameter[] parameters = Parameter.providers2Parameter(Calculator.processParameters(calculator, params));
        params = ArrayUtils.isEmpty(parameters) ? params : parameters;
		return new TextDataModel(getAppendFilePath(),getDelimiter(),needColumnName, isIgnoreOneMoreDelimiter, params, charset);
	}

	private String getAppendFilePath() {
		// Any path containing "http" counts as remote and is returned without joining.
		if(filePath != null && filePath.indexOf("http") != -1){
			return filePath;
		}
		// Local paths are stored relative to the environment directory, so a path "data/a.txt"
		// reaches the model joined under the environment path.
		String path = GeneralContext.getEnvProvider().getPath();
		return StableUtils.pathJoin(path, filePath);
	}

	/**
	 * 设置分隔符
	 * @param delimiter 分隔符
	 */
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	/**
	 * 忽略多余分隔符
	 * @return 是，则返回true
	 */
	public boolean isIgnoreOneMoreDelimiter() {
		return isIgnoreOneMoreDelimiter;
	}
	
	/**
	 * 设置忽略多余分隔符
	 * @param isIgnoreOneMoreDelimiter 忽略多余分隔符
	 */
	public void setIgnoreOneMoreDelimiter(boolean isIgnoreOneMoreDelimiter) {
		this.isIgnoreOneMoreDelimiter = isIgnoreOneMoreDelimiter;
	}
	
	/**
	 * XML文件读取接口
	 * @param reader XML读取器
	 */
	@Override
	public void readXML(XMLableReader reader) {
        // Only child nodes are handled. Attributes missing from the element leave the current
        // values, except charset, which resets to an empty string.
        if(reader.isChildNode()) {
            String tagName=reader.getTagName();
            if("TextTableDataAttr".equals(tagName)) {
    			String dir= reader.getAttrAsString("delimiter", null);
    			if(dir != null){
	    			// Tabs are stored as "TTT" in XML, matching writeXML().
	    			if (dir.equals("TTT")) { //制表符以TTT保存
	    				setDelimiter("\t");
	    			} else {
	    				setDelimiter(dir);
	    			}
    			}

                this.charset = reader.getAttrAsString("charset", "");

                String filePath= reader.getAttrAsString("filePath", null);
                if(filePath!=null)
                    this.filePath=filePath;
                String needColumnName= reader.getAttrAsString("needColumnName", null);
                if(needColumnName!=null)
                    setNeedColumnName(Boolean.valueOf(needColumnName).booleanValue());
                String isIgnoreOneMoreDelimiter= reader.getAttrAsString("isIgnoreOneMoreDelimiter", null);
                // This match is case-sensitive: only exactly "true" turns on ignoring empty
                // pieces.
                if(isIgnoreOneMoreDelimiter!=null)
	                if(isIgnoreOneMoreDelimiter.equals("true"))
	                	setIgnoreOneMoreDelimiter(true);
	                else
	                	setIgnoreOneMoreDelimiter(false);

            } else if ("Parameters".equals(tagName)) {
				// Collects only Parameter children. An empty Parameters element leaves the
				// existing params untouched.
				final List<Parameter> tmpParameterList = new ArrayList<Parameter>();

				reader.readXMLObject(new XMLReadable() {
					@Override
					public void readXML(XMLableReader reader) {
						if ("Parameter".equals(reader.getTagName())) {
							tmpParameterList.add(StableXMLUtils.readParameter(reader));
						}
					}
				});

				if (!tmpParameterList.isEmpty()) {
					params = new Parameter[tmpParameterList.size()];
					tmpParameterList.toArray(params);
				}
			}
        }
	}
	
	/**
	 * XML文件写入接口
	 * @param writer 写入器
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		String del = delimiter;
		// A tab is written as "TTT" so that readXML() can restore it.
		if (del.equals("\t")) {
			del = "TTT";
		}
		writer.startTAG("TextTableDataAttr").attr("delimiter", del).attr("charset", charset)
        .attr("needColumnName", needColumnName())
		      .attr("isIgnoreOneMoreDelimiter", isIgnoreOneMoreDelimiter()).
        attr("filePath", getFilePath()).end();
        // Parameters go in their own element after the attribute tag, and readXML() reads them
        // back as the "Parameters" child.
        StableXMLUtils.writeParameters(writer, this.params);

    }
	
	
	/**
	 * 判断两个文本数据集的配置是否相同
	 */
	@Override
	public boolean equals(Object obj) {
		// Two instances with the same file settings but different parameters compare equal.
		return obj instanceof TextTableData
				&& isIgnoreOneMoreDelimiter == ((TextTableData)obj).isIgnoreOneMoreDelimiter
				&& needColumnName == ((TextTableData)obj).needColumnName
				&& ComparatorUtils.equals(delimiter, ((TextTableData)obj).delimiter)
				&& ComparatorUtils.equals(charset, ((TextTableData)obj).charset)
				&& ComparatorUtils.equals(filePath, ((TextTableData)obj).filePath);
	
	}
}
