/*
 * Turns values read from a database into objects a report can display. resolveOtherValue passes
 * strings and Primitive values through unchanged and sends FRFile, Clob, ClobDelegate, Blob,
 * BlobDelegate, BinaryObject and FArray values to type-specific helpers. Most binary paths end in
 * bytes2Object. It tries to parse the bytes as an image, using a plugin ImageParserProcessor when
 * one is registered and otherwise parseImage with a TIFF fallback. If no image results, it returns
 * a string or registers an attachment with AttachmentCacheManager. Most failures are logged and
 * become an empty string or null instead of propagating.
 */
package com.fr.data;

import com.fr.data.cache.AttachmentCacheManager;
import com.fr.data.core.db.BinaryObject;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.data.core.db.handler.ClobDelegate;
import com.fr.file.WebImage;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.general.IOUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ImageParserProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.FRFile;
import com.fr.third.JAI.ByteArraySeekableStream;
import com.fr.third.JAI.ImageCodec;
import com.fr.third.JAI.ImageDecoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/*
工作在数据核心范围之外的工具类.
*/
public class DataUtils {

    /*
      * 请求输入流的字节数据在request属性中的键.
      */
    public static final String REQ_IN = "__inputstream__";

    /*
      * 短于此长度的文本数据直接作为字符串返回.
      */
    private static final int BYTE_LENGTH = 10;

    /**
     * Private so the class, which has only static members, is never instantiated.
     */
    private DataUtils() {

    }

    /**
     * 把Clob对象转化成string,是个数据处理工具类
     *
     * @param clob Clob对象
     * @return String 转化之后的字符串
     */
    public static String clob2String(Clob clob) {
        // A null Clob yields an empty string rather than null.
        if (clob == null) {
            return "";
        }
        try {
            Reader reader = clob.getCharacterStream();
            return reader2String(reader);
        } catch (SQLException e) {
            // A failure to obtain the character stream is logged, and the method falls through to
            // return an empty string.
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return "";
    }


    /**
     * 根据一个Reader得到字符串
     *
     * @param reader 字符读取解释器
     * @return 字符串
     */
    public static String reader2String(Reader reader) {
        // A null reader yields an empty string, the same as a null Clob in clob2String.
        if (reader == null) {
            return "";
        }

        StringWriter writer = new StringWriter();
        try {
            IOUtils.copyCharTo(reader, writer);
            StringBuffer buffer = writer.getBuffer();
            // On success both streams are closed here. On IOException each is closed in its own
            // try, so a failure closing the reader still lets the writer be closed.
            reader.close();
            writer.close();
            return buffer.toString();
        } catch (IOException e) {
            try {
                reader.close();
            } catch (IOException e1) {
                FRLogger.getLogger().error(e1.getMessage(), e1);
            }
            try {
                writer.close();
            } catch (IOException e1) {
                FRLogger.getLogger().error(e1.getMessage(), e1);
            }
            // Any text copied before the failure is discarded.
            return "";
        }

    }

    /**
     * 把数据库里面取出来的各式各样的值(如二进制数据)转换成可显示的对象.
     *
     * @param value      数据值
     * @param isOriginal 是否按原始图片处理
     * @param isBase64   是否以base64的形式
     * @param otherOb    附件名等附加信息
     * @return 得到资源或者是path
     */
    public static Object resolveOtherValue(Object value, boolean isOriginal, boolean isBase64, Object otherOb) {
        // Same as the five-argument form with dpi set to false.
        return resolveOtherValue(value, isOriginal, isBase64, otherOb, false);
    }


    /**
     * 把数据库里面取出来的各式各样的值转换成可显示的对象,比如：
     * 1.二进制数据处理之类。
     * 2、FRFile
     *
     * @param value      数据值
     * @param isOriginal 是否按原始图片处理
     * @param isBase64   是否以base64的形式
     * @param otherOb    附件名等附加信息
     * @return 得到资源或者是path
     */
    public static Object resolveOtherValue(Object value, boolean isOriginal, boolean isBase64, Object otherOb, boolean dpi) {
        // Strings and Primitive values return before otherOb is read.
        if (value instanceof String || value instanceof Primitive) {
            return value;
        }

        // otherOb is converted once and used by the helpers as the attachment name. Null lets
        // bytes2Object derive a name from the data.
        String objectByteStr = otherOb == null ? null : otherOb.toString();

        if (value instanceof FRFile) {
            FRFile frFile = (FRFile) value;
            // Only FRFile values of type "image" are decoded. Other FRFile values are returned as
            // they are.
            if ("image".equals(frFile.getType())) {
                //处理图片数据.
                try {
                    value = ImageIO.read(new ByteArrayInputStream(frFile.getBytes()));
                } catch (IOException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                    // A decode failure returns an empty string instead of the FRFile.
                    return "";
                }
            }
        } else if (value instanceof Clob) {
            //java.sql.Clob 类型.
            value = clob2Object((Clob) value, isBase64, objectByteStr, dpi);
        } else if (value instanceof ClobDelegate) {
            value = clobDelegate2Object((ClobDelegate) value, isBase64, objectByteStr, dpi);
        } else if (value instanceof Blob) {
            value = blob2Object((Blob) value, isOriginal, isBase64, objectByteStr, dpi);
        } else if (value instanceof BlobDelegate) {
            value = blobDelegate2Object((BlobDelegate) value, isOriginal, isBase64, objectByteStr, dpi);
        } else if (value instanceof BinaryObject) {
            BinaryObject ob = (BinaryObject) value;
            // With isOriginal set, the image is taken whatever isBase64 is.
            if (isOriginal) {
                value = ob.getImage();
            } else {
                value = ob.getValue(isBase64, objectByteStr);
            }
        } else if (value instanceof FArray) {
            // FArray elements are resolved only when isBase64 is set. Otherwise the array is
            // returned untouched. Elements are replaced in place, so the caller's array is
            // modified.
            if (isBase64) {
                // Per-element names are used only when otherOb is an FArray at least as long as
                // value. For example, with 3 values and a 2-element otherOb, every element gets
                // otherOb.toString() as its name.
                boolean pickOtherFArray = (otherOb instanceof FArray) && ((FArray) otherOb).length() >= ((FArray) value).length();
                for (int i = 0; i < ((FArray) value).length(); i++) {
                    Object old = ((FArray) value).elementAt(i);
                    Object ne = resolveOtherValue(old, isOriginal, isBase64, pickOtherFArray ? ((FArray) otherOb).elementAt(i) : objectByteStr, dpi);
                    // An element is written back only when resolution returned a different object,
                    // so strings that pass through cause no writes.
                    if (old != ne) {
                        ((FArray) value).setElement(i, ne);
                    }
                }
            }
        }

        return value;
    }

    public static Object resolveOtherValue(Object value, boolean isOriginal, boolean isBase64, Object otherOb, boolean dpi, PresentationType type) {
        // A WebImage is first converted for the requested presentation type, and the result then
        // goes through the normal resolution.
        if (value instanceof WebImage) {
            value = ((WebImage) value).presentationResult(type);
        }
        return resolveOtherValue(value, isOriginal, isBase64, otherOb, dpi);
    }

    /**
     * 把Clob转换成字符串或附件.
     *
     * @param value    Clob对象
     * @param isBase64 base64
     * @return 字符串
     */
    private static Object clob2Object(Clob value, boolean isBase64, String objOriString, boolean dpi) {
        if (isBase64) {
            // The text bytes use the platform charset and are passed with isOriginal true, so
            // bytes2Object never returns an image here. It returns only a string or an attachment.
            return bytes2Object(clob2String(value).getBytes(), true, objOriString, dpi);
        }
        return clob2String(value);
    }

    /**
     * 把ClobDelegate转换成字符串; 取不到字符流时返回其reader.
     *
     * @param value    ClobDelegate
     * @param isBase64 是否以base64的形式
     * @return 字符串
     */
    private static Object clobDelegate2Object(ClobDelegate value, boolean isBase64, String objOriString, boolean dpi) {
        Clob cob = value.getClob();
        if (isBase64) {
            // The base64 path reads from the delegate's reader before the null check, so it does
            // not need the Clob.
            return bytes2Object(value.getReader().getBytes(), true, objOriString, dpi);
        }
        if (cob == null) {
            return "";
        }
        Reader reader = null;
        try {
            reader = cob.getCharacterStream();
        } catch (Exception e) {
            // If the stream cannot be obtained, the delegate's reader object itself is returned
            // rather than a string.
            return value.getReader();
        }
        return reader2String(reader);
    }

    /**
     * 把二进制数据变成图片、字符串或附件
     *
     * @param b            二进制数据
     * @param objOriString 附件名, 为null时按数据类型生成
     * @return 图片、字符串或附件
     */
    private static Object bytes2Object(byte b[], boolean isOriginal, String objOriString, boolean dpi) {
        if (b == null) {
            // Null is treated as empty input so parsing and the length check below do not fail.
            b = new byte[0];
        }
        // The processor is looked up on every call. When present, it fully replaces parseImage.
        ImageParserProcessor processor = (ImageParserProcessor)
                StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class).
                        getSingle("ImageParserProcessor");

        Image image = null;


        if (processor != null) {
            image = processor.parseImage(b);
        } else {
            image = parseImage(b);
        }
        // An image is returned only when parsing succeeded and isOriginal is false. Callers pass
        // their isBase64 flag into this parameter.
        if (image == null || isOriginal) {
            if (dpi) {
                // With dpi set, the raw bytes are decoded with the platform charset and no
                // attachment is made.
                return new String(b);
            }
            String fname = objOriString != null ? objOriString : "Download" + StableUtils.getFileTypeFromBytes(b);
            // Suppose 5 bytes arrive with no caller name and the derived name is exactly
            // "Download.txt". They come back as a string. With 10 or more bytes, or a
            // caller-supplied name, they become an attachment.
            if (b.length < BYTE_LENGTH && ComparatorUtils.equals(fname, "Download.txt")) {
                return new String(b);
            }

            return AttachmentCacheManager.addAttachment("other", fname, b);
        }
        return image;
    }

    /*
    * 根据二进制数据解析出图片, 普通格式失败时按tiff解析.
    *
    * @params b 二进制数据
    *
    * @return 图片,可能为null.
    */
    private static Image parseImage(byte[] b) {
        BufferedImage image = null;
        try {
            // A read failure is logged and leaves image null, which triggers the TIFF attempt.
            image = IOUtils.readImage(new ByteArrayInputStream(b));
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }

        if (image == null) {
            try {
                // The fallback decodes only the first page of the data as TIFF.
                ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", new ByteArraySeekableStream(b), null);
                RenderedImage bi = decoder.decodeAsRenderedImage(0);
                Raster raster = bi.getData();
                // The decoded raster is rewrapped as a writable raster so a BufferedImage can be
                // built with the decoder's color model and an empty property table.
                WritableRaster writer = Raster.createWritableRaster(bi.getSampleModel(), raster.getDataBuffer(), null);
                image = new BufferedImage(bi.getColorModel(), writer, false, new Hashtable());
            } catch (Throwable e) {
                //anything wrong just ignore
            }
        }
        return image;
    }

    private static Object delegateObject(BlobDelegate blob, String objOriString) {
        // The delegate itself is stored without reading its bytes, so no type suffix can be
        // derived for the default name.
        String name = objOriString != null ? objOriString : "Download";

        return AttachmentCacheManager.addAttachment("other", name, blob);
    }

    private static Object blob2Object(Blob value, boolean isOriginal, boolean isBase64, String objOriString, boolean dpi) {
        Object ret = null;
        if (isOriginal) {
            try {
                // The stream is consumed here, so the fallback below calls getBinaryStream again.
                BufferedImage image = IOUtils.readImage(value.getBinaryStream());
                if (image == null) {

                    ret = inputStream2Object(value.getBinaryStream(), isBase64, null, dpi);
                    // If the fallback yields an Image it is returned. Otherwise any attachment it
                    // registered is ignored and the whole Blob is read as UTF-8 text. JDBC
                    // positions start at 1, and the length is cast to int.
                    if (ret instanceof Image) {
                        return ret;
                    }
                    return new String(value.getBytes(1, (int) value.length()), "UTF-8");
                }
                return image;
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                // Any failure in the original-image path is logged and yields null.
                return null;
            }

        } else {
            try {
                // isBase64 is passed on as bytes2Object's isOriginal flag, so when it is true no
                // image is returned.
                return inputStream2Object(value.getBinaryStream(), isBase64, objOriString, dpi);
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
    }

    public static Object inputStream2Object(InputStream in, boolean isBase64, String objOriString, boolean dpi) {
        // isBase64 fills bytes2Object's isOriginal parameter, so a true value suppresses image
        // results.
        return bytes2Object(IOUtils.inputStream2Bytes(in), isBase64, objOriString, dpi);
    }

    /*
     * inputStream转成Object.
     *
     * @params in 输入流
     *
     * @params objOriString 附件名
     *
     * @return 图片、字符串或附件
     */
    public static Object inputStream2Object(InputStream in, boolean isBase64, String objOriString) {
        // Same as the four-argument form with dpi false.
        return bytes2Object(IOUtils.inputStream2Bytes(in), isBase64, objOriString, false);
    }

    private static Object blobDelegate2Object(BlobDelegate value, boolean isOriginal, boolean isBase64, String objOriString, boolean dpi) {
        Object ret = null;
        if (isOriginal) {
            try {
                Blob blob = value.getBlob();
                // Mirrors blob2Object, using the Blob held by the delegate.
                BufferedImage image = IOUtils.readImage(blob.getBinaryStream());
                if (image == null) {

                    ret = inputStream2Object(blob.getBinaryStream(), isBase64, null, dpi);
                    if (ret instanceof Image) {
                        return ret;
                    }
                    return new String(blob.getBytes(1, (int) blob.length()), "UTF-8");
                }
                return image;
            } catch (Exception e) {
                // Any failure, including a missing Blob, falls back to the bytes the delegate
                // returns from getValue.
                return bytes2Object(value.getValue(), isBase64, objOriString, dpi);
            }
        } else {
            if (isBase64) {
                // Base64 values skip reading entirely and the delegate is registered as an
                // attachment.
                return delegateObject(value, objOriString);
            }
            // Here isBase64 is false, so an image can be returned.
            return bytes2Object(value.getValue(), isBase64, objOriString, dpi);
        }
    }

}
