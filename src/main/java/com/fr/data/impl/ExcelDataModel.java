/*
 * Reads every sheet of an Excel workbook, from a local file or a URL, into one list of row arrays
 * that backs the data-model accessors. Each accessor calls initData first, and initData loads the
 * workbook on the first call. It tries the generic POI reader and falls back to the old-format
 * reader, then can take the first row as the column names. Rows from all sheets are appended one
 * after another, and the column count is the widest row seen in any sheet.
 */
package com.fr.data.impl;

import com.fr.base.ExcelUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.general.FRLogger;
import com.fr.general.data.TableDataException;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Excel对应的data model
 *
 */

public class ExcelDataModel extends AbstractDataModel {
    private int columnCount = 0;// 全部工作表中最多的列数
    private List<Object> columnNameList = new ArrayList<Object>();
    private List<Object[]> rowDataList = new ArrayList<Object[]>();
    /**
     * Starts as a path template; getfileInputStream overwrites it with the path after parameter
     * substitution.
     */
    private String filePath = null;
    private boolean needColumnName;
    private Parameter[] params = null;

    public ExcelDataModel(String filePath, boolean needColumnName, Parameter[] params) {
        this.filePath = filePath;
        this.needColumnName = needColumnName;
        this.params = params;
    }


    /**
     * 获取列数
     *
     * @return 数据模型的列数
     */
    public int getColumnCount() throws TableDataException {
        initData();
        return columnCount;
    }

    /**
     * 返回指定列的名称
     */
    public String getColumnName(int column) throws TableDataException {
        initData();
        // The default name is # plus the one-based index, so column 2 is named #3; with
        // needColumnName set, the header cell replaces it only when the header row reaches that
        // column.
        String columnName = '#' + String.valueOf(column + 1);
        if (needColumnName) {
            columnName = column < this.columnNameList.size() ? columnNameList.get(column).toString() : columnName;
        }
        return columnName;
    }

    /**
     * 获取行数
     *
     * @return 行数
     */
    public int getRowCount() throws TableDataException {
        initData();
        return rowDataList.size();
    }

    /**
     * 返回指定行指定列的值
     *
     * @param rowIdx 行号
     * @param colIdx 列号
     * @return 指定行指定列的值
     */
    public Object getValueAt(int rowIdx, int colIdx) throws TableDataException {
        initData();
        // Rows read before a wider row keep their shorter arrays, so a column past the end of a
        // row reads as null instead of failing.
        if (colIdx >= rowDataList.get(rowIdx).length) {
            return null;
        }
        return rowDataList.get(rowIdx)[colIdx];
    }

    private void initData() {
        // A non-empty row list means the data is already loaded; a workbook that yields no rows is
        // therefore read again on every accessor call.
        if (!rowDataList.isEmpty()) {
            return;
        }
        try {

            ExcelUtils.checkThirdJarPOI();
            // initExcel7Data catches its own exceptions, so the old-format path runs when the POI
            // check throws.
            initExcel7Data();
        } catch (Exception e) {
            //如果报异常就尝试用2003的方式取值
            initExcel3Data();
        }
        if (needColumnName && rowDataList.size() > 0) {
            // The header is the first row of the first sheet that has rows; it is taken out of the
            // data so that getRowCount excludes it.
            columnNameList = Arrays.asList(rowDataList.get(0));
            rowDataList.remove(0);
        }
    }

    private void initExcel3Data() {
        try {
            POIFSFileSystem fs = new POIFSFileSystem(getfileInputStream());
            HSSFWorkbook wb = new HSSFWorkbook(fs);
            int sheetCount = wb.getNumberOfSheets();
            for (int i = 0; i < sheetCount; i++) {
                HSSFSheet sheet = wb.getSheetAt(i);
                int first = sheet.getFirstRowNum();
                int last = sheet.getLastRowNum();
                // A sheet whose last row index is 0 and whose row 0 is absent has no rows at all,
                // so it is skipped.
                if (last == 0 && sheet.getRow(0) == null) { //空表
                    continue;
                }
                for (int j = first; j <= last; j++) {
                    HSSFRow row = sheet.getRow(j);
                    if (row == null) {
                        continue;
                    }
                    int length = row.getLastCellNum();
                    // columnCount is a running maximum across all sheets: a 3-cell row followed by
                    // a 5-cell row gives arrays of length 3 and 5, and a later 2-cell row still
                    // gets length 5.
                    if (length > columnCount) {
                        columnCount = length;
                    }
                    Object[] rowValue = new Object[columnCount];
                    for (int c = 0; c < columnCount; c++) {
                        // Indices past the row's own cells are still read, which fills the array
                        // up to the current column count.
                        HSSFCell cell = row.getCell(c);
                        rowValue[c] = ExcelUtils.getHSSFCellValueNoFormula(cell);
                    }
                    rowDataList.add(rowValue);
                }
            }
        } catch (FileNotFoundException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    private void initExcel7Data() {
        InputStream is = null;
        try {
            is = getfileInputStream();
            if (is == null) {
                return;
            }
            // WorkbookFactory detects the format from the stream, so this path handles both old
            // and new workbook formats.
            Workbook wb = WorkbookFactory.create(is);
            int sheetCount = wb.getNumberOfSheets();
            for (int i = 0; i < sheetCount; i++) {
                Sheet sheet = wb.getSheetAt(i);
                int first = sheet.getFirstRowNum();
                int last = sheet.getLastRowNum();
                if (last == 0 && sheet.getRow(0) == null) { //空表
                    continue;
                }
                for (int j = first; j <= last; j++) {
                    Row row = sheet.getRow(j);
                    if (row == null) {
                        continue;
                    }
                    int length = row.getLastCellNum();
                    if (length > columnCount) {
                        columnCount = length;
                    }
                    Object[] rowValue = new Object[columnCount];
                    for (int c = 0; c < columnCount; c++) {
                        // CREATE_NULL_AS_BLANK passes missing cells to the value helper as blank
                        // cells rather than as null.
                        Cell cell = row.getCell(c, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
                        rowValue[c] = ExcelUtils.getCellValueNoFormula(cell);
                    }
                    rowDataList.add(rowValue);
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } finally {
            // The stream is closed here whether or not reading succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    public void release() throws Exception {
    }

    private InputStream getfileInputStream() {
        try {
            // Parameters are substituted into the template first; the result is stored back into
            // filePath, so later calls start from the resolved path.
            filePath = ParameterHelper.analyze4Templatee(filePath, params);
            // Any path that contains http anywhere is opened as a URL; every other path is opened
            // as a local file.
            if (filePath.indexOf("http") != -1) {
                URL url = new URL(filePath);
                return url.openConnection().getInputStream();
            } else {
                return new FileInputStream(filePath);
            }
        } catch (Exception e) {
            // A failure is only logged and null is returned, and initExcel7Data treats null as no
            // data.
            FRLogger.getLogger().error(e.getMessage());
            return null;
        }
    }
}
