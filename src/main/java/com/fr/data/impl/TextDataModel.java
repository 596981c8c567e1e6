/*
 * Reads a delimited text file, from a local path or an http URL, into memory as a table of trimmed
 * string cells. Reading is lazy: initial() parses every line into rowValueList on the first count
 * or value request. loadColumnName() separately reads only the first line when a column name is
 * asked for. Both open a fresh stream through getfileInputStream(), which first substitutes the
 * parameters into the path. When the file has a header, that line is parsed like any row and then
 * dropped from the data rows.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.general.FRLogger;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 文本数据集
 */
public class TextDataModel extends AbstractDataModel{
	/**
	 * Path after parameter substitution; getfileInputStream() stores the substituted value back
	 * into this field.
	 */
	private String filePath=null;
	private Parameter[] params;
	private String delimiter=null;
	/**
	 * Null until loadColumnName() runs; the null check there makes the header read happen only
	 * once.
	 */
	private List columnNameList=null;
	/**
	 * Each element is a List of String cells for one line, and rows may differ in length. Null
	 * means the file has not been parsed yet.
	 */
	private List rowValueList=null;
	/**
	 * Widest row seen while parsing, and the header line counts toward it.
	 */
	private int columnCount=0;
	private int rowCount=0;
	private boolean needColumnName=false;//是否有列名
	/**
	 * When true, empty pieces from the split are dropped, so later cells on that line move left.
	 */
	private boolean isIgnoreOneMoreDelimiter=true;//是否忽略多余分隔符

	/**
	 * A blank value means the reader is opened with the platform default charset.
	 */
	private String charset = "";//字符编码

	/**
	 * @param filePath 文件路径
	 * @param delimiter 分隔符
     * @param needColumnName 是否有列名
     * @param isIgnoreOneMoreDelimiter 是否忽略多余分隔符
	 * @param params 参数
	 * @param charset  字符编码
	 */
	public TextDataModel(String filePath, String delimiter, boolean needColumnName, boolean isIgnoreOneMoreDelimiter, Parameter[] params, String charset) {
		this.filePath=filePath;
		this.delimiter=delimiter;
		this.needColumnName =needColumnName;
		this.isIgnoreOneMoreDelimiter=isIgnoreOneMoreDelimiter;
		this.params = params;
		this.charset = charset;
	}
	
	/**
	 * 返回列数
	 * @return 列数
	 */
	public int getColumnCount() {
		initial();
		return columnCount;
	}

	/**
	 * 根据列序获得列名
	 * @param index 列序
	 * @return 列名
	 */
	public String getColumnName(int index) {
		loadColumnName();
		// Without a header, names come from the one-based position, so index 0 gives "#1". With a
		// header, an index past its cell count gives null.
		if(needColumnName){
			return (index < columnNameList.size()) ? columnNameList.get(index).toString() : null;
		}else{
			return "#"+(index + 1);
		}
	}

	/**
	 * 返回行数
	 * @return 行数
	 */
	public int getRowCount() {
		initial();
		return rowCount;
	}
	
	/**
	 * 根据行、列序返回数据
	 * @param row 行序
	 * @param column 列序
	 * @return 返回该单元格的数据
	 */
	public Object getValueAt(int row, int column) {
		initial();
		List list=(List)rowValueList.get(row);
		// Rows can be ragged, so a column past this row's length yields null instead of an
		// exception.
		return (column < list.size()) ? list.get(column) : null;
	}
	
	private void loadColumnName() {
        if(columnNameList != null) {
            return;
        }

        columnNameList = new ArrayList();

        try{

			// If the stream could not be opened it is null, the reader constructor throws, and the
			// catch below logs it, leaving the name list empty.
			InputStreamReader isr = StringUtils.isNotBlank(charset) ? new InputStreamReader(getfileInputStream(), charset) : new InputStreamReader(getfileInputStream());
			BufferedReader br = new BufferedReader(isr);
			String str = null;
			if ((str = br.readLine()) != null) {
				// Only the first line is read. It is trimmed at both ends before splitting, while
				// data rows lose only trailing whitespace.
				str = str.trim();
				String[] columnStrs = StableUtils.splitString(str, delimiter);
				if (isIgnoreOneMoreDelimiter) {
					for (int i = 0; i < columnStrs.length; i++) {
						if (StringUtils.isNotEmpty(columnStrs[i])) {
							columnNameList.add(columnStrs[i].trim());
						}
					}
				} else {
					for (int i = 0; i < columnStrs.length; i++) {
						columnNameList.add(columnStrs[i].trim());
					}
				}
			}
			br.close();
		}catch(Exception e){
            FRLogger.getLogger().error(e.getMessage(),e);
        }
	}

	private InputStream getfileInputStream(){
		try{
			// Parameters inside the path are substituted before opening. Any path containing
			// "http" is opened as a URL, and every other path as a local file.
			filePath = ParameterHelper.analyze4Templatee(filePath, params);
			if(filePath.indexOf("http")!= -1){
				URL url = new URL(filePath);
				return url.openConnection().getInputStream();
			}else{
				return new FileInputStream(filePath);
			}
		}catch(Exception e){
			FRLogger.getLogger().error(e.getMessage());
			// Failures are logged and reported as null; callers end up with empty results through
			// their own catch.
			return null;
		}
	}

	private void initial() {
		if(rowValueList!=null){
			return;
		}
		rowValueList=new ArrayList();
		try{
			InputStreamReader isr = StringUtils.isNotBlank(charset) ? new InputStreamReader(getfileInputStream(), charset) : new InputStreamReader(getfileInputStream());
			BufferedReader br = new BufferedReader(isr);
			String str = null;
			while ((str = br.readLine()) != null) {
				List tempRowList=new ArrayList();
				// Strips trailing whitespace only, so "a,b  " becomes "a,b", while leading spaces
				// stay until each cell is trimmed.
				str = str.replaceAll("\\s*$", "");
				String[] values = StableUtils.splitString(str, delimiter);
				if(isIgnoreOneMoreDelimiter) {
					for (int i = 0; i < values.length; i++) {
						if(StringUtils.isNotEmpty(values[i])){
							tempRowList.add(values[i].trim());
						}
						// Updated inside the loop, so columnCount ends as the largest kept-cell
						// count across all lines.
						columnCount = (columnCount < tempRowList.size()) ? tempRowList.size() : columnCount;
					}
				}else{
					for (int i = 0; i < values.length; i++) {
						tempRowList.add(values[i].trim());
						columnCount = (columnCount < tempRowList.size()) ? tempRowList.size() : columnCount;
					}
				}
				rowValueList.add(tempRowList);
			}

			br.close();
		}catch(Exception e){
            FRLogger.getLogger().error(e.getMessage(),e);
        }

		// Removing the parsed header here keeps data rows zero-based, but its width still counts
		// toward columnCount.
		if(needColumnName && !rowValueList.isEmpty()){
			rowValueList.remove(0);
		}

		// Stays 0 when the file could not be read, because the list is then left empty.
		rowCount=rowValueList.size();
	}

	/**
	 * 释放数据集
	 * @throws Exception 释放过程发生错误
	 */
	@Override
	public void release() throws Exception {
	}

}
