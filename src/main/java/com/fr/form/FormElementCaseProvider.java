/*
 * Declares what a form element case must offer: reading and writing itself and its style as XML,
 * building a page set from a parameter map and a widget session or from a cached result, and
 * writing a page set out as an HTML or JSON tag. It also covers rendering to images, producing a
 * result workbook, reading cells and rows, renaming table data and exporting to a stream. A page
 * set returned by generateNewPageSet or generateCachedPageset has the type that toHtmlTag and
 * toJsonTag take as their last argument.
 */
package com.fr.form;

import com.fr.base.DynamicUnitList;
import com.fr.data.TableDataSource;
import com.fr.general.DeclareRecordType;
import com.fr.page.PageSetCreater;
import com.fr.page.PageSetProvider;
import com.fr.report.ResultWorkBookProvider;
import com.fr.script.Calculator;
import com.fr.stable.DependenceProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public abstract interface FormElementCaseProvider
  extends XMLReadable, DependenceProvider
{
  /** Constant.*/
  public static final String XML_TAG = "FormElementCase";
  public static final String DIR_SUFFIX = "Dir";
 
  public abstract void writeXML(XMLPrintWriter writer);
 
  public abstract void readXML(XMLableReader reader);

  public abstract PageSetProvider generateNewPageSet(Map<String, Object> parameterMap, WidgetSessionIDInfor sessionIDInfor);
 
  public abstract PageSetProvider generateCachedPageset(FormElementCaseResultProvider caseResultHTML);

  /**
   * Only the HTML variant declares a checked Exception, so its callers must catch or rethrow it,
   * while toJsonTag needs neither.
   */
  public abstract void toHtmlTag(int sessionID, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer, String page_width, PageSetProvider pageSet) throws Exception;
 
  public abstract void toJsonTag(int sessionID, HttpServletRequest req, SessionIDInfor sessionIDInfor, PrintWriter writer, String page_width, PageSetProvider pageSet);

  public abstract Object clone() throws CloneNotSupportedException;
  
  public abstract void readStyleXML(XMLableReader reader);

  public abstract void writeStyleXML(XMLPrintWriter writer);

  public abstract BufferedImage toImage(Calculator c, int woleft, int wotop);
  
  /**
   * Adds a parameter map to the three-argument overload, plus a flag saying whether those
   * parameters were modified.
   */
  public abstract BufferedImage toImage(Calculator c, int woleft, int wotop, Map<String, Object> parameterMap, boolean parameterModified);

  public abstract void setTabledataSource(TableDataSource tableDataSource);

  public abstract void setName(String elementCaseName);
   
  public abstract String getName();
      
  public abstract void executeAll(WidgetSessionIDInfor sessionIDInfor, Map<String, Object> parameterMap);

  public abstract int resolveExpandAttr(WidgetSessionIDInfor sessionIDInfor, String key);

  public abstract Object resolveVariable(WidgetSessionIDInfor sessionIDInfor, ColumnRowRange location, CalculatorProvider calculator);

  public abstract Object getCellElementValue(int c, int r);

  public abstract void convertCellElementDictionary(Map dic);
 
  public abstract ResultWorkBookProvider getResultBook(Map<String, Object> parameterMap);
 
  public abstract Iterator cellIterator();
  
  public abstract DynamicUnitList getRowHeightList_DEC();
  
  public abstract DynamicUnitList getColumnWidthList_DEC();

  /**
   * Returns a Set, so each table data name appears at most once.
   */
  public abstract Set<String> getCellTableDataSet();
  
  public abstract boolean renameTableData(String name, String newName);

  /**
   * Takes the result workbook and a page set creator along with the request, session and record
   * type, and writes its output to the given stream.
   */
  public abstract void export(OutputStream out, ResultWorkBookProvider resultReport, 
    PageSetCreater pageSetCreater, HttpServletRequest req, SessionIDInfor sessionIDInfor, 
    DeclareRecordType recordType);
}
