package com.fr.data;

import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.XMLable;

import java.util.Map;

/**
 * Checks submitted values against verify items (formula and message) and reports the outcome.
 */
public interface Verifier extends XMLable {

    /**
     * Outcome of a verification.
     */
    enum Status {
        SUCCESS, ERROR, WARNING
    }

    String getName();

    void setName(String name);

    /**
     * One of SUCCESS, ERROR or WARNING.
     */
    Status getType();

    void setType(Status status);

    String getMessage();

    void setMessage(String message);

    /**
     * @return the column-rows where the verification failed
     */
    String[] getColumnRows();

    boolean isValid();

    void addVerifyItem(VerifyItem item);

    VerifyItem getVerifyItem(int index);

    int getVerifyItemsCount();

    void clearVerifyItems();

    void execute(Calculator calculator) throws Exception;

    FormulaProvider getFormula();

    void setSheetColumnRowMap(Map<Object, Object> sheetColumnRowMap);

    Object __mod_column_row(MOD_COLUMN_ROW modColumnRow);

    /**
     * @return true for the verifiers the program itself creates
     */
    boolean isBuiltInVerify();

    String toMessage(Status type);

    void mixJSONObject(JSONObject jo, Status status, int index) throws JSONException;

    JSONObject toJSONObjectContent() throws JSONException;
}
