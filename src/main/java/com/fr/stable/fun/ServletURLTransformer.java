package com.fr.stable.fun;

import com.fr.stable.CheckOut;
import com.fr.stable.fun.mark.Mutable;

import javax.servlet.http.HttpServletRequest;

/**
 * 针对报表执行的url,需要做特殊处理的，可以用插件来处理.
 *
 */
public interface ServletURLTransformer extends Mutable {
    
    /**
     * Each method maps one kind of path or URL; where nothing changes, the input must be returned
     * as it is.
     */
    public static final String XML_TAG = "ServletURLTransformer";
    
	public static final int CURRENT_LEVEL = 1;
	

    /**
     * 运行时url的转变
     * @param req 请求
     * @param url 转发目标地址
     * @return 用处理后的地址替换原地址
     */
    String transform(HttpServletRequest req, StringBuilder url);

    /**
     * 资源路径的处理，无插件则保证原样输出.
     * @param path 路径
     * @param env 校验
     * @return 处理后的资源路径
     */
    String prefixForResource(String path, CheckOut env);

    /**
     * 图片转变
     * @param reportPath 当前所在报表的路径
     * @param imageURL 当前报表中图片路径
     * @return 转变后的图片路径
     */
    String prefixForImage(String reportPath, String imageURL);

    /**
     * 导出路径的处理，无效果、则保证原样输出.
     * 这里比较不一样的是，要增加一个对象，对象或者为FRPDFExporter， FRExcelExporter,或者为FRExportService.
     * @param path 导出路径
     * @param exporter 导出对象
     * @param pattern 日期格式
     * @return 导出转化后的路径
     */
    String prefixForWrite(String path, Object exporter, String pattern);
}
