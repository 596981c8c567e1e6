package com.fr.report.fun;

import com.fr.stable.fun.Level;
import com.fr.stable.fun.mark.Immutable;

import java.io.File;
import java.util.List;

/**
 * 导出截图Processor,返回前端JSON用
 * */
public interface ExportImageProcessor<T> extends Level, Immutable {

    /**
     * xml配置如下: <Miscellaneou>
     * <ExportImageProcessor class=""/>
     * </ExportImageProcessor>
     */
    String XML_TAG = "ExportImageProcessor";

    int CURRENT_LEVEL = 1;

    /**
     * 邮件导出截图，截图文件不能直接使用邮件api发送，需要自己取出邮件content编辑后发送邮件
     * @param report
     * @param cptFile
     * @param result
     * @param emails
     * @param exporter
     */
    void exportImageWithEmail(T report, File cptFile, List<File> result, String emails, Callback<List<File>, File> exporter) throws Exception;

    /**
     * 截屏
     * @param report  resultworkbook
     * @param cptPath 当前操作的latpl路径
     * @return 截图文件
     */
    List<File> exportImage(T report, String cptPath) throws Exception;

    /**
     * Hook that exportImageWithEmail receives as Callback<List<File>, File>.
     */
    interface Callback<U, V> {
        void callback(U u, V v);
    }

}
