package com.fr.base;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;

/**
 * Reading spreadsheet files through the POI library.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * Throws when the POI classes that read both .xls and .xlsx files are not on the classpath.
     */
    public static void checkThirdJarPOI() throws ClassNotFoundException {
        Class.forName("org.apache.poi.ss.usermodel.WorkbookFactory");
        Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
    }

    /**
     * @return whether the POI classes that read both .xls and .xlsx files are on the classpath
     */
    public static boolean checkThirdJarSupportPOI() {
        try {
            checkThirdJarPOI();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static Object getHSSFCellValueNoFormula(HSSFCell cell) {
        return getCellValueNoFormula(cell);
    }

    /**
     * The cell's value; a formula cell gives its last calculated result, a blank cell null. Whole
     * numbers come as Integer or Long, dates as java.util.Date.
     */
    public static Object getCellValueNoFormula(Cell cell) {
        if (cell == null) {
            return null;
        }
        CellType type = cell.getCellTypeEnum();
        if (type == CellType.FORMULA) {
            // A formula cell is read by the type of its cached result, so the formula itself is
            // not evaluated here.
            type = cell.getCachedFormulaResultTypeEnum();
        }
        switch (type) {
            case NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    return cell.getDateCellValue();
                }
                double d = cell.getNumericCellValue();
                // Whole numbers in the long range become integers: 3.0 gives Integer 3,
                // 3000000000.0 gives Long, and 2.5 stays a Double.
                if (d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE) {
                    long l = (long) d;
                    return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
                }
                return d;
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            default:
                return null;
        }
    }
}
