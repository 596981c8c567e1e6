package com.fr.general;

import com.fr.stable.ExtClasspathLoader;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Stream copying, files, class path resources and images.
 */
public class IOUtils {

	private static final int BUFFER_SIZE = 4096;

	private IOUtils() {
	}

	/**
	 * Copies all bytes of in to out; neither is closed.
	 */
	public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int len;
		// read returns -1 only at the end, so a short read just loops again.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Copies all characters of reader to writer; neither is closed.
	 */
	public static void copyCharTo(Reader reader, Writer writer) throws IOException {
		char[] buffer = new char[BUFFER_SIZE];
		int len;
		while ((len = reader.read(buffer)) != -1) {
			writer.write(buffer, 0, len);
		}
	}

	/**
	 * Writes in (then closed) to the file fileName in dir, making dir when missing and replacing
	 * the file.
	 */
	public static void copy(InputStream in, String fileName, File dir) throws IOException {
		if (!dir.exists()) {
			// If the folder cannot be made, the FileOutputStream below throws.
			dir.mkdirs();
		}
		// An existing file of that name is truncated and overwritten.
		OutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			copyBinaryTo(in, out);
		} finally {
			// Both streams are closed even when copying fails.
			out.close();
			in.close();
		}
	}

	/**
	 * Copies the file src into the folder dir under its own name.
	 */
	public static void copy(File src, File dir) throws IOException {
		// The input stream opened here is closed by copy.
		copy(new FileInputStream(src), src.getName(), dir);
	}

	/**
	 * Copies every file and folder of the folder srcPath into the folder destPath.
	 */
	public static void copyFilesInDirByPath(String srcPath, String destPath) throws IOException {
		File dest = new File(destPath);
		// The destination folder is made even when the source has nothing to copy.
		dest.mkdirs();
		File[] files = new File(srcPath).listFiles();
		// A source that is no folder, or cannot be listed, copies nothing.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Subfolders are copied recursively, keeping the folder structure.
				copyFilesInDirByPath(file.getPath(), new File(dest, file.getName()).getPath());
			} else {
				copy(file, dest);
			}
		}
	}

	/**
	 * All bytes of in, which is then closed; null for a null stream or when reading fails.
	 */
	public static byte[] inputStream2Bytes(InputStream in) {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyBinaryTo(in, out);
			in.close();
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			// A read failure is logged and gives null, never a partial array.
			return null;
		}
		return out.toByteArray();
	}

	/**
	 * The text of in in the charset; in is closed. A read failure ends the text at what was read.
	 */
	public static String inputStream2String(InputStream in, String charset) throws UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// Bytes read before a failure are kept and decoded.
			copyBinaryTo(in, out);
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		} finally {
			try {
				// Closed even when reading fails.
				in.close();
			} catch (IOException e) {
				// nothing left to read.
			}
		}
		// An unknown charset name throws UnsupportedEncodingException, after the stream is already
		// closed.
		return new String(out.toByteArray(), charset);
	}

	/**
	 * The class path resource at path ("/com/fr/..."), of the program or of a plugin's folder, or
	 * null when there is none.
	 */
	public static InputStream readResource(String path) {
		// Class loader paths have no leading slash: "/com/fr/a.txt" looks up "com/fr/a.txt".
		return ExtClasspathLoader.getClassLoader().getResourceAsStream(path.startsWith("/") ? path.substring(1) : path);
	}

	/**
	 * The texts (UTF-8) of the class path resources, joined by separator; missing ones are left
	 * out.
	 */
	public static String concatFiles(String[] files, char separator) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// A null array gives "".
		for (int i = 0; files != null && i < files.length; i++) {
			InputStream in = readResource(files[i]);
			if (in == null) {
				continue;
			}
			// The separator goes only between resources found: a, a missing one, then b gives "a",
			// separator, "b".
			if (!first) {
				sb.append(separator);
			}
			first = false;
			try {
				sb.append(inputStream2String(in, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always there.
			}
		}
		return sb.toString();
	}

	/**
	 * The image in the stream, or null when it holds none that can be read.
	 */
	public static BufferedImage readImage(InputStream in) throws IOException {
		// ImageIO.read leaves the stream open and throws IllegalArgumentException for a null
		// stream.
		return ImageIO.read(in);
	}

	/**
	 * Writes the image in the format ("png", "jpg", "gif"...); a null image writes nothing.
	 */
	public static void writeImage(Image image, String format, OutputStream out) {
		if (image == null) {
			return;
		}
		BufferedImage buffered;
		boolean jpeg = "jpg".equalsIgnoreCase(format) || "jpeg".equalsIgnoreCase(format);
		// A BufferedImage is written as it is, except one with alpha going to JPEG, which is
		// redrawn into RGB.
		if (image instanceof BufferedImage && !(jpeg && ((BufferedImage) image).getColorModel().hasAlpha())) {
			buffered = (BufferedImage) image;
		} else {
			int width = image.getWidth(null), height = image.getHeight(null);
			// An image not loaded yet reports -1 here, and then nothing is written.
			if (width <= 0 || height <= 0) {
				return;
			}
			// JPEG has no alpha channel.
			buffered = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = buffered.createGraphics();
			// A null observer means only the pixels loaded by now are drawn.
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		try {
			// An unknown format writes nothing: ImageIO.write then returns false.
			ImageIO.write(buffered, format, out);
		} catch (IOException e) {
			// Write errors are logged, not thrown to the caller.
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}
}
