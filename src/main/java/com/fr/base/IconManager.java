/*
 * Keeps a process-wide, case-insensitive registry of named toolbar icons and serves them to web
 * pages as one stacked sprite image plus CSS classes. Built-in icons are registered as static
 * constants, plugin IconProvider entries are merged in whenever the sprite is built, and callers
 * can add or remove icons at runtime. The public read paths go through checkInit. It stacks all
 * icon images vertically into a PNG and records each icon's offset. When given a non-blank servlet
 * URL, it also writes two style sheets: one using the sprite with background positions, one using
 * a per-icon filter for browsers without transparent PNG support. addIcon and removeIcon call
 * refreshCss so the next checkInit rebuilds, and process answers toolbar_icon requests with the
 * sprite or a single icon's PNG bytes.
 */
package com.fr.base;

import com.fr.data.NetworkHelper;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.IconProvider;
import com.fr.stable.fun.Service;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Icon管理器
 */
public class IconManager implements XMLable, Service{
	
    /**
     * Element name that writeXML wraps around the non-system icons it writes.
     */
    public static final String XML_TAG = "IM";  //iconmaneger
    
    /**
     * Shared by every instance: maps each lower-cased icon name to its Icon, and collectImageInfo
     * and writeXML walk it by index, so the sprite layout follows that index order.
     */
    private static ListMap iconMap = new ListMap();
    
    //系统图标.
    //程序开始读系统图标到内存,再也不能改变这些图标的路径
    private static List<String> systemIconList = new ArrayList<String>();
    
    static{
        //环境变更时重置实例
    	GeneralContext.addEnvChangedListener(new EnvChangedListener(){
			// After an environment change the next getIconManager call builds a fresh instance
			// with empty CSS and no sprite, while the static iconMap keeps its icons.
			public void envChanged() {
				manager = null;
			}
		});
    }

	/**
	 * Each constant below is built during class initialization: getDefaultIcon loads its image
	 * from the classpath path, stores it under the lower-cased name and marks it as a system icon,
	 * so writeXML skips it and collectImageInfo re-reads it from the path on every sprite build.
	 */
	public static final Icon SUBMIT = getDefaultIcon("submit", "/com/fr/web/images/save.png");

	public static final Icon SUBMITALL = getDefaultIcon("submitall", "/com/fr/web/images/save.png");

	//强制提交
    public static final Icon SUBMITFORCILY = getDefaultIcon("submitforcily", "/com/fr/web/images/save2.png");

	//第一页
    public static final Icon FIRST = getDefaultIcon("first", "/com/fr/web/images/first.png");
    
	//上一页
    public static final Icon PREVIOUS = getDefaultIcon("previous", "/com/fr/web/images/previous.png");
    
    //下一页
    public static final Icon NEXT = getDefaultIcon("next", "/com/fr/web/images/next.png");
    
    //最后一页
    public static final Icon LAST = getDefaultIcon("last", "/com/fr/web/images/last.png");
    
    //刷新
    public static final Icon RELOAD = getDefaultIcon("reload", "/com/fr/web/images/reload.png");
    
    //页面设置
    public static final Icon PAGESETUP = getDefaultIcon("pagesetup", "/com/fr/web/images/pageSetup.png");
    
    /**
     * flash打印图标
     */
    public static final Icon FLASHPRINT = getDefaultIcon("flashprint", "/com/fr/web/images/flashPrint.png");
    
    /**
     * pdf打印图标
     */
    public static final Icon PDFPRINT = getDefaultIcon("pdfprint", "/com/fr/web/images/pdfPrint.png");
    
    /**
     * applet打印图标
     */
    public static final Icon APPLETPRINT = getDefaultIcon("appletprint", "/com/fr/web/images/appletPrint.png");
    
    public static final Icon PDF = getDefaultIcon("pdf", "/com/fr/web/images/pdf.png");
    
    public static final Icon EXCEL = getDefaultIcon("excel", "/com/fr/web/images/excel.png");
    
    public static final Icon WORD = getDefaultIcon("word", "/com/fr/web/images/word.png");
    
    public static final Icon IMAGE = getDefaultIcon("image", "/com/fr/web/images/image.png");
    
    public static final Icon HTML = getDefaultIcon("html", "/com/fr/web/images/html.png");
    
    public static final Icon BMP = getDefaultIcon("bmp", "/com/fr/web/images/bmp.png");
    
    public static final Icon JPG = getDefaultIcon("jpg", "/com/fr/web/images/jpg.png");
    
    public static final Icon GIF = getDefaultIcon("gif", "/com/fr/web/images/gif.png");
    
    public static final Icon PNG = getDefaultIcon("png", "/com/fr/web/images/png.png");
    
    public static final Icon PRINT = getDefaultIcon("print", "/com/fr/web/images/print.png");
    
    public static final Icon EXPORT = getDefaultIcon("export", "/com/fr/web/images/export.png");
    
    public static final Icon EMAIL = getDefaultIcon("email", "/com/fr/web/images/email.png");
    
    /**
     * Registered under the key frozzen, which is the name callers must use to look it up.
     */
    public static final Icon FROZEN = getDefaultIcon("frozzen", "/com/fr/web/images/frozen.png");
    
    public static final Icon DEFAULT = getDefaultIcon("default", "/com/fr/web/images/default.png");
    
    public static final Icon DELETECOLUMN = getDefaultIcon("deletecolumn", "/com/fr/web/images/deleteColumn.png");
    
    public static final Icon DELETEROW = getDefaultIcon("deleterow", "/com/fr/web/images/deleteRow.png");
    
    public static final Icon APPENDCOLUMN = getDefaultIcon("appendcolumn", "/com/fr/web/images/appendColumn.png");
    
    public static final Icon APPENDROW = getDefaultIcon("appendrow", "/com/fr/web/images/appendRow.png");
    
    public static final Icon VERIFY = getDefaultIcon("verify", "/com/fr/web/images/verify.gif");
    
    public static final Icon WRITEOFFLINE = getDefaultIcon("writeoffline", "/com/fr/web/images/writeOffline.png");
    
    public static final Icon CLEAR = getDefaultIcon("clear", "/com/fr/web/images/writeClear.png");
    
    public static final Icon UNDO = getDefaultIcon("undo", "/com/fr/web/images/writeUndo.png");
    
    public static final Icon REDO = getDefaultIcon("redo", "/com/fr/web/images/writeRedo.png");
    
    public static final Icon VIEWPROCESS = getDefaultIcon("viewprocess", "/com/fr/web/core/process/reportprocess/web/images/viewprocess.png");
    
    public static final Icon ADD = getDefaultIcon("add", "/com/fr/web/images/add.png");
    
    public static final Icon DELETE = getDefaultIcon("delete", "/com/fr/web/images/delete.png");
    
    public static final Icon OK = getDefaultIcon("ok", "/com/fr/web/images/ok.png");

    public static final Icon PREVIEW = getDefaultIcon("preview", "/com/fr/web/images/preview.png");

    public static final Icon EDIT = getDefaultIcon("edit", "/com/fr/web/images/edit.png");

    public static final Icon SORT = getDefaultIcon("sort", "/com/fr/web/images/sort.png");

    public static final Icon ASCEND = getDefaultIcon("ascend", "/com/fr/web/images/ascend.png");

    public static final Icon DESCEND = getDefaultIcon("descend", "/com/fr/web/images/descend.png");

    public static final Icon FILTER = getDefaultIcon("filter", "/com/fr/web/images/filter.png");
    
    public static final Icon SETPRINTEROFFSET = getDefaultIcon("setprinteroffset", "/com/fr/web/images/pianyi.png");
    
    /**
     * getDefaultIcon lower-cases these keys, so they are stored as formpre and formnext.
     */
    public static final Icon FORM_PREVIOUS = getDefaultIcon("formPre", "/com/fr/web/images/formPre.png");
    
    public static final Icon FORM_NEXT = getDefaultIcon("formNext", "/com/fr/web/images/formNext.png");

    //暂存,清除暂存图标
    public static final Icon STASH = getDefaultIcon("stash", "/com/fr/web/images/edit/stash.png");
    public static final Icon CLEARSTASH = getDefaultIcon("clearstash", "/com/fr/web/images/edit/clearstash.png");
	    
    //Icon类
    private static class IconInfo implements Serializable{
    	//name 是图标名称
    	//path 是 icon_name_ 加上图标名称
    	private String name;
    	/**
    	 * path is the request id for this icon's own image, icon_name_ plus the name; css stays
    	 * null until init4Image records a background position, and init4Css skips entries whose
    	 * css is null.
    	 */
    	private String path;
    	//背景位置css
    	private String css;
    	
		public IconInfo(String name, String path, String css){
			setName(name);
			setPath(path);
			setCss(css);
		}
		public IconInfo(String name, String path){
			this(name, path, null);
		}
		
		public String getCss() {
			return css;
		}
		public void setCss(String css) {
			this.css = css;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
    }
    
    /**
     * Pairs an icon's loaded image with the rectangle it occupies in the sprite, at the same array
     * index as the matching IconInfo.
     */
    private static class ImageInfo{
    	private Image image;
    	private Rectangle rectangle;
    	
    	public ImageInfo(Image image, Rectangle rectangle){
    		setImage(image);
    		setRectangle(rectangle);
    	}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}

		public Rectangle getRectangle() {
			return rectangle;
		}

		public void setRectangle(Rectangle rectangle) {
			this.rectangle = rectangle;
		}
    }
    
    /**
     * Rebuilt by every init4Image call with one slot per iconMap entry; a slot stays null for a
     * null icon or a blank name.
     */
    private IconInfo[] iis = null;
    /**
     * PNG encoding of the whole sprite; null until a build succeeds, and until then
     * getAllInOneImageBytes answers an empty array.
     */
    private byte[] allInOneImageBytes = null;
    /**
     * Per-icon PNG bytes keyed by lower-cased name, filled on demand by getIconImage4Web; wrapped
     * with Collections.synchronizedMap because concurrent requests read and write it.
     */
    private Map iconImageBytesCacheMap = Collections.synchronizedMap(new HashMap());
    
    /**
     * Filled by init4Css; refreshCss replaces both buffers so a rebuild does not append onto the
     * old rules.
     */
    private StringBuffer iconCss =  new StringBuffer();
    private StringBuffer iconCss4IE =  new StringBuffer();
    /**
     * At REINIT_CSS (0) the sprite and CSS must be rebuilt; checkInit sets it to 1 only after CSS
     * was produced for a non-blank URL.
     */
    private int mark4Init = 0;
    
    //默认的宽度
    public static final int DEFAULT_ICONWIDTH = 16;
    //默认的高度
    public static final int DEFAULT_ICONHEIGHT = 16;
    
    /**
     * Operation name that routes requests to process (see actionOP) and appears as op= in every
     * image URL written into the CSS.
     */
    public static final String OP = "toolbar_icon";
    /**
     * Prefix of the id parameter for single-icon requests; getIconImage4Web strips exactly this
     * many characters to get the icon name.
     */
    public static final String ICONRESOURCE = "icon_name_";
    /**
     * CSS class prefix: the icon save gets class x-emb-save, which getCssInfo returns as
     * css:x-emb-save.
     */
    private static final String ICONCLASSNAME = "x-emb-";
    /**
     * 间隔
     */
    private static final int SPACING = 2;
    /**
     * Any mark4Init value at or below this makes checkInit rebuild.
     */
    private static final int REINIT_CSS = 0;

    //css定义变更时间
    private static long lastModified = System.currentTimeMillis();
    /**
     * Raised by addIcon and removeIcon together with lastModified; only setCssChange lowers it
     * again.
     */
    private static boolean cssChange = false;
    /**
     * Static initializers run in textual order, so this runs after the icon constants above: the
     * instance that getDefaultIcon created during class initialization is dropped, and the next
     * getIconManager call makes a new one.
     */
    private static IconManager manager = null;
    
    /**
     * 获取唯一实例.
     * @return Instance.
     */
    public static synchronized IconManager getIconManager() {
        // Created lazily under the class lock, so concurrent first calls get one shared instance.
        if (manager == null) {
            manager = new IconManager();
        }

        return manager;
    }

    private IconManager() {
    }
    
    /**
     * 重置图标Css,下次使用时重新初始化
     */
    public synchronized void refreshCss(){
    	// Only marks the state stale; the sprite bytes and iis stay until the next checkInit
    	// rebuilds them.
    	mark4Init = REINIT_CSS;
    	iconCss =  new StringBuffer();
        iconCss4IE =  new StringBuffer();
    }
    
    /**
     * 获取默认增加的icon.
     * @param name icon名称.
     * @param path icon路径.
     * @return 增加的图标.
     */
    private static Icon getDefaultIcon(String name, String path){
    	// Lower-cased so that contains, getIcon and getCssInfo, which also lower-case their
    	// argument, match regardless of case.
    	name = name.toLowerCase();
    	Icon icon = new Icon(name, path);
    	icon.setImage(getIconManager().getDefaultIconImage(icon));
        iconMap.put(name, icon);
        // Every name passed through here counts as a system icon, including the plugin icons that
        // init4Image registers.
        systemIconList.add(name);
        return icon;
    }
    
    /**
     * 初始化生成一张包含所有图标的图像
     * 以及给这张图像中的每个图标分配css位置
     * 
     */
    private void init4Image(){
    	try{
            //运行时增加的图标,需要解析注册.
            Dimension prefer = new Dimension(0, 0);
            // Each registered IconProvider's icons are added on every rebuild, before the arrays
            // are sized, so they get slots in the sprite.
            for (Iterator iterator = ExtraClassManager.getInstance().getArray("IconProvider").iterator(); iterator.hasNext();) {
                IconProvider iconProvider = (IconProvider) iterator.next();
                Map iconsMap = iconProvider.map4Icons();
                // Providers that return null or an empty map add nothing.
                if ((iconsMap == null) || (iconsMap.isEmpty())) {
                    continue;
                }
                for (Iterator p = iconsMap.entrySet().iterator(); p.hasNext();) {
                    Map.Entry entry = (Map.Entry) p.next();
                    String k = (String) entry.getKey();
                    String v = (String) entry.getValue();
                    getDefaultIcon(k, v);
                }
     }
    		
	    	// Both arrays are sized after the plugin icons were added, and slot i in each
	    	// describes iconMap.getByIndex(i).
	    	iis = new IconInfo[iconMap.size()];
        	ImageInfo[] iArray = new ImageInfo[iconMap.size()];
        	
	
			//一张一张读取工具栏图像,并记录这些图像的基本属性(宽度和高度,x,y) 
			collectImageInfo(iArray, prefer);
			
			//根据需要的尺寸生成一个画布
			BufferedImage image = CoreGraphHelper.createBufferedImage(prefer.width, prefer.height);
			
			//开始描绘这张图
			Graphics2D g2d = image.createGraphics();
			// Each icon is drawn at its own offset; clipping to its rectangle keeps an image from
			// drawing past its measured size into the gap or the next icon, and the previous clip
			// is restored afterwards.
			for(int i=0, len=iis.length; i<len; i++){
				if(iArray[i] == null){
					continue;
				}
				Rectangle r = iArray[i].getRectangle();
				Image imgForGraphics = iArray[i].getImage();
				Shape tmpShape = g2d.getClip();
				g2d.clip(r);
				g2d.drawImage(imgForGraphics, r.x, r.y, null);
				g2d.setClip(tmpShape);
			}
			image.flush();
			g2d.dispose();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			//缓存这张图片到内存中.
			IOUtils.writeImage(image, "png", buffer);
			// Kept as PNG bytes so getAllInOneImageBytes can answer requests without re-encoding.
			this.allInOneImageBytes = buffer.toByteArray();
			//再循环一遍 把css信息填上
			//尺寸的偏移量是负数
			for(int i=0, len=iis.length; i<len; i++){
				// Icons without an image get no CSS position, so init4Css writes no rule for them.
				if(iArray[i] == null || iis[i] == null){
					continue;
				}
				// The offset becomes a background-position: an icon drawn at x=0, y=36 gets 0px
				// -36px, shifting the sprite up so that icon shows in the element's box.
				Rectangle cr = iArray[i].getRectangle();
				//往iis填充css信息,供在html中需要时使用.
				iis[i].setCss(cr.x +"px -"+ cr.y + "px");
			}
    	}catch(Exception e){
        }
    }
    
    /**
     * 收集大图中所有子图的信息
     * @param iArray 子图的集合
     * @param prefer 大图的尺寸
     */
    private void collectImageInfo(ImageInfo[] iArray, Dimension prefer){
    	// Icons are stacked in one column: each starts at the current prefer.height, which then
    	// grows by its height plus SPACING, while prefer.width tracks the widest icon. With two
    	// 16x16 icons the rectangles start at y=0 and y=18, and the canvas becomes 16 by 34.
    	try{
			Image cacheImg = null;
			for(int i=0; i<iconMap.size(); i++){
		        Icon icon = (Icon)iconMap.getByIndex(i);
		    	if(icon == null){
		    		continue;
		    	}
		        String path = icon.getPath();
		        String iconName = icon.getName();
		        //对空做处理
		        if(StringUtils.isBlank(iconName)){
		        	continue;
		        }
		        
		        Image iconImage;
		        
		        //系统图标每次都重新读取
		        if(isSystemIcon(iconName)){
		        	// A path with no leading slash or backslash gets File.separator prepended
		        	// before BaseUtils.readImage reads it, and the fresh image is stored back on
		        	// the icon.
		        	if(!path.startsWith("/") && !path.startsWith("\\")){
		        		path = File.separator + path;
		            }
		        	iconImage = BaseUtils.readImage(path);
		        	icon.setImage(iconImage);      
		        }else{
		        	// Icons that are not system icons are not re-read from a path; the image
		        	// already on the icon is used.
		        	iconImage = icon.getImage();
		        	if(iconImage != null){
		        		String uName = ICONRESOURCE + iconName;
		        	}
		        }
		        
		        // An IconInfo is made even when the icon has no image, so getCssInfo still finds
		        // the name; only iArray[i] stays null then.
		        iis[i] = new IconInfo(iconName, ICONRESOURCE + iconName);//css类名用这个name
		        if(iconImage != null){
					//获取图标的基本信息,宽度和高度
					int width = iconImage.getWidth(null);
					// Image.getWidth and getHeight return -1 while the size is not yet known; such
					// an icon is laid out as 16 by 16.
					if(width <= -1){
						width = DEFAULT_ICONWIDTH;
					}
					int height = iconImage.getHeight(null);
					if(height <= -1){
						height = DEFAULT_ICONHEIGHT;
					}
					Rectangle r;
	
					
					//开始控制位置
					r = new Rectangle(0, prefer.height, width, height);
					prefer.height += height + SPACING;
					prefer.width = (prefer.width > width) ? prefer.width : width;
					iArray[i] = new ImageInfo(iconImage, r);
		        }else{
		        	iArray[i] = null;
		        }
			}
    	}catch(Exception e){
        }
    }
    
    /**
     * Appends two rules per icon that has a position. The normal sheet gets class x-emb-name with
     * the sprite URL and the icon's background-position. The IE sheet gets an AlphaImageLoader
     * filter loading the icon's own image through id=icon_name_name. For base URL u, the first
     * rule's image is url(u?op=toolbar_icon&id=toolbar-image.png).
     */
    private void init4Css(String url){
    	for(int i=0, len=iis.length; i<len; i++){
    		if(iis[i] == null
    				|| iis[i].getCss() == null){
    			continue;
    		}
    		//stirng buffer,加快字符串操作
    		iconCss.append('.').append(ICONCLASSNAME).append(iis[i].getName()).append("{")
    			.append("background-image:").append("url(").append(getAllInOneImageUrl(url)).append(") !important;")
    			.append("background-repeat:no-repeat !important;")
    			.append("background-position:").append(iis[i].getCss()).append(" !important").append(";\n}\n");
    		
    		iconCss4IE.append('.').append(ICONCLASSNAME).append(iis[i].getName()).append("{\n")
    			.append("filter: progid:DXImageTransform.Microsoft.AlphaImageLoader(src='")
    			.append(getAllInOneImagePath(url, iis[i].getPath()))
    			.append("') !important;\n}\n");
    	}
    }
    
    /**
     * 根据图标名获得css样式
     * @param name 图标名
     * @param url url
     * @return CSS样式
     */
    public String getCssInfo(String name, String url){
    	// A null name yields an empty string, the same as an unknown name.
    	if(name == null){
    		return "";
    	}
    	name = name.toLowerCase();
    	
    	checkInit(url);
    	
    	// Linear search over iis; a hit returns the class name with a css: prefix, for example
    	// css:x-emb-print.
    	if(iis != null) {
            for(int i=0,len = iis.length; i < len; i++){
        		if((iis[i] != null)
        				&&(iis[i].getName()!= null)){  
    	    		if(ComparatorUtils.equals(iis[i].getName(), name)){
    	    			return new StringBuffer().append("css:").append(ICONCLASSNAME).append(iis[i].getName()).toString(); 
    	    		}
    	    	}
    	    }
        }
   
  
    	return "";
    }

    /**
     * With a blank url the sprite is rebuilt on every call, but no CSS is written and mark4Init
     * stays 0, so the first call with a real url still produces the style sheets. Synchronized so
     * two threads cannot rebuild at once or append the CSS twice.
     */
    private synchronized void checkInit(String url){
    	if(mark4Init <= 0){
    		this.init4Image();  
	    	//url为空时不生成css
    		if(StringUtils.isNotBlank(url)){
    			this.init4Css(url);
    			mark4Init = 1;
    		}
    	}
    }
    
    /**
     * @param url    -- url,用于拼链接
     * @param b  -- browser provider,判断是否支持透明通道PNG
     * @return css文件
     */
    public String getCssFile(String url, BrowserProvider b){
    	checkInit(url);
    	// Browsers that handle transparent PNG get the sprite sheet; others get the per-icon
    	// filter sheet.
    	if(b.supportTransparentImage()){
    		return iconCss.toString();
    	}else{
    		return iconCss4IE.toString();
    	}
    }
    
	/**
	 * Time of the last addIcon or removeIcon, or of class initialization if neither has happened.
	 */
	public static long getLastModified() {
		return lastModified;
	}
	
	public static boolean isCssChange() {
		return cssChange;
	}

	public static void setCssChange(boolean cssChange) {
		IconManager.cssChange = cssChange;
	}
	
    /**
     * Returns the held array itself, not a copy, so callers must not modify it.
     */
    public byte[] getAllInOneImageBytes(String url){
    	checkInit(url);
    	if(allInOneImageBytes != null)
    		return allInOneImageBytes;
    	//否则就是非法的了	
    	else
    		return new byte[0];
    }
    
    /**
     * Serves one icon's PNG for the per-icon URLs in the IE style sheet; encoded bytes are cached
     * by name so repeat requests skip the encoding.
     */
    public byte[] getIconImage4Web(String url, String name){
    	checkInit(url);
    	
    	
    	// Expects an id that starts with icon_name_, as process checks; icon_name_Save becomes
    	// save after this cut and the lower-casing below.
    	name = name.substring(ICONRESOURCE.length());
    	if(name == null){
    		return new byte[0];
    	}
    	name = name.toLowerCase();
    	
    	if(iconImageBytesCacheMap.containsKey(name)){
    		return (byte[]) iconImageBytesCacheMap.get(name);
    	}
    	// getIconImage reads the image from the icon's path if it is not loaded yet; an unknown
    	// name or missing image gives an empty array, and nothing is cached.
    	Image iconImage = getIconImage(name);
    	if(iconImage != null){
    		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    		//缓存这张图片到内存中.
    		IOUtils.writeImage(iconImage, "png", buffer);
    		byte[] imgBytes = buffer.toByteArray();
    		iconImageBytesCacheMap.put(name, imgBytes);
    		return imgBytes;
    	} 
    	
    	return new byte[0];
    }

    /**
     * Single URL for the whole sprite, matched by the toolbar-image.png branch in process.
     */
    private String getAllInOneImageUrl(String url){
    	return new StringBuffer().append(url).append("?op=").append(OP).append("&id=").append("toolbar-image.png").toString();
   }
    
    /**
     * Per-icon URL; path is icon_name_ plus the name, which process routes to getIconImage4Web.
     */
    private String getAllInOneImagePath(String url, String path){
    	return new StringBuffer().append(url).append("?op=").append(OP).append("&id=").append(path).toString();
   }
   
    /**
     * 是否存在当前图标
      * @param iconName Icon名
      * @return true 存在 false不存在
     */
    public boolean contains(String iconName){
    	if(iconName == null){
    		return false;
    	}
    	iconName = iconName.toLowerCase();
        return iconMap.containsKey(iconName);
    }
    
    /**
     * 增加图标
     * @param icon icon
     * @param replace 名称已存在时是否替换
     * @return true 增加成功 false 未增加
     */
    public boolean addIcon(Icon icon, boolean replace){
        // Accepts an icon only with a non-blank name and an already loaded image; runtime icons
        // are drawn from that image rather than re-read from a path.
        if((icon == null)||StringUtils.isBlank(icon.getName())||icon.getImage() == null){
        	return false;
        }
       
        String fileName = icon.getName();
        fileName = fileName.toLowerCase();   
        // 按图标名称判断是否重复
        icon.setName(fileName);
        // With replace false, an existing name, system icons included, keeps its icon and false is
        // returned.
        if(iconMap.containsKey(fileName) && !replace){
            return false;
        }
        
        iconMap.put(fileName, icon);
        //立刻刷新
        refreshCss();
        // lastModified and cssChange record the change for getLastModified and isCssChange.
        lastModified = System.currentTimeMillis();
        cssChange = true;
		return true;
    }
    
    /**
     * 移除图标
     * @param iconName Icon名称
     * @return true 去掉 false 没去掉
     */
    public boolean removeIcon(String iconName) {
    	if(StringUtils.isBlank(iconName)){
    		return false;
    	}
    	iconName = iconName.toLowerCase();
    	
    	// System icons can be removed too; the icon leaves the sprite, but its name stays in
    	// systemIconList.
    	Icon icon = (Icon)iconMap.remove(iconName);
    	if(icon != null){
    		//立刻刷新
            refreshCss();
            lastModified = System.currentTimeMillis();
            cssChange = true;
    		return true;
    	}
    	return false;
    }
    
    /**
     * 读取Icon个数
     * @return icon图标个数
     */
    public int getIconCount(){
        return iconMap.size();
    }

    /**
     * Case-insensitive check against the names registered through getDefaultIcon.
     */
    public boolean isSystemIcon(String name) {
        if (name == null) {
            return false;
        }
        name = name.toLowerCase();
        return systemIconList.contains(name);
    }
    
    /**
     * 返回Icon对应名字的图像
     * @param name Icon名字
     * @return icon图像
     */
    public Image getIconImage(String name){
    	if(name == null){
    		return null;
    	}
    	name = name.toLowerCase();
    	
    	// Works on the stored Icon itself, not a clone, so an image read lazily here is kept on it
    	// for later calls.
    	Icon icon = getIcon4Self(name);
    	Image mark = null;
        
        if(icon == null){
        	return null;
        }
        if(icon.getImage() != null){
        	mark = icon.getImage();
        }else{
        	String path = icon.getPath();
        	if(StringUtils.isBlank(path)){
				return null;
			}
        	
        	// Same path rule as collectImageInfo: File.separator is prepended when the path has no
        	// leading slash or backslash.
        	if(!path.startsWith("/") && !path.startsWith("\\")){
        		path = File.separator + path;
            }
        	
        	mark = BaseUtils.readImage(path);
        	icon.setImage(mark);	
        }
        return mark;
    }
    
    /**
     * Like getIconImage, but for an Icon object that need not be registered; getDefaultIcon calls
     * it before putting the icon in the map.
     */
    public Image getDefaultIconImage(Icon icon) {
    	Image mark = null;
        if(icon.getImage() != null){
        	mark = icon.getImage();
        }else{
        	String path = icon.getPath();
        	if(StringUtils.isBlank(path)){
				return null;
			}
        	if(!path.startsWith("/") && !path.startsWith("\\")){
        		path = File.separator + path;
            }
        	mark = BaseUtils.readImage(path);
        	icon.setImage(mark);	
        }
        return mark;
    }

    /**
     * 返回icon对象
     * @param iconName Icon名
     * @return Icon对象
     * @throws CloneNotSupportedException 异常
     */
    public Icon getIcon(Object iconName) throws CloneNotSupportedException{    	
        // Anything other than a String, including null, yields null.
        if((iconName == null)||(!(iconName instanceof String))){
            return null;
        }
        String fname = ((String)iconName).toLowerCase();
       
		// Returns a clone so callers can change the Icon without touching the registered one;
		// getIcon4Self hands out the shared object for internal use.
		return (iconMap.get(fname) == null) ? null : (Icon)((Icon)iconMap.get(fname)).clone();
    }
    
    /**
     * 返回icon对象
     * @param iconName Icon名称
     * @return Icon对象
     */
    private Icon getIcon4Self(Object iconName){    	
    	if((iconName == null)||(!(iconName instanceof String))){
            return null;
        }
        String fname = ((String)iconName).toLowerCase();
		return (Icon)iconMap.get(fname);
    }
    
    /**
     * 读取设定的Icon图标名字数组
     * @return Icon图标名字数组
     */
    public Object[] getIconNames(){
        return iconMap.keySet().toArray();
    }

    /**
     * 读取设定的Icon图标
     * @param reader Xml读取对象
     */
    public void readXML(XMLableReader reader) {
       // Called for each child of the IM element; icons are added without replacing, so names
       // already registered, such as system icons, keep their current icon.
       if(reader.isChildNode()) {
           String tagName = reader.getTagName(); 
           Icon icon = new Icon();
           if(Icon.XML_TAG.equals(tagName)) {
               reader.readXMLObject(icon);
           }
           // An element with another tag still reaches addIcon as a fresh Icon, and addIcon's name
           // and image checks decide whether it is kept.
           addIcon(icon, false);
       }
    }

    /**
     * 写Icon图标
     * @param writer Xml写对象
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG); 
        // System icons, including plugin icons registered through getDefaultIcon, are skipped, so
        // only icons added through addIcon, at runtime or from XML, are written.
        if(iconMap != null && iconMap.size() > 0){   
            for(int i=0; i<iconMap.size(); i++){
            	Icon icon = (Icon)iconMap.getByIndex(i);
            	if(isSystemIcon(icon.getName())){//系统图标不存XML中
            		continue;
            	}
                icon.writeXML(writer);
            }
        }
        writer.end();
    }

    /**
     * IconManager的复制方法
     * @return 对象
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly: the copy shares the CSS buffers, the cache map and
        // the sprite bytes, and all instances share the static icon map.
        IconManager im = (IconManager)super.clone();
        return im;
    }

	/**
	 * Requests whose op is toolbar_icon are routed to process.
	 */
	public String actionOP() {
		return OP;
	}
	
	/**
	 * The request's servlet URL is the base for the URLs in the CSS, which checkInit writes on the
	 * first call with a non-blank URL.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String operatePath, String operateType) throws Exception {
		res.setContentType("image/png");

		
		byte[] buffer = null;		
		String id = NetworkHelper.getHTTPRequestParameter(req, "id");
		
		// Only two ids are served: icon_name_ plus a name for a single icon, and toolbar-image.png
		// for the sprite; any other or missing id gets an empty body with the image/png content
		// type.
		if(id != null){
			if(id.startsWith(ICONRESOURCE)){
				buffer = getIconImage4Web(NetworkHelper.createServletURL(req), id);
			}else if(ComparatorUtils.equals(id, "toolbar-image.png")){
				buffer = getAllInOneImageBytes(NetworkHelper.createServletURL(req));
			}
		}
		if(buffer == null){
			buffer = new byte[0];
		}
		OutputStream outs = null;
		outs = res.getOutputStream();
		try {
			outs.write(buffer);
		} catch (Exception ex) {
		}
	}
}
