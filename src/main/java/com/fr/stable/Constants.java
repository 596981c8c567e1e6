/*
 * Holds the codes shared across the core library: border and axis line styles, text and axis
 * alignment, tick marks, image layout, cell types, language ids, length units, resolutions and
 * request parameter names. Nested classes P and PF hold the parameter names for privileges and for
 * system components. Numbers are unique only within their own group; LINE_NONE, CENTER,
 * IMAGE_TILED and TICK_MARK_NONE are all 0. A stored code therefore means something only when it
 * is compared against the group its field was set from.
 */
package com.fr.stable;

/**
 * 公共常量
 */
public interface Constants {
    //边框的各种的名字
    int LINE_NONE = 0;
    int LINE_THIN = 1;
    int LINE_MEDIUM = 2;
    int LINE_DASH = 3;
    int LINE_HAIR = 4;
    int LINE_THICK = 5;
    int LINE_DOUBLE = 6;
    int LINE_DOT = 7;
    int LINE_MEDIUM_DASH = 8;
    int LINE_DASH_DOT = 9;
    int LINE_MEDIUM_DASH_DOT = 10;
    int LINE_DASH_DOT_DOT = 11;
    int LINE_MEDIUM_DASH_DOT_DOT = 12;
    int LINE_SLANTED_DASH_DOT = 13;
    int LINE_HAIR2 = 14;
    int LINE_DOUBLE_DOT = 15;
    //报表块/图表块的边框样式
    int LINE_LARGE = 16;
    //坐标轴样式
    int LINE_CHART_THIN_ARROW = 21;//细箭头
    /**
     * The axis arrow styles start at 21, so they never collide with the cell border styles 0 to
     * 16.
     */
    int LINE_CHART_MED_ARROW = 22;//中等箭头
    int LINE_CHART_THICK_ARROW = 23;//宽箭头

    //初始化状态
    byte NOT_INIT = 0;
    byte INITED = 1;

    String SOFT_LOCK_NAME = "System";

    //文本对齐的各种样式
    int CENTER = 0;
    int TOP = 1;
    int LEFT = 2;
    int BOTTOM = 3;
    int RIGHT = 4;
    /**
     * RIGHT_TOP is 8 because 5 to 7 are already used by the tick label placements below.
     */
    int RIGHT_TOP = 8; // 右上
    int INSIDE = 5; //刻度标签线 在 刻度值线 内部
    int OUTSIDE = 6; //刻度标签线 在 刻度值线 外部
    int AXISINSIDE = 7;//刻度标签线 与 刻度值线 相对于坐标轴 在 绘制图形内部
    //坐标轴显示位置
    Integer[] AXIS_POSITION = new Integer[]{new Integer(TOP),
            new Integer(LEFT),
            new Integer(RIGHT),
            new Integer(BOTTOM)
    };

    // 图表刻度线
    int TICK_MARK_NONE = 0; // 无刻度
    int TICK_MARK_INSIDE = 1; // 内部
    int TICK_MARK_OUTSIDE = 2; // 外部
    int TICK_MARK_CROSS = 3; // 穿过

    /**
     * These bytes reuse 5 to 8, the same numbers as INSIDE, OUTSIDE, AXISINSIDE and RIGHT_TOP, so
     * they must not be mixed with the alignment codes above.
     */
    byte GENERAL = 5;
    byte DISTRIBUTED = 6;
    byte INNER = 7;
    byte OUTER = 8;

    //图片伸缩类型的各种样式
    byte IMAGE_DEFAULT = 3;
    byte IMAGE_TILED = 0;
    byte IMAGE_CENTER = 1;
    byte IMAGE_EXTEND = 2;
    byte IMAGE_ADJUST = 4;

    //基本类型的各种样式
    int TYPE_IMAGE = 6;
    int TYPE_FORMULA = 7;
    int TYPE_CURRENT = 10;
    int TYPE_INTEGER_CO = 17;
    /**
     * Only two type codes are offered here, the integer type first and then the formula type.
     */
    int[] DISPLAY_TYPES = new int[]{
            TYPE_INTEGER_CO,  //类型名称：整数
            TYPE_FORMULA,  // 公式类型
    };

    byte TOP_TO_BOTTOM = 0;
    byte LEFT_TO_RIGHT = 1;
    byte NONE = 2;

    // 语言编码
    int LANGUAGE_SIMPLIFIED_CHINESE = 1,  // 简体中文
            LANGUAGE_ENGLISH = 2,  // 英文
            LANGUAGE_JAPANESE = 3,  // 日文
            LANGUAGE_TRADITIONAL_CHINESE = 4,  // 繁体中文
            LANGUAGE_KOREA = 5; // 韩语

    /**
     * These two objects serve only as identity markers, so test them with ==; neither equals null
     * or the other.
     */
    Object INIT_NULL = new Object();//表示该配置项是空值的话, 那么用INIT_NULL表示填过, 而不需要再填了
    Object INIT_NOT_NULL = new Object();//表示该配置项不是空值的话, 那么用INIT_NOT_NULL表示填过, 而不需要再填了

    //单位类型的各种样式
    short UNIT_MM = 0;
    short UNIT_CM = 1;
    short UNIT_INCH = 2;
    short UNIT_PT = 3;//磅


    //单位自定义类:FU,Float Unit 浮点单位
    // 1 Pt = 1/72 inch
    /**
     * 1英寸 = 72Pt
     */
    int HUNDRED_FU_PER_INCH = 36576;
    /**
     * Every unit is a whole number of FU, with 3657600 FU to the inch, and each HUNDRED_ value is
     * its FU value divided by 100. For example, 3657600 / 72 gives 50800 per point, 3657600 / 2.54
     * gives 1440000 per centimetre, and 3657600 / 96 gives 38100 per old pixel.
     */
    int FU_PER_INCH = 3657600;

    int HUNDRED_FU_PER_PT = 508;
    int FU_PER_PT = 50800;

    int HUNDRED_FU_PER_CM = 14400;
    int FU_PER_CM = 1440000;

    int HUNDRED_FU_PER_MM = 1440;
    int FU_PER_MM = 144000;

    int HUNDRED_FU_PER_OLD_PIX = 381;
    int FU_PER_OLD_PIX = 38100;


    // 默认的打印输出的分辨率
    int DEFAULT_PRINT_AND_EXPORT_RESOLUTION = 72;   // 72个像素表示一英寸

    // 默认的web显示输出的分辨率
    int DEFAULT_WEBWRITE_AND_SCREEN_RESOLUTION = 96;   // 96个像素表示一英寸

    // 计算字体字型布局文件的默认分辨率
    int DEFAULT_FONT_PAINT_RESOLUTION = 72;

    /**
     * This paint resolution equals the web and screen value of 96 pixels per inch, not the 72 used
     * for print and font layout.
     */
    int FR_PAINT_RESOLUTION = 96;

    /**
     * -1 stands for "no value" where an int field cannot be null.
     */
    int NULL = -1;

    final static String __LOCALE__ = "__locale__";
    final static String __FR_LOCALE__ = "fr_locale";
    // WebParams

    String FR_USERNAME = "fr_username";
    String FR_PASSWORD = "fr_password";

    String FR_USERID = "fr_userid";

    String REMEMBER = "fr_remember";
    String ORIGINAL_URL = "originalURL";

    /**
     * These are the string forms of the indices 0 to 7, for use where an argument is looked up by
     * a string key.
     */
    String ARG_0 = "0";
    String ARG_1 = "1";
    String ARG_2 = "2";
    String ARG_3 = "3";
    String ARG_4 = "4";
    String ARG_5 = "5";
    String ARG_6 = "6";
    String ARG_7 = "7";

    /**
     * 权限系统的参数名称
     */
    final class P {
        /**
         * 字符串,用户名
         */
        public static final String PRIVILEGE_USERNAME = "fr_username";

        /**
         * 字符串,权限字符串
         */
        public static final String PRIVILEGE_AUTHORITY = "fr_authority";

        /**
         * 字符串,部门和职位字符串
         */
        public static final String PRIVILEGE_DEPARTMETN_AND_POST = "fr_userposition";

        /**
         * 布尔值,是否是root用户
         */
        public static final String PRIVILEGE_ISROOT = "fr_isroot";

        /**
         * 字符串, 扩充的Privilege
         */
        public static final String PRIVILEGE_OUTER_AUTHORITY = "fr_free_authority";

        /**
         * 字符串, 验证用户身份字符串
         */
        public static final String PRIVILEGE_AUTHENCATION_KEY = "fr_authentication_key";

        /**
         * 字符串,当前是系统admin点开页签，用来加载浏览器cookie中的其他用户信息
         */
        public static final String FR_CURRENT_PRIVILEGE_LOADER = "fr_current_privilege_loader";

    }

    /**
     * 系统底层组件的参数名称
     */
    final class PF {
        /**
         * 数字签名的输出列表
         */
        public static final String FR_DIGITALSIGNATURE_INFO = "fr_dsigninfo";

        /**
         * Like the other PF names, these are request parameter keys, and they all start with the
         * fr_ prefix.
         */
        public static final String FR_DIGITALSIGNATURE_CURRENT_TIME = "fr_dscurrenttime";

        public static final String FR_NO_CHECK_HYPERLINK_ATTRIBUTE = "fr_nocheck_hyperlinkinfo";

        /**
         * 从模板的原始url地址传递下来的参数
         */
        public static final String TEMPLATE_ORIGINAL_URL = "fr_template_originalUrl";

    }
}
