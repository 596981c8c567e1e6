/*
 * Holds the outcome of one verification item: its message, formula, cells in error, a
 * sheet-to-cell map and a status. It also turns the message into text or JSON for a given status,
 * the same way SimpleVerifier does.
 */
package com.fr.data;

import com.fr.general.Inter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;

import java.util.Map;

/**
 * VerifyItem的执行结果,包括验证结果(message),符合哪一条件( formula)等等.
 */
public class VerifyResult {
    private String message;
    private String[] columnRows;
    private Map sheetColumnRowMap = null;
    /**
     * A new result counts as SUCCESS until setType changes it.
     */
    private Verifier.Status type = Verifier.Status.SUCCESS;
    private FormulaProvider formula;

    /**
     * 构造函数
     */
    public VerifyResult() {

    }

    public FormulaProvider getFormula() {
        return formula;
    }

    public void setFormula(FormulaProvider formula) {
        this.formula = formula;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String[] getColumnRows() {
        return columnRows;
    }

    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }

    public void setSheetColumnRowMap(Map<Object, Object> sheetColumnRowMap) {
        this.sheetColumnRowMap = sheetColumnRowMap;
    }

    public Map getSheetColumnRowMap() {
        return sheetColumnRowMap;
    }

    public Verifier.Status getType() {
        return type;
    }

    public void setType(Verifier.Status type) {
        this.type = type;
    }

    /**
     * 错误信息
     *
     * @return 返回验证失败的信息
     */
    public String toMessage(Verifier.Status type) {
        // Uses the status argument, not the stored type, so toMessage(ERROR) returns the message
        // even on a result marked SUCCESS.
        return type == Verifier.Status.ERROR ? getMessage() : "";
    }

    public void mixJSONObject(JSONObject jo, Verifier.Status status, int index) throws JSONException {
        if (status == Verifier.Status.ERROR){
            jo.put("message",getMessage());
        } else if (status == Verifier.Status.WARNING){
            // WARNING writes the localized parser error text, and any other status leaves jo
            // unchanged.
            jo.put("message", Inter.getLocText("Verify-Formular_Parser_Error"));
        }
    }
}
