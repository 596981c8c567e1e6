/*
 * Encodes images into bytes, stores them in an attachment cache, and serves a cached attachment
 * over HTTP by id, either as Base64 text or as image bytes that may be redrawn at a requested
 * size. The addAttachment overloads write the image through IOUtils and register the bytes with
 * AttachmentCacheManager under the kind "image". The output method finds the bytes through
 * AttachmentSource and, for non-Base64 requests, calls isAdjust and then changeImageLayout. Any
 * failure while redrawing falls back to the stored bytes.
 */
package com.fr.web;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.data.cache.AttachmentCacheManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AttachmentHelper {
	
	/**
	 * 添加图片，格式, 名字
	 * @param image 添加的图形
	 * @param suffix 后缀名
	 * @param name 文件名
	 * @return 添加的图形对应的Attachment
	 */
	public static Attachment addAttachment(Image image, String suffix, String name){
		// A blank name becomes "attach", so a null name with suffix "png" is stored as
		// "attach.png".
		if(StringUtils.isBlank(name)){
			name = "attach";
		}
    	ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
    	IOUtils.writeImage(image, suffix, imageBytes);
    	return AttachmentCacheManager.addAttachment("image", name + "." + suffix, imageBytes.toByteArray());
    }
	
	/**
	 * 添加图形
	 * @param image 添加的图形
	 * @param suffix 后缀名
	 * @param w 添加的图形的宽
	 * @param h 添加的图形的高
	 * @return 添加的图形对应的Attachment
	 */
	public static Attachment addAttachment(Image image, String suffix, int w,int h){
    	ByteArrayOutputStream imageBytes = new ByteArrayOutputStream();
    	IOUtils.writeImage(image, suffix, imageBytes);
    	// Width and height are stored with the bytes; isAdjust later needs both to be nonzero
    	// before it allows resizing.
    	return  AttachmentCacheManager.addAttachment("image", "attach." + suffix, imageBytes.toByteArray(), w, h);
	}
	
	/**
	 * 添加图形
	 * @param image 添加的图形
	 * @return 添加的图形对应的Attachment
	 */
	public static Attachment addAttachment(Image image) {
        // The null name falls through to the "attach" default, giving "attach.png".
        return addAttachment(image, "png", null);
    }
	
	/** 
	 * 添加图形
	 * @param image 添加的图形
	 * @param w 添加的图形的宽
	 * @param h 添加的图形的高
	 * @return 添加的图形对应的Attachment
	 */
	public static Attachment addAttachment(Image image, int w, int h) {
        return addAttachment(image, "png", w, h);
    }

    /**
     * Does nothing when the request has no id parameter.
     */
    public static void output(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");

        if (id != null) {
            byte[] content = null;
            Attachment am = AttachmentSource.getAttachment(id);
            if(am != null){
            	content = am.getBytes();
            }
            // An unknown id, or an attachment without bytes, yields an empty body instead of an
            // error.
            if (content == null) {
                content = new byte[0];
            }
            
            // The Base64 branch sets no content type and skips resizing.
            if("base64".equals(WebUtils.getHTTPRequestParameter(req, "format"))) {
                content = Base64.encode(content).getBytes("ISO-8859-1");
            } else {
                res.setContentType("image/png");
                if(isAdjust(req, am)){
                	content = changeImageLayout(content, am, req);
                }
            }
            // Errors from writing, flushing or closing are ignored, so the method does not throw
            // once the response has started.
            OutputStream os = res.getOutputStream();
            try {
                os.write(content);
            } catch (Exception e) {
            }
            try {
                os.flush();
                os.close();
            } catch (Exception e) {
            }
        }
    }
    
    public static boolean isAdjust(HttpServletRequest req, Attachment am){
    	if(am == null){
    		return false;
    	}
    	String isAdjust = WebUtils.getHTTPRequestParameter(req, "isAdjust");
    	// Resizing is on unless the parameter is exactly "false", so a missing parameter counts as
    	// on.
    	if(!ComparatorUtils.equals(isAdjust,"false") && am.getWidth() != 0 && am.getHeight() != 0){
    		return true;
    	}
    	return false;
    }
    
    public static byte[] changeImageLayout(byte[] bytes, Attachment am, HttpServletRequest req){
    	try{
	    	String filename = am.getFilename();
	    	// The format is the text after the last dot, so "chart.png" gives "png"; a name
	    	// without a dot gives the whole name.
	    	String format = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
	    	if ("gif".equalsIgnoreCase(format)) {
				return bytes;
			}
	    	ByteArrayInputStream bais = new ByteArrayInputStream(bytes, 0, bytes.length);
	    	BufferedImage bi = ImageIO.read(bais);
	    	int imageWidth = am.getWidth();
	    	int imageHeight = am.getHeight();
	    	String heightStr = WebUtils.getHTTPRequestParameter(req, "height");
			String widthStr = WebUtils.getHTTPRequestParameter(req, "width");
			// The request values override the stored size one at a time: stored 200x100 with
			// width=50 gives 50x100. A non-numeric value throws, which the catch below turns into
			// the original bytes.
			if(StringUtils.isNotEmpty(heightStr)){
				imageHeight = Integer.parseInt(heightStr);
			}
			if(StringUtils.isNotEmpty(widthStr)){
				imageWidth = Integer.parseInt(widthStr);
			}
	    	// The decoded image is painted onto a new canvas of the target size and then
	    	// re-encoded in the original format.
	    	BufferedImage tempImg = CoreGraphHelper.createBufferedImage(imageWidth, imageHeight, 4);
	    	Graphics2D g = tempImg.createGraphics();
	    	g.setPaint(Color.WHITE);
	    	GraphHelper.paintImage(g, imageWidth, imageHeight, bi, 4, -1, 0,
					-1, -1, true);
	    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    	ImageIO.write(tempImg, format, baos);
	    	return baos.toByteArray();
    	}catch(Exception | OutOfMemoryError e){
    		FRContext.getLogger().error(e.getMessage());
    	}
    	return bytes;
    }
}
