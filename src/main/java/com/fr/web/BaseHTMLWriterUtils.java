/*
 * Turns report backgrounds into CSS and builds img tags for images. jsonBackground returns CSS
 * properties as JSON: colours become a CSS colour, and image backgrounds become a url plus a
 * repeat rule. Other backgrounds are painted into a fixed-size bitmap that is stored in the
 * Repository. writeBackground writes styles straight onto a Tag and paints at the cell's pixel
 * size. Both ask optional plugin processors from ExtraClassManager first and fall back to the
 * Repository, adding AlphaImageLoader filters for low IE versions. The tag factories size img tags
 * in pixels and take src from the Repository or, for cells with an attach_id, from a servlet URL.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.TextureBackground;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.BackgroundImageDisplayModeProcessor;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.fun.ServletURLTransformer;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class BaseHTMLWriterUtils {

	private BaseHTMLWriterUtils() {

	}

	/**
	 * Bitmap size for a TextureBackground painted by jsonBackground; DEFAULT_SIZE is the square
	 * side used for every other painted background.
	 */
	private static final int IMAGE_WIDTH = 174;
	private static final int IMAGE_HEIGHT = 126;
	private static final int DEFAULT_SIZE = 160;

	/**
	 * For a null background no branch matches, so jsBG stays empty and an empty JSON object is
	 * returned; for ColorBackground url stays "".
	 */
	public static JSONObject jsonBackground(Background background, Repository rep) {
		StringBuffer jsBG = new StringBuffer();
		String url = "";
		if (background instanceof ColorBackground) {
			Color color = ((ColorBackground) background).getColor();
			jsBG.append(StableUtils.javaColorToCSSColor(color));
		} else if (background instanceof ImageBackground) {
			ImageBackground imageBackground = (ImageBackground) background;
			BackgroundImageDisplayModeProcessor process =
					(BackgroundImageDisplayModeProcessor) ExtraClassManager.getInstance().getSingle("BackgroundImageDisplayModeProcessor");
			// A registered display-mode plugin supplies the image address; without one the
			// Repository stores the image and returns its address.
			if (process != null) {
				url = process.changeBackgroudImageDisplayMode(rep, imageBackground.getDefaultImage(), "image");
			} else {
				url = rep.checkoutObject(imageBackground.getDefaultImage(), "image");
			}
			jsBG.append("url(").append(url).append(") ");
			jsBG.append(createImageLayoutDescription(imageBackground.getLayout()));
		} else if (background != null) {
			// Covers every non-colour, non-image background, such as gradients and textures, by
			// rasterising it.
			int paintWidth, paintHeight;
			if (background instanceof TextureBackground) {
				paintWidth = IMAGE_WIDTH;
				paintHeight = IMAGE_HEIGHT;
			} else {
				paintWidth = paintHeight = DEFAULT_SIZE;
			}
			// The bitmap is fully painted before the graphics context is disposed and the image is
			// handed to the Repository.
			BufferedImage temp = CoreGraphHelper.createBufferedImage(paintWidth, paintHeight, 2);
			Graphics2D g = temp.createGraphics();
			background.paint(g, new Rectangle2D.Double(0, 0, paintWidth, paintHeight));
			temp.flush();
			g.dispose();

			url = rep.checkoutObject(temp, "image");

			jsBG.append("url(").append(rep.checkoutObject(temp, "image")).append(") ");
			// The painted bitmap is tiled, so the fixed-size image fills larger areas.
			jsBG.append("repeat ");
		}

		return createBackgroundJson(jsBG, url, background, rep);
	}

	/**
	 * Extra keys are added only for ImageBackground with layout 4 or 2 and for GradientBackground.
	 * Low IE versions then get type, url, background-image none and a scaling AlphaImageLoader
	 * filter. On a JSONException the error is logged and the partly filled object is returned.
	 */
	private static JSONObject createBackgroundJson(StringBuffer jsBG, String url, Background background, Repository rep) {
		JSONObject bgJo = new JSONObject();
		if (jsBG.length() > 0) {
			try {
				if (need2AdjustBackgroundImage(background)) {
					int layout = ((ImageBackground) background).getLayout();
					if (rep.getBrowser().isLowIEVersion()) {
						bgJo.put("type", layout);
						bgJo.put("url", url);
						bgJo.put("background", jsBG.toString());
						bgJo.put("background-repeat", "no-repeat");
						bgJo.put("background-image", "none");
						bgJo.put("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url + "',sizingMethod='scale')");
					} else {
						bgJo.put("background", jsBG.toString());
						// Layout 4 fits the image inside the box; layout 2 stretches it to both
						// dimensions.
						if (layout == 4) {
							bgJo.put("background-size", "contain");
						} else if (layout == 2) {
							bgJo.put("background-size", "100% 100%");
						}
					}
				} else if (background instanceof GradientBackground) {
					if (rep.getBrowser().isLowIEVersion()) {
						// Gradients use type 2, the same value an image with stretch layout 2
						// reports on this path.
						bgJo.put("type", 2);
						bgJo.put("url", url);
						bgJo.put("background", jsBG.toString());
						bgJo.put("background-repeat", "no-repeat");
						bgJo.put("background-image", "none");
						bgJo.put("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url + "',sizingMethod='scale')");
					} else {
						bgJo.put("background", jsBG.toString());
						bgJo.put("background-size", "100% 100%");
					}
				} else {
					bgJo.put("background", jsBG.toString());
				}
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}

		return bgJo;
	}

	/**
	 * True only for ImageBackground layouts 4 and 2, the layouts that createBackgroundJson sizes
	 * with background-size.
	 */
	private static boolean need2AdjustBackgroundImage(Background background) {
		if (background instanceof ImageBackground) {
			int layout = ((ImageBackground) background).getLayout();
			return layout == 4 || layout == 2;
		}
		return false;
	}

	/**
	 * A non-empty description from a plugin takes precedence. Otherwise, for example, layout 1
	 * gives "no-repeat center" and an unknown layout gives "", so the CSS then holds only the url.
	 */
	private static String createImageLayoutDescription(int layout) {
		ImageLayoutDescriptionProcessor process =
				(ImageLayoutDescriptionProcessor) ExtraClassManager.getInstance().getSingle("ImageLayoutDescriptionProcessor");
		if (process != null) {
			String descripiton = process.getCustomLayoutDescription(layout);
			if (StringUtils.isNotEmpty(descripiton)) {
				return descripiton;
			}
		}
		if (layout == 3 || layout == 4) {
			return "no-repeat";
		} else if (layout == 1) {
			return "no-repeat center";
		} else if (layout == 0) {
			return "repeat";
		} else if (layout == 2) {
			return "no-repeat center";
		} else {
			return "";
		}
	}

	/**
	 * 将背景绘制成图片写入标签的样式中
	 */
	public static void writeBackground(Tag tag, Background background, Dimension pixSize, boolean canOptimize, Repository rep) {
		// A null background writes nothing, and a zero width or height also returns before any CSS
		// is set.
		if (background == null) {
			return;
		}
		if (background instanceof ColorBackground) {
			Color color = ((ColorBackground) background).getColor();
			tag.css("background-color", StableUtils.javaColorToCSSColor(color));
		} else {
			int paintWidth = pixSize.width;
			int paintHeight = pixSize.height;
			if (paintWidth == 0 || paintHeight == 0) {
				return;
			}
			BufferedImage temp = CoreGraphHelper.createBufferedImage(paintWidth, paintHeight, 2);
			Graphics2D g = temp.createGraphics();
			background.paint(g, rep, new Rectangle2D.Double(0, 0, paintWidth, paintHeight));
			temp.flush();
			g.dispose();
			// When the tag cannot be optimised, the image is stretched over the whole tag.
			if (!canOptimize) {
				tag.css("background-repeat", "no-repeat").css("background-size", "100% 100%");
			}
			// Only ImageBackground layouts 1 and 4 for drawing ask for original-size display;
			// other backgrounds keep cellPoint at (-1, -1) as the cache key.
			boolean useClientImageLayout = background instanceof ImageBackground;
			Point cellPoint = new Point(-1, -1);
			if (useClientImageLayout) {
				cellPoint = ((ImageBackground) background).getCellPoint();
				int layout = ((ImageBackground) background).getLayout4Draw();
				useClientImageLayout = layout == 1 || layout == 4;
			}
			writeTagWithImageBackground(tag, temp, rep, useClientImageLayout, cellPoint);
		}
	}

	/**
	 * The image address comes from a plugin first. Otherwise it comes from a cached data URL keyed
	 * by session, the reportIndex parameter (default 0) and the cell point, and last from the
	 * Repository.
	 */
	private static void writeTagWithImageBackground(Tag tag, Image image, Repository rep, boolean useFilter, Point cellPoint) {
		String cssImage = "";
		BackgroundImageDisplayModeProcessor process =
				(BackgroundImageDisplayModeProcessor) ExtraClassManager.getInstance().getSingle("BackgroundImageDisplayModeProcessor");
		if (process != null) {
			cssImage = process.changeBackgroudImageDisplayMode(rep, image, "image");
		} else {
			// 优先使用该单元格已缓存的图片地址
			String sessionID = rep.getSessionID();
			int index = WebUtils.getHTTPRequestIntParameter(rep.getHttpServletRequest(), "reportIndex", 0);
			cssImage = ImageDataUrlCacheManager.getInstance().getImageDataUrl(sessionID, index, cellPoint);
			if (cssImage == null) {
				cssImage = rep.checkoutObject(image, "image");
			}
		}
		Browser brow = (Browser) rep.getBrowser();
		// 低版本IE的quirks模式下用滤镜按图片原大小显示
		if (useFilter && brow.isLowIEVersionQuicksModel()) {
			tag.css("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + cssImage + "',sizingMethod='image')");
		} else if (rep.getDevice().isMobile()) {
			// On mobile devices the address is written as the whole background value without
			// url(...).
			tag.css("background", cssImage);
		} else {
			tag.css("background-image", "url(" + cssImage + ")");
			tag.css("background-repeat", "no-repeat");
			// 低版本IE的quirks模式下用滤镜拉伸显示图片
			if (brow.isLowIEVersionQuicksModel() && !useFilter) {
				tag.css("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + cssImage + "',sizingMethod='scale')");
			}
		}
	}

	public static Tag createImageTag4RepoWithCheckVml(Image image, Dimension pixSize, Repository rep) {
		Tag tag = createNormaImageTag(image, pixSize, rep);
		// Browsers that need VML handling get an onload hook calling FR.correctPNG on the image.
		if (rep.getBrowser().shouldConsiderVML()) {
			tag.attr("onload", "FR.correctPNG(this)");
		}
		return tag;
	}

	/**
	 *
	 * @param parenttag  单元格的标签
	 */
	public static Tag createImageTagFromParentTag4RepoWithCheckVml(Image image, Dimension pixSize,
																   Repository rep, Tag parenttag) {
		if (parenttag == null) {
			return createImageTag4RepoWithCheckVml(image, pixSize, rep);
		}
		JSONObject jo = null;
		// The cell's "cv" attribute is parsed as JSON; a missing or unparsable value becomes an
		// empty object, which leads to the normal image tag.
		String cellValue = parenttag.getAttr("cv");
		try {
			if (cellValue != null) {
				jo = new JSONObject(cellValue);
			} else {
				jo = JSONObject.create();
			}

		} catch (Exception e) {
			jo = JSONObject.create();
		}

		// 有attach_id时直接用它拼装图片地址
		Object attachId = jo.opt("attach_id");
		// With an attach_id the src points to the servlet with op=fr_attach, cmd=ah_image and that
		// id, optionally prefixed by a ServletURLTransformer plugin.
		if (attachId != null) {
			ServletURLTransformer transform =
					(ServletURLTransformer) ExtraClassManager.getInstance().getSingle("ServletURLTransformer");
			String servletURL = rep.getServletURL();
			if (transform != null) {
				servletURL = transform.prefixForImage(servletURL, "image");
			}
			Tag imgTag = new Tag("img").css("width", pixSize.width + "px").css(
					"height", pixSize.height + "px").css("border", "0").attr("src",
					servletURL + "?op=fr_attach&cmd=" + "ah_image&id=" + attachId);
			return imgTag;
		}
		return createImageTag4RepoWithCheckVml(image, pixSize, rep);
	}


	public static Tag createImageTag4RepoWithoutCheckVml(Image image, Dimension pixSize, Repository rep) {
		return createNormaImageTag(image, pixSize, rep);
	}

	public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension pixSize, Repository rep) {
		return createNormaImageTag(null, pixSize, rep);
	}

	/**
	 * Width and height come from pixSize in pixels, with border 0 and src from the Repository.
	 */
	private static Tag createNormaImageTag(Image image, Dimension pixSize, Repository rep) {
		return new Tag("img").css("width", pixSize.width + "px").css("height", pixSize.height + "px")
				.css("border", "0").attr("src", image == null ? rep.checkoutObject(null, "image") : rep.checkoutObject(image, "image"));
	}
	
}
