/*
 * Static helpers that turn images and byte arrays into Base64 text and back, handing the codec
 * itself to Base64EncoderDecoder and image bytes to IOUtils and ImageIO.
 */
package com.fr.base;

import com.fr.general.IOUtils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * 本类用于将系统中需要base64编码的数据进行base64编码。<br>
 */

public class Base64 {

    private Base64() {
    }

    private static final int BUFFER_SIZE = 256;

    /**
     * 将Image转成《byte[]ba》再进行base64编码
     *
     * @param image 图片
     * @param type  图片类型
     * @return 返回编码后的字串
     */
    public static String encode(Image image, String type) {
        // A null image yields an empty string rather than an exception.
        if (image == null) return "";

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        IOUtils.writeImage(image, type, output);
        byte[] bytes = output.toByteArray();
        return encode(bytes);
    }

    /**
     * 对byte[]进行base64编码
     *
     * @param ba 传入byte[]数组
     * @return 返回编码后的字串
     */
    public static String encode(byte[] ba) {
    	// The encoded bytes become a String using the platform default charset.
    	return new String(Base64EncoderDecoder.encodeBase64(ba));
    }

    /**
     * 对字串进行base64解码
     *
     * @param str 字串
     * @return 返回解码后的byte[]
     */
    public static byte[] decode(String str) {
    	// A null str throws NullPointerException here, and the text is turned into bytes with the
    	// platform default charset before decoding.
    	return  Base64EncoderDecoder.decodeBase64(str.getBytes());
    }

    /**
     * base64解密
     *
     * @param encodeStr 要解密的字串
     * @return 返回解密后获得的图片
     */
    public static BufferedImage base64Decoder(String encodeStr) {
        BufferedImage image = null;
        try {
            byte[] buffer = decode(encodeStr);
            for (int i = 0; i < buffer.length; ++i) {
                if (buffer[i] < 0) {
                    buffer[i] += 256;
                }
            }
            ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer, 0, buffer.length);
            // ImageIO.read returns null when no registered reader recognises the data, so a null
            // result can mean an unknown format as well as a caught failure.
            image = ImageIO.read(inputStream);

            return image;
        } catch(Exception e) {
            // 解码失败时返回null
        }
        return image;
    }
}
