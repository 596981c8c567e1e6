package com.fr.stable.fun;

import com.fr.stable.fun.impl.AbstractFunctionProcessor;

/**
 * 所有的FunctionProcessor都在这个interface内部把ID号，DescID号统一下，可以有效避免ID号的重复。
 * 如果是系统内部使用的ID号，比如顾问扩展控件，那么重用就不可视为重复
 * 注: 如果不是系统内部，重用了这个ID号，那么这样就很糟糕了, 扩展的用户可能会遭到一些奇怪的异常。
 * <p/>
 * <p/>
 */
public interface FunctionProcessor {

    /**
     * 对应plugin.xml配置的FunctionProcessor
     */
    String XML_TAG = "FunctionProcessor";

    /**
     * When adding an ID, check it against every constant here. 21 and 28 are also returned as
     * literals by the processors below.
     */
    int SSAS = 15;

    int ESSBASE = 16;

    int HANA = 17;

    int SAP = 18;

    int PIE_VAN_CHARTS = 56;

    int ID_EMAIL = 28;

    int ID_PRIVILEGE_CONTROL = 21;

    /**
     * Overrides nothing, so it carries only AbstractFunctionProcessor's defaults.
     */
    FunctionProcessor NULL_FUNC = new AbstractFunctionProcessor() {
    };


    /**
     * 限制控制插件
     */
    FunctionProcessor PRIVILEGE_CONTROL = new AbstractFunctionProcessor() {
        @Override
        public int getId() {
            // This literal must stay equal to ID_PRIVILEGE_CONTROL (21).
            return 21;
        }

        @Override
        public String getLocaleKey() {
            return "FR-Engine_PrivilegeControl";
        }
    };

    FunctionProcessor EMAIL = new AbstractFunctionProcessor() {

        @Override
        public int getId() {
            // This literal must stay equal to ID_EMAIL (28).
            return 28;//发送邮件
        }

        @Override
        public String getLocaleKey() {
            return "FR-Designer_Email";
        }
    };

    /**
     * 获得那个拓展函数的ID号
     *
     * @return function id.
     */
    int getId();


    /**
     * 获得函数的说明
     *
     * @return function description.
     */
    String toString();

    /**
     * 记录扩展的函数
     *
     * @param processor function processor.
     */
    void recordFunction(FunctionProcessor processor);

    /**
     * 记录扩展的函数
     *
     * @param functionId function id.
     */
    void recordFunction(int functionId);

    /**
     * 获取描述的多语言key
     *
     * @return Multilingual key
     * @example FR-Designer_Share_Component_Description
     */
    String getLocaleKey();

}
