package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.core.FontProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.InvalidObjectException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Instances are shared through a cache keyed on every attribute, so the same font settings usually
 * return the same object. Build them only through the static factories, because the constructor is
 * private.
 */
public class FRFont extends Font implements FontProvider, Cloneable {

	private static final long serialVersionUID = -4341538101804628719L;

	/**
	 * 默认字体名称。
	 */
	public static final String DEFAULT_FONTNAME = "SimSun";

	/**
	 * fr字号与实际显示字号比值。
	 */
	public static final int SCALE_TO_FRSIZE = 8;

	/**
	 * A small epsilon added before float-to-int truncation, so a product that should be a whole
	 * number but lands just below it is not cut down by one.
	 */
	private static final double ADJUST = 0.000001;
	private static final float NUM = 10.0f;
	private static final int CHANGE = 72;
	private static final double GAP = 0.5;
	private static final int ADJUST_CHANGE = 4;

	/**
	 * Baseline values for changedAttrToJSONObject. A key is written to JSON only when the font's
	 * value differs from the one stored here.
	 */
	public static final HashMap<String, Object> FONT_DEFAULT = new HashMap<String, Object>() {
		{
			put("color", Color.black);
			put("size", 9);
			put("fontName", "SimSun");
			put("style", Font.PLAIN);

		}
	};

	/**
	 * A WeakHashMap keyed on FK objects that only the map holds. An entry can vanish at any
	 * garbage collection and the next call builds a new, equal instance, so compare fonts with
	 * equals, not ==.
	 */
	private static Map initializeFRFont = Collections.synchronizedMap(new WeakHashMap());

	private static Map ptToFrSizeMap;

	static {

		// Empties the shared font cache when the servlet stops.
		ServletContext.addServletContextListener(new ServletContextAdapter() {
			public void onServletStop() {
				initializeFRFont.clear();
			}
		});
		ptToFrSizeMap = new WeakHashMap();
	}

	/**
	 * Returns a <code>FRFont</code> object with default font name(SimSun),
	 * style(plain), size(9), fontColor(BLACK).
	 * 
	 * @return the <code>FRFont</code>'s instance.
	 */
	public static FRFont getInstance() {
		return getInstance(DEFAULT_FONTNAME, Font.PLAIN, 9);
	}

	/**
	 * Returns a <code>FRFont</code> instance identical to the specified
	 * <code>Font</code>.
	 * 
	 * @param f
	 *            the final report form common font attribute,include fontName,style,size.
	 * @return the <code>FRFont</code>'s instance.
	 */
	public static FRFont getInstance(Font f) {
		return getInstance(f.getName(), f.getStyle(), f.getSize2D());
	}

	/**
	 * Returns a <code>FRFont</code> instance with default color black and plain
	 * bottom unlderline.
	 * 
	 * @param name
	 *            the Microsoft Sans Serif,SanSerif, Serif ...
	 * @param style
	 *            the font's style, Font.PLAIN,Font.BOLD,Font.ITALIC
	 * @param size
	 *            font's size
	 * @return the <code>FRFont</code>'s instance.
	 */
	public static FRFont getInstance(String name, int style, float size) {
		return getInstance(name, style, size, Color.black, 0, false, false, false, false);
	}

	/**
	 * Returns a <code>FRFont</code> instance according to font size.
	 *
	 * @param name    the Microsoft Sans Serif,SanSerif, Serif ...
	 * @param style   the font's style, Font.PLAIN,Font.BOLD,Font.ITALIC
	 * @param fontSize font's size.
	 * @return the <code>FRFont</code>'s instance.
	 */
	public static FRFont getInstanceFromFRSize(String name, int style, int fontSize) {
		return getFontInstance(name, style, fontSize, Color.black, 0, false, false, false, false);
	}

	/**
	 * Returns a <code>FRFont</code> instance.
	 * 
	 * @param name
	 *            the Microsoft Sans Serif,SanSerif, Serif ...
	 * @param style
	 *            the font's style, Font.PLAIN,Font.BOLD,Font.ITALIC
	 * @param size
	 *            font's size
	 * @param fColor
	 *            font's color
	 * @return the <code>FRFont</code>'s instance.
	 */
	public static FRFont getInstance(String name, int style, float size, Color fColor) {
		return getInstance(name, style, size, fColor, 0, false, false, false, false);
	}

	/**
	 * Returns a <code>FRFont</code> instance.
	 * 
	 * @param name
	 *            the Microsoft Sans Serif,SanSerif, Serif ...
	 * @param style
	 *            the font's style, Font.PLAIN,Font.BOLD,Font.ITALIC
	 * @param size
	 *            font's size.
	 * @param fColor
	 *            font's color
	 * @param underline
	 *            kinds of underlines
	 * @return the <code>FRFont</code>'s instance.
	 */
	public static FRFont getInstance(String name, int style, float size, Color fColor, int underline) {
		return getInstance(name, style, size, fColor, underline, false, false, false, false);
	}

	/**
	 * Returns a <code>FRFont</code> instance.
	 * 
	 * @param name
	 *            the Microsoft Sans Serif,SanSerif, Serif ...
	 * @param style
	 *            the font's style, Font.PLAIN,Font.BOLD,Font.ITALIC
	 * @param size
	 *            font's size.
	 * @param fColor
	 *            font's color
	 * @param underline
	 *            kinds of underlines
	 * @param strikethrough
	 *            kinds of strikethrough
	 * @param shadow
	 *            kinds of shadow
	 * @param superscript
	 *            kinds of superscript
	 * @param subscript
	 *            kinds of subscript
	 * @return the <code>FRFont</code>'s instance.
	 */
	public static FRFont getInstance(String name, int style, float size, Color fColor, int underline,
									 boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
		// Point size becomes an FR size, which is eight times the point size: 9pt gives 72 and
		// 10.5pt gives 84.
		int fontSize = convertPtToFrSize(size);
		return getFontInstance(name, style, fontSize, fColor, underline, strikethrough, shadow, superscript, subscript);
	}

	private static int convertPtToFrSize(float size) {
		return (int)(size * SCALE_TO_FRSIZE + ADJUST);
	}

	private static FRFont getFontInstance(String name, int style, int size, Color fColor,
			int underline, boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {

		// round down so that each size is a multiple of 4
		size = size / ADJUST_CHANGE * ADJUST_CHANGE;

		// The key is built after rounding, so sizes that round to the same value share one cached
		// instance.
		FK fk = new FK(name, style, size, fColor, underline, strikethrough, shadow, superscript, subscript);
		FRFont f = (FRFont) initializeFRFont.get(fk);
		if (f != null) {
			return f;
		}
		f = createFRFont(name, style, size, fColor, underline, strikethrough, shadow, superscript, subscript);
		initializeFRFont.put(fk, f);
		return f;
	}

	private static FRFont createFRFont(String name, int style, int size, Color fColor,
			int underline, boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
		// convert to pt size
		float fontsize = size * NUM / SCALE_TO_FRSIZE / NUM;
		Map attributes = new HashMap(4);
		attributes.put(TextAttribute.FAMILY,name);
		attributes.put(TextAttribute.SIZE,new Float(fontsize));
		// The Font(Map) constructor derives getStyle() from these WEIGHT and POSTURE entries, so
		// BOLD and ITALIC still show up in the style.
		if ((style & Font.BOLD) != 0) {
			attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		}
		if ((style & Font.ITALIC) != 0) {
			attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}
		return new FRFont(attributes, size, fColor, underline, strikethrough, shadow, superscript, subscript);
	}

	private int frsize;

	/**
	 * Lazily built results of applyResolutionNP for 96 and 72 dpi. They are transient, so they are
	 * null after deserialization and get rebuilt on demand.
	 */
	private transient Font font96, font72;

    private Color foreground = Color.black;
	private byte underline = 0;
	private boolean strikethrough = false;
	private boolean shadow = false;
	private boolean superscript = false;
	private boolean subscript = false;

	private FRFont(Map attributes, int size, Color fColor, int underline,
			boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
		super(attributes);
		this.frsize = size;
		this.foreground = fColor;
		this.underline = (byte) underline;
		this.strikethrough = strikethrough;
		this.shadow = shadow;
		this.superscript = superscript;
		this.subscript = subscript;
	}

	/**
	 * append the fonts size in ReportFormtypes 
	 * @return fr font size
	 */
	public int getFRSize() {
		return frsize;
	}

	/**
	 * Overwrite font.getSize() in class <code>Font</code>.
	 * 
	 * @return font size in pt
	 */
	public int getSize() {
		// Returns the integer size held by Font. The fractional point size is in pointSize and the
		// exact FR size is in frsize.
		return size;
	}

	/**
	 * @param resolution 
	 * @return get size int for display
	 */
	public int getShowSize(int resolution) {
		// Adds 0.5 and truncates to round to the nearest whole size. At 96 dpi, 9pt gives 12.0 and
		// then 12.
		return (int)(getShowSize2D(resolution) + GAP + ADJUST);
	}

	/**
	 * 更准确地获取需要显示的font大小
	 * @param resolution 
	 * @return float类型的showSize
	 */
	private float getShowSize2D(int resolution) {
		// Works in tenths of a point so the integer division keeps one decimal. For 9pt at 96 dpi:
		// 90 * 96 / 72 = 120, which is 12.0.
		int fontSizeByPt = (int)(pointSize * NUM + ADJUST);
		fontSizeByPt = fontSizeByPt * resolution / CHANGE;
		return fontSizeByPt / NUM;
	}

	/**
	 * @param resolution 
	 * @return font for Printer 
	 */
	public Font applyResolutionNP(int resolution) {
		// Only 96 and 72 dpi are memoized. Any other resolution builds a new font on every call.
		if (resolution == 96) {
			if (font96 == null) {
				font96 = applyResolution(resolution);
			}
			return font96;
		}
		else if (resolution == 72) {
			if (font72 == null) {
				font72 = applyResolution(resolution);
			}
			return font72;
		}
		else {
			return applyResolution(resolution);
		}
	}

	private Font applyResolution(int resolution) {
		// createFRFont is called directly, so this result skips the cache. Because showSize is a
		// whole number, fontSize is always a multiple of 8.
		int fontSize = convertPtToFrSize(getShowSize(resolution));
		FRFont f = createFRFont(name, style, fontSize, foreground, underline, strikethrough, shadow, superscript, subscript);
		return f;
	}

	/**
	 * 根据分辨率等比例转换字号显示字号
	 * 
	 * @param pointSize
	 * @param resolution
	 * @return new show size by convert scurrent screen size
	 */
	public static float convResolution(float pointSize, int resolution) {
		// This is the inverse of getShowSize2D. For 12pt at 96 dpi: 120 * 72 / 96 = 90, which is
		// 9.0.
		int fontSizeByPt = (int)(pointSize * NUM + ADJUST);
		fontSizeByPt = fontSizeByPt * CHANGE / resolution;
		float ptSize = fontSizeByPt / NUM;
		return ptSize;
	}

	/**
	 * Get FRFont style name in String
	 * @return FRFont style name in String
	 */
	public String getStyleName() {
		int style = getStyle();
		// Compares the whole style value, so any bits beyond BOLD and ITALIC fall through to
		// plain.
		if (style == Font.BOLD) {
			return Inter.getLocText("FRFont-bold");
		}
		else if (style == Font.ITALIC) {
			return Inter.getLocText("FRFont-italic");
		}
		else if (style == (Font.BOLD | Font.ITALIC)) {
			return Inter.getLocText("FRFont-bolditalic");
		}
		else {
			return Inter.getLocText("FRFont-plain");
		}
	}

	/**
	 * return new font by change fontname
	 * 
	 * @param name
	 *            字体名称
	 * @return new font by change fontname
	 */
	public FRFont applyName(String name) {
		// Every apply* method passes pointSize back through getInstance, so the result is
		// converted to an FR size again, rounded to a multiple of 4 and taken from the cache.
		return getInstance(name, this.style, this.pointSize, this.foreground,
				this.underline, this.strikethrough, this.shadow, this.superscript, this.subscript);
	}

	/**
	 * return new font by change fontStyle
	 * @param style 
	 * @return new font by change fontstyle
	 */
	public FRFont applyStyle(int style) {
		return getInstance(this.name, style, this.pointSize, this.foreground,
				this.underline, this.strikethrough, this.shadow, this.superscript, this.subscript);
	}

	/**
	 * return new font by change size
	 * @param size 
	 * @return new font by change size
	 */
	public FRFont applySize(float size) {
		return getInstance(this.name, this.style, size, this.foreground,
				this.underline, this.strikethrough, this.shadow, this.superscript, this.subscript);
	}

	/**
	 * return new font by change fColor
	 * @param fColor 
	 * @return new font by change foreground
	 */
	public FRFont applyForeground(Color fColor) {
		return getInstance(this.name, this.style, this.pointSize, fColor,
				this.underline, this.strikethrough, this.shadow, this.superscript, this.subscript);
	}

	/**
	 * return new font by change underline
	 * @param underline 
	 * @return new font by change underline
	 */
	public FRFont applyUnderline(int underline) {
		return getInstance(this.name, this.style, this.pointSize, this.foreground,
				underline, this.strikethrough, this.shadow, this.superscript, this.subscript);
	}

	/**
	 * return new font by change strikethrough
	 * @param strikethrough 
	 */
	public FRFont applyStrikethrough(boolean strikethrough) {
		return getInstance(this.name, this.style, this.pointSize, this.foreground,
				this.underline, strikethrough, this.shadow, this.superscript, this.subscript);
	}

	/**
	 * return new font by change shadow
	 * @param shadow 
	 */
	public FRFont applyShadow(boolean shadow) {
		return getInstance(this.name, this.style, this.pointSize, this.foreground,
				this.underline, this.strikethrough, shadow, this.superscript, this.subscript);
	}

	/**
	 * return new font by change superscript
	 * @param superscript 
	 * @return new font by supersigrput
	 */
	public FRFont applySuperscript(boolean superscript) {
		return getInstance(this.name, this.style, this.pointSize, this.foreground,
				this.underline, this.strikethrough, this.shadow, superscript, this.subscript);
	}

	/**
	 * return new font by change subscript
	 * @param subscript 
	 * @return new font by subscript
	 */
	public FRFont applySubscript(boolean subscript) {
		return getInstance(this.name, this.style, this.pointSize, this.foreground,
				this.underline, this.strikethrough, this.shadow, this.superscript, subscript);
	}

	/**
	 * 
	 * @return font's fColor
	 */
	public Color getForeground() {
		return foreground;
	}

	/**
	 * set font scolor
	 * @param fColor 
	 */
	public void setForeground(Color fColor) {
		this.foreground = fColor;
	}

	/**
	 * get underline
	 * @return underline
	 */
	public int getUnderline() {
		return this.underline;
	}

	/**
	 * Check the font has strikethrough
	 * @return whether has strikethrough
	 */
	public boolean isStrikethrough() {
		return this.strikethrough;
	}

	/**
	 * Check the font has shadow
	 * @return whether has shadow
	 */
	public boolean isShadow() {
		return this.shadow;
	}

	/**
	 * Check the font has superscript.
	 * @return superscript
	 */
	public boolean isSuperscript() {
		return this.superscript;
	}

	/**
	 * Check the font has subscript.
	 * @return subscript
	 */
	public boolean isSubscript() {
		return this.subscript;
	}

	public int hashCode() {
		// subscript is left out of the hash. This only adds collisions, and equals still compares
		// it.
		int __hashCode = super.hashCode();
		__hashCode = __hashCode * 31 + ((this.foreground == null) ? 0 : this.foreground.hashCode());
		__hashCode = __hashCode * 31 + this.getUnderline();
		__hashCode = __hashCode * 31 + (this.isStrikethrough() ? 1 : 0);
		__hashCode = __hashCode * 31 + (this.isShadow() ? 1 : 0);
		__hashCode = __hashCode * 31 + (this.isSuperscript() ? 1 : 0);
		return __hashCode;
	}

	public boolean equals(Object __o) {
		if (__o == this) {
			return true;
		}
		if (__o == null || (!(__o instanceof FRFont))) {
			return false;
		}
		FRFont f = (FRFont) __o;
		return super.equals(__o) &&
				ComparatorUtils.equals(f.getForeground(), this.getForeground()) &&
				f.getUnderline() == this.getUnderline() &&
				f.isStrikethrough() == this.isStrikethrough() &&
				f.isShadow() == this.isShadow() &&
				f.isSuperscript() == this.isSuperscript() &&
				f.isSubscript() == this.isSubscript();
	}

	/**
	 * Returns a clone of this object.
	 * <code>Font</code> is immutable and so does
	 * <code>FRFont</code>, so this object itself is returned.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Returns the shared instance itself, not a copy.
		return this;
	}
	
	public JSONObject changedAttrToJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		HashMap map = FONT_DEFAULT;

		if (!ComparatorUtils.equals(map.get("color"), getForeground())) {
			jo.put("color", StableUtils.javaColorToCSSColor(getForeground()));
		}

		if (!ComparatorUtils.equals(map.get("size"),  getSize())) {
			// Point size is converted to pixels at 96/72 dpi, for example 9pt gives 12.0.
			jo.put("size", getSize() * 4/3d);
		}

		if (!ComparatorUtils.equals(map.get("fontName"), this.getName())) {
			jo.put("fontName", this.getName());
		}

		if (!ComparatorUtils.equals(map.get("style"), this.getStyle())) {
			jo.put("style", fontStyle2JS(this.getStyle()));
		}

		return jo;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = toSimpleJSONObject();
		jo.put("style", fontStyle2JS(this.getStyle()));
		return jo;
	}
	
	/**
	 * rep is not read. Flags are written under short keys and only when they are set.
	 */
	public JSONObject toJSONObject(Repository rep) throws JSONException {
		JSONObject jo = toSimpleJSONObject();
		
		if(this.underline != 0){
			jo.put("ul", this.underline);
		} 
		if(this.strikethrough){
			jo.put("st", true);
		}
		if(this.subscript){
			jo.put("sb", true);
		}
		if(this.superscript){
			jo.put("su", true);
		}
		if(this.shadow){
			jo.put("sd", true);
		}
		
		// Exact style match, the same as in getStyleName.
		int style = this.getStyle();
		if (style == Font.BOLD) {
			jo.put("bold", true);
		}
		else if (style == Font.ITALIC) {
			jo.put("italic", true);
		}
		else if (style == (Font.BOLD | Font.ITALIC)) {
			jo.put("bold", true);
			jo.put("italic", true);
		}
		
		return jo;
	}

	private JSONObject toSimpleJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("color", StableUtils.javaColorToCSSColor(getForeground()));
		jo.put("size",  getSize() * 4/3d);
		jo.put("fontName", this.getName());

		return jo;
	}

	/**
	 * Any style other than these four combinations gives an empty string, the same as plain.
	 */
	private static String fontStyle2JS(int style) {
		String styleString = "";
		if (style == Font.PLAIN) {
			styleString = "";
		} else if (style == Font.BOLD) {
			styleString = "bold";
		} else if (style == Font.ITALIC) {
			styleString = "italic";
		} else if (style == (Font.BOLD | Font.ITALIC)) {
			styleString = "bold italic";
		}
		return styleString;
	}

	/**
	 * A deserialized font is swapped for the cached instance with the same key, or cached itself
	 * if none exists, so deserialization keeps the sharing intact. A subclass would be replaced by
	 * an FRFont here, which is why subclasses are rejected.
	 */
	protected Object readResolve() throws InvalidObjectException {
		if (this.getClass() != FRFont.class) {
			throw new InvalidObjectException(
					"subclass didn't correctly implement readResolve");
		}
		
		FK fk = new FK(this);
		Object font = initializeFRFont.get(fk);
		if(font == null){
			font = this;
			initializeFRFont.put(fk, font);
		}
		
		return font;
	}
	
	//注: 以字体的全部属性为key缓存已有的对象
	private static class FK {

		String name;
		int style;
		int frsize;
		Color foreground;
		int underline;
		boolean strikethrough;
		boolean shadow;
		boolean superscript;
		boolean subscript;

		FK(FRFont f) {
			this(f.name, f.style, f.frsize, f.foreground, f.underline, f.strikethrough,
					f.shadow, f.superscript, f.subscript);
		}

		FK(String name, int style, int frsize, Color fColor,
				int underline, boolean strikethrough, boolean shadow, boolean superscript, boolean subscript) {
			this.name = name;
			this.style = style;
			this.frsize = frsize;
			this.foreground = fColor;
			this.underline = underline;
			this.strikethrough = strikethrough;
			this.shadow = shadow;
			this.superscript = superscript;
			this.subscript = subscript;

		}

		/**
		 * Hashes only some fields, which is allowed because equals compares a superset of them.
		 */
		public int hashCode() {
			return (name != null ? name.hashCode() : 0) ^ style ^ frsize
					^ (foreground != null ? foreground.hashCode() : 0);
		}

		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof FK)) {
				return false;
			}
			FK fk = (FK) obj;
			// The case where only one name is null is handled here, before ComparatorUtils is
			// called.
			if ((name == null && fk.name != null) || 
				(fk.name == null && name != null)) {
				return false;
			} else {
				return ComparatorUtils.equals(name, fk.name) && 
					style == fk.style && frsize == fk.frsize && 
					ComparatorUtils.equals(foreground, fk.foreground) &&
					underline == fk.underline && 
					strikethrough == fk.strikethrough && 
					shadow == fk.shadow && this.superscript == fk.superscript &&
					this.subscript == fk.subscript;
			}
		}
	}
}
