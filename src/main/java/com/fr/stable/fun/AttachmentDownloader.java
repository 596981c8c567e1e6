package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Extension for downloading several files under one name; download gets the request, the response,
 * the file name and the file URLs.
 */
public interface AttachmentDownloader extends Immutable {
    String XML_TAG = "AttachmentDownloader";

    int CURRENT_LEVEL = 1;

    /**
     * 下载所有文件
     *
     * @param req      请求
     * @param res      回复
     * @param fileName
     * @param fileUrls
     */
    void download(HttpServletRequest req, HttpServletResponse res, String fileName, String[] fileUrls) throws Exception;

    /**
     * 客户端下载脚本
     *
     * @param fileName
     * @return
     */
    String createDownloadScript(String fileName);
}
