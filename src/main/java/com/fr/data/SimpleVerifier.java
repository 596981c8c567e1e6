/*
 * Implements Verifier as a fixed result that only holds a status, a message and the cells in
 * error. isValid always returns true, and the item methods store nothing: getVerifyItem gives null
 * and getVerifyItemsCount gives 0. toMessage and mixJSONObject produce text from the status they
 * are passed, not from the stored one. toJSONObjectContent marks the object as unsupported, and
 * XML reading and writing do nothing.
 */
package com.fr.data;

import com.fr.general.Inter;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Map;

public class SimpleVerifier implements Verifier {

    private Status type;
    private String message;
    private String[] columnRows;

    public SimpleVerifier(){
    }

    /**
     * Each of the three fields is taken as given, with no check for null.
     */
    public SimpleVerifier(Status type, String message, String[] columnRows){
        this.type = type;
        this.message = message;
        this.columnRows = columnRows;
    }

    /**
     * 验证过程中出错的地方
     *
     * @return 出错的地方
     */
    @Override
    public String[] getColumnRows() {
        return columnRows;
    }

    /**
     * 设置录错了的地方
     *
     * @param columnRows 出错了的地方
     */
    public void setColumnRows(String[] columnRows) {
        this.columnRows = columnRows;
    }

    /**
     * 获取验证的结果
     *
     * @return 验证的结果（状态和信息）
     */
    @Override
    public Status getType() {
        return type;
    }

    /**
     * 设置验证的结果
     *
     * @param status    验证结果状态
     */
    @Override
    public void setType(Status status) {

    }

    /**
     * 获取验证内容
     *
     * @return  返回验证的内容
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * 设置验证内容
     *
     * @param message 验证的内容
     */
    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * 生成验证结果是否成功
     *
     * @return 生成结果成功：true 失败：false
     */
    @Override
    public boolean isValid() {
        // Always reports success, whatever the stored status is.
        return true;
    }

    /**
     * 添加验证的内容
     *
     * @param item 添加的内容
     */
    @Override
    public void addVerifyItem(VerifyItem item) {

    }

    /**
     * 获取验证的内容
     *
     * @param index    索引位置
     */
    @Override
    public VerifyItem getVerifyItem(int index) {
        return null;
    }

    /**
     * 获取验证内容的数量
     *
     * @return 验证内容大小
     */
    @Override
    public int getVerifyItemsCount() {
        // Stays 0 because addVerifyItem keeps nothing.
        return 0;
    }

    /**
     * 清除验证的内容
     */
    @Override
    public void clearVerifyItems() {

    }

    /**
     * 验证执行
     *
     * @param calculator    计算容器
     */
    @Override
    public void execute(Calculator calculator) throws Exception {

    }

    /**
     * 获取表达式接口
     *
     * @return 表达式接口
     */
    @Override
    public FormulaProvider getFormula() {
        return null;
    }

    /**
     * 设置sheet列行map
     *
     * @param sheetColumnRowMap 设置sheet&columnRow map
     */
    @Override
    public void setSheetColumnRowMap(Map<Object, Object> sheetColumnRowMap) {

    }

    /**
     * 克隆
     *
     * @return 返回克隆对象
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the copy shares the columnRows array with this
        // instance.
        return super.clone();
    }

    /**
     * 绑定的控件名称
     *
     * @return 控件名称
     */
    @Override
    public String getName() {
        return null;
    }

    /**
     * 设置控件名称
     *
     * @param name 控件名称
     */
    @Override
    public void setName(String name) {

    }

    @Override
    public Object __mod_column_row(MOD_COLUMN_ROW mod_column_row) {
        // Nothing here holds a cell reference, so the shift is not applied and the argument comes
        // back unchanged.
        return mod_column_row;
    }

    /**
     * 是否是内置的验证类
     *
     * @return 内置的返回true，不是内置的返回false
     */
    @Override
    public boolean isBuiltInVerify() {
        return true;
    }

    @Override
    public String toMessage(Status type) {
        // The status argument decides, not the stored type field: ERROR returns the message and
        // every other status returns an empty string.
        return type == Status.ERROR ? getMessage() : "";
    }

    @Override
    public void mixJSONObject(JSONObject jo, Status status, int index) throws JSONException {
        if (status == Status.ERROR){
            jo.put("message",getMessage());
        } else if (status == Status.WARNING){
            // A WARNING gets the localized formula parser error text instead of the stored
            // message; SUCCESS leaves jo untouched.
            jo.put("message", Inter.getLocText("Verify-Formular_Parser_Error"));
        }
    }

    @Override
    public JSONObject toJSONObjectContent() throws JSONException{
        JSONObject jo = JSONObject.create();
        // The JSON carries only the UNSUPPORT flag, with no message or cells.
        jo.put("UNSUPPORT",true);

        return jo;
    }

    @Override
    public void readXML(XMLableReader reader) {

    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }
}
