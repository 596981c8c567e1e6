/*
 * Checks that TextTableData and ExcelTableData read files from a temporary folder used as the
 * environment path. The class rule creates the folder before setEnv runs; setEnv installs a proxy
 * EnvProvider whose getPath returns that folder, so the bare file names given to the table data
 * are found there; restoreEnv puts the previous provider back after all tests.
 */
package com.fr.data.impl;

import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class FileTableDataTest {

    /**
     * As a class rule the folder exists before setEnv and is deleted only after every test in the
     * class.
     */
    @ClassRule
    public static TemporaryFolder env = new TemporaryFolder();

    /**
     * Kept so that restoreEnv can put back the global provider; otherwise later test classes in
     * the same JVM would keep the provider that points at the deleted folder.
     */
    private static EnvProvider previous;

    @BeforeClass
    public static void setEnv() {
        previous = GeneralContext.getEnvProvider();
        final String path = env.getRoot().getPath();
        GeneralContext.setEnvProvider((EnvProvider) Proxy.newProxyInstance(EnvProvider.class.getClassLoader(),
                new Class[]{EnvProvider.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every method but getPath returns null, so a method with a primitive
                        // return type would throw when called on this provider.
                        return "getPath".equals(method.getName()) ? path : null;
                    }
                }));
    }

    @AfterClass
    public static void restoreEnv() {
        GeneralContext.setEnvProvider(previous);
    }

    @Test
    public void textTableData() throws Exception {
        // a.txt has a header line and semicolons; b.txt has tabs, no header, and a trailing tab on
        // its last line.
        Files.write(new File(env.getRoot(), "a.txt").toPath(), "name;qty\nbolt;12\nnut;7\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(env.getRoot(), "b.txt").toPath(), "bolt\t12\nnut\t7\t\n".getBytes(StandardCharsets.UTF_8));
        TextTableData text = new TextTableData();
        text.setFilePath("a.txt");
        text.setDelimiter(";");
        // With setNeedColumnName(true) the first line supplies the column names, leaving two data
        // rows.
        text.setNeedColumnName(true);
        DataModel dm = text.createDataModel(Calculator.createCalculator());
        assertEquals("qty", dm.getColumnName(1));
        assertEquals(2, dm.getRowCount());
        assertEquals("nut", dm.getValueAt(1, 0));

        TextTableData tabs = new TextTableData();
        tabs.setFilePath("b.txt");
        tabs.setDelimiter("\t");
        dm = tabs.createDataModel(Calculator.createCalculator());
        // Without a header, columns are named #1, #2 and so on; the final newline adds no third
        // row, and values stay strings such as "7".
        assertEquals("#2", dm.getColumnName(1));
        assertEquals(2, dm.getRowCount());
        assertEquals("7", dm.getValueAt(1, 1));
    }

    @Test
    public void excelTableData() throws Exception {
        // The same sheets are written once as .xls and once as .xlsx, so both workbook formats
        // must read alike.
        for (Workbook wb : new Workbook[]{new HSSFWorkbook(), new XSSFWorkbook()}) {
            String name = wb instanceof HSSFWorkbook ? "parts.xls" : "parts.xlsx";
            addSheet(wb, new Object[][]{{"name", "qty"}, {"bolt", 12}, {"nut", 7}});
            // The second sheet orders its columns differently and adds shelf; reading lines the
            // sheets up by header name, so washer falls under name, 3 under qty, and shelf becomes
            // column 2.
            addSheet(wb, new Object[][]{{"qty", "name", "shelf"}, {3, "washer", "B2"}});
            OutputStream out = new FileOutputStream(new File(env.getRoot(), name));
            wb.write(out);
            out.close();

            ExcelTableData excel = new ExcelTableData();
            excel.setFilePath(name);
            excel.setNeedColumnName(true);
            DataModel dm = excel.createDataModel(Calculator.createCalculator());
            assertEquals(3, dm.getColumnCount());
            assertEquals("shelf", dm.getColumnName(2));
            assertEquals(3, dm.getRowCount());
            // A number written as a double reads back as the Integer 12, so whole numbers come
            // back as Integer.
            assertEquals(12, dm.getValueAt(0, 1));
            assertEquals("washer", dm.getValueAt(2, 0));
            assertEquals(3, dm.getValueAt(2, 1));

            // Without headers, header rows count as data: 3 rows from the first sheet plus 2 from
            // the second give 5, and the widest sheet gives columns #1 to #3.
            excel.setNeedColumnName(false);
            dm = excel.createDataModel(Calculator.createCalculator());
            assertEquals("#3", dm.getColumnName(2));
            assertEquals(5, dm.getRowCount());
            assertEquals("name", dm.getValueAt(0, 0));
        }
    }

    /**
     * Numbers are written with setCellValue(double), since POI stores numeric cells as doubles;
     * every other value is cast to String.
     */
    private static void addSheet(Workbook wb, Object[][] rows) {
        Sheet sheet = wb.createSheet();
        for (int r = 0; r < rows.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) {
                if (rows[r][c] instanceof Number) {
                    row.createCell(c).setCellValue(((Number) rows[r][c]).doubleValue());
                } else {
                    row.createCell(c).setCellValue((String) rows[r][c]);
                }
            }
        }
    }
}
