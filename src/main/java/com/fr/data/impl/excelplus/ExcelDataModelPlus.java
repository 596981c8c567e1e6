/*
 * Every accessor calls init() first, so the file is opened and parsed only on first use and the
 * parsed names and rows are kept until release() clears them. init resolves parameters in the file
 * path, parses the workbook and fills columnNames and rows together, assigning them only at the
 * end. Both methods are synchronized on the instance, so a release cannot clear the lists while a
 * load is under way.
 */
package com.fr.data.impl.excelplus;

import com.fr.base.ExcelUtils;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.general.data.TableDataException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of every sheet of an .xls or .xlsx file, read at first use. With column names, the
 * first row of each sheet names its columns, and sheets are joined by those names (a name not seen
 * before adds a column); without, columns are #1, #2... by position.
 */
public class ExcelDataModelPlus extends AbstractDataModel {

    private String filePath;
    private boolean needColumnName;
    private Parameter[] params;
    private List<String> columnNames;
    private List<Object[]> rows;

    public ExcelDataModelPlus(String filePath, boolean needColumnName, Parameter[] params) {
        this.filePath = filePath;
        this.needColumnName = needColumnName;
        this.params = params;
    }

    public int getColumnCount() throws TableDataException {
        init();
        return columnNames.size();
    }

    public String getColumnName(int column) throws TableDataException {
        init();
        return columnNames.get(column);
    }

    public int getRowCount() throws TableDataException {
        init();
        return rows.size();
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        init();
        Object[] values = rows.get(row);
        // Rows may be shorter than the column count (a short line in the file, or an earlier sheet
        // read before later sheets added columns), so missing cells read as null.
        return column < values.length ? values[column] : null;
    }

    /**
     * Drops the rows; the file is read again at next use.
     */
    public synchronized void release() throws Exception {
        super.release();
        rows = null;
        columnNames = null;
    }

    /**
     * Returns at once when rows are loaded; on failure rows stay null, so the next call tries the
     * file again.
     */
    private synchronized void init() throws TableDataException {
        if (rows != null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        List<Object[]> data = new ArrayList<Object[]>();
        int width = 0;
        try {
            String path = ParameterHelper.analyze4Templatee(filePath, params);
            // Any resolved path starting with "http", including https, is opened as a URL;
            // anything else as a local file.
            InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path);
            try {
                Workbook workbook = WorkbookFactory.create(in);
                for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                    int[] index = null;
                    for (Iterator<Row> it = workbook.getSheetAt(s).rowIterator(); it.hasNext(); ) {
                        Row row = it.next();
                        // POI returns -1 for a row with no cells, so the max gives an empty array
                        // instead of a negative size.
                        Object[] values = new Object[Math.max(row.getLastCellNum(), 0)];
                        for (int c = 0; c < values.length; c++) {
                            values[c] = ExcelUtils.getCellValueNoFormula(row.getCell(c));
                        }
                        if (!needColumnName) {
                            width = Math.max(width, values.length);
                            data.add(values);
                        } else if (index == null) {
                            // The first row of each sheet maps that sheet's positions to global
                            // columns: sheet 1 with header A,B gives names [A,B]; sheet 2 with
                            // header B,C gives index [1,2] and names [A,B,C].
                            index = new int[values.length];
                            for (int c = 0; c < values.length; c++) {
                                // A blank header cell is named by its position, e.g. "#3" for the
                                // third, and joins any column already called that.
                                String name = values[c] == null ? "#" + (c + 1) : values[c].toString();
                                index[c] = names.indexOf(name);
                                if (index[c] < 0) {
                                    names.add(name);
                                    index[c] = names.size() - 1;
                                }
                            }
                        } else {
                            // Sized to the names known so far, so rows of earlier sheets are
                            // shorter than those added after a later sheet brings new columns.
                            Object[] mapped = new Object[names.size()];
                            // Cells to the right of the sheet's header row are dropped.
                            for (int c = 0; c < Math.min(values.length, index.length); c++) {
                                mapped[index[c]] = values[c];
                            }
                            data.add(mapped);
                        }
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a bad path or a workbook format error, comes out as a
            // TableDataException carrying the cause.
            throw new TableDataException(e.getMessage(), e);
        }
        // Without column names, names are padded to the widest row: widths 2 and 4 give #1..#4.
        // With column names, width stays 0, so nothing is added.
        for (int c = names.size(); c < width; c++) {
            names.add("#" + (c + 1));
        }
        columnNames = names;
        rows = data;
    }
}
