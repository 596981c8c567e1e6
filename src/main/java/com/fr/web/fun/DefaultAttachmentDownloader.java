/*
 * Downloads stored attachments over HTTP. A single id is sent as one file, with the content type
 * and extension header chosen from its filename suffix. Several ids are packed into one total.zip
 * with GBK entry names, and a repeated filename is renamed by counting its earlier duplicates. The
 * browser starts the download through a window.open script built from the path.
 */
package com.fr.web.fun;

import com.fr.base.Utils;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.ComparatorUtils;
import com.fr.stable.fun.impl.AbstractAttachmentDownloader;
import com.fr.web.Browser;

import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 默认的下载附件的实现
 */
public class DefaultAttachmentDownloader extends AbstractAttachmentDownloader {
    
    /**
     * Public, and created lazily by the synchronized getInstance.
     */
    public static DefaultAttachmentDownloader instance = null;
    
    public synchronized static DefaultAttachmentDownloader getInstance() {
        if (instance == null) {
            instance = new DefaultAttachmentDownloader();
        }
        
        return instance;
    }
    
    private DefaultAttachmentDownloader(){
        
    }
    
    /**
     * 创建Download脚本
     *
     * @param path 路径
     * @return 创建的字符串脚本
     */
    @Override
    public String createDownloadScript(String path) {
        return "window.open('" + path + "')";
    }
    
    /**
     * 下载文件
     *
     * @param request 请求
     * @param response 响应
     * @param id 附件ID
     * @param allAids AIDs
     * @throws Exception 异常
     */
    @Override
    public void download(HttpServletRequest request, HttpServletResponse response, String id, String[] allAids) throws Exception {
        // An empty allAids writes nothing. For exactly one element, the id argument is downloaded
        // rather than allAids[0].
        if (allAids.length == 1) {
            downloadFile(request, response, id);
        } else if (allAids.length > 1) {
            downloadFileArr(request, response, allAids);
        }
    }

    private void downloadFile(HttpServletRequest req, HttpServletResponse response, String aid) throws Exception {
        Attachment attachment = AttachmentSource.getAttachment(aid);
        // An unknown id leaves the response untouched.
        if (attachment != null) {
            byte[] data = attachment.getBytes();
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "max-age=180");
            String fileName = attachment.getFilename().trim();
            // The trimmed filename is encoded for the browser resolved from the request.
            response.setHeader("Content-disposition",
                    "attachment; filename=" + Browser.resolve(req).getEncodedFileName4Download(fileName));
            //根据文件后缀设置内容类型
            String name = fileName.toLowerCase();
            // Suffixes are matched on a lowercased copy, so REPORT.PDF counts as pdf while the
            // header keeps the original case.
            if (name.endsWith(".pdf")) {
                response.setContentType("application/pdf");
                response.setHeader("extension", "pdf");
            } else if (name.endsWith(".xls")) {
                response.setContentType("application/x-excel");
                response.setHeader("extension", "xls");
            } else if (name.endsWith(".doc")) {
                response.setContentType("application/msword");
                response.setHeader("extension", "doc");
            } else if (name.endsWith(".svg")) {
                response.setContentType("image/svg+xml");
                response.setHeader("extension", "svg");
            } else if (name.endsWith(".csv")) {
                response.setContentType("application/octet-stream");
                response.setHeader("extension", "csv");
            } else if (name.endsWith(".txt")) {
                response.setContentType("application/octet-stream");
                response.setHeader("extension", "txt");
            } else {
                // Any other suffix falls back here, including .xlsx and .docx, since neither ends
                // with .xls or .doc.
                response.setContentType("application/x-msdownload");
            }
            OutputStream out = response.getOutputStream();
            out.write(data);
            out.flush();
            out.close();
        }
    }

    private void downloadFileArr(HttpServletRequest req, HttpServletResponse response, String[] areAllAids) throws Exception {
        Attachment attachment;
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "max-age=180");
        response.setHeader("Content-disposition", "attachment; filename=total.zip");
        response.setContentType("application/x-msdownload");

        ServletOutputStream out = response.getOutputStream();

        ZipOutputStream zos = new ZipOutputStream(out);
        // Entry names are written in GBK.
        zos.setEncoding("GBK");
        ZipEntry zipEntry;
        byte[] data;
        // Ids with no attachment are skipped, so the zip may hold fewer entries than ids, or none.
        for (int k = 0; k < areAllAids.length; k++) {
            attachment = AttachmentSource.getAttachment(areAllAids[k]);
            if (attachment == null) {
                continue;
            }
            String name = attachment.getFilename();
            // sameNameNumber counts earlier existing attachments with the identical original
            // filename. lastSameNameAttachmentName holds that repeated name, and isNewWorkBook is
            // set when it ends in a parenthesised number.
            int sameNameNumber = 0;
            int isNewWorkBook = 0;
            String lastSameNameAttachmentName = "";
            String lastSameAidAttachmentName = "";
            // Every earlier id is fetched again, and comparisons use original filenames, never the
            // renamed entry names.
            for (int i = 0; i < k; i++) {
                Attachment previous = AttachmentSource.getAttachment(areAllAids[i]);
                if (previous == null) {
                    continue;
                }
                lastSameAidAttachmentName = previous.getFilename();
                if (ComparatorUtils.equals(name, lastSameAidAttachmentName)) {
                    sameNameNumber++;
                    lastSameNameAttachmentName = lastSameAidAttachmentName;
                    // Requires both parentheses, the last '(' before the last ')', and text
                    // between them that Utils.isNumeric accepts.
                    if (lastSameNameAttachmentName.indexOf('(') != -1
                            && lastSameNameAttachmentName.indexOf(')') != -1
                            && lastSameNameAttachmentName.lastIndexOf('(') < lastSameNameAttachmentName.lastIndexOf(')')
                            && Utils.isNumeric(lastSameNameAttachmentName.substring(lastSameNameAttachmentName.lastIndexOf('(') + 1, lastSameNameAttachmentName.lastIndexOf(')')))) {
                        isNewWorkBook = 1;
                    }
                }
            }
            // A name without a dot gets the count appended, so a second report becomes report(1).
            if (sameNameNumber > 0) {
                if (isNewWorkBook == 1) {
                    // The existing number is increased by the duplicate count. Three attachments
                    // named Book(1).xls become Book(1).xls, Book(2).xls and Book(3).xls.
                    name = lastSameNameAttachmentName.substring(0, lastSameNameAttachmentName.lastIndexOf('(') + 1)
                            + (Integer.parseInt(lastSameNameAttachmentName.substring(lastSameNameAttachmentName.lastIndexOf('(') + 1, lastSameNameAttachmentName.lastIndexOf(')')), 10)
                            + sameNameNumber)
                            + lastSameNameAttachmentName.substring(lastSameNameAttachmentName.lastIndexOf(')'), lastSameNameAttachmentName.length());
                } else if (lastSameNameAttachmentName.lastIndexOf('.') == -1) {
                    //无后缀名时直接在末尾加序号
                    name = lastSameNameAttachmentName + "(" + sameNameNumber + ")";
                } else {
                    // The count goes before the last dot, so three a.pdf files become a.pdf,
                    // a(1).pdf and a(2).pdf.
                    name = lastSameNameAttachmentName.substring(0, lastSameNameAttachmentName.lastIndexOf('.')) + "(" + sameNameNumber + ")" + lastSameNameAttachmentName.substring(lastSameNameAttachmentName.lastIndexOf('.'), lastSameNameAttachmentName.length());
                }
            }
            data = attachment.getBytes();
            zipEntry = new ZipEntry(name);
            zos.putNextEntry(zipEntry);
            zos.write(data);
        }

        zos.flush();
        // Closing the zip stream also closes the servlet output stream beneath it.
        zos.close();
    }
}
