/*
 * Plugin contract for adding stylesheet or script links while a template is parsed. An
 * implementation returns its own placeholder markup and an array of LinkTag objects. LinkTag is a
 * fluent builder: callers chain type, href and rel in any order, then call toTag to render one
 * self-closing link element.
 */
package com.fr.stable.fun;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.mark.Mutable;

/**
 *  <link re="stylesheet" type="text/css" href="reportlet/css/prompt.css"/>，
 * 在模板解析的时候，可以获取这一段，以便达到动态添加css/js文件的目的
 *
 */
public interface StylePlaceHolder extends Mutable {
    public static final String MARK_STRING = "StylePlaceHolder";
    
	/**
	 * 当前级别
	 */
	public static final int CURRENT_LEVEL = 1;
	
	/**
	 * 在这个位置，用戶自己拼一段
	 * @return 占位符
	 */
	String placeHolderContent();
    
    LinkTag[] holderLinks();
    
    public static class LinkTag{
    	public static LinkTag build(){
    		return new LinkTag();
    	}
    	
    	/**
    	 * Each of these may stay unset; toTag leaves out any attribute for which
    	 * StringUtils.isNotEmpty is false.
    	 */
    	private String type, href, rel;
    	
    	private LinkTag(){
    		
    	}
    	
    	public LinkTag type(String type){
    		this.type = type;
    		return this;
    	}

    	public LinkTag href(String href){
    		this.href = href;
    		return this;
    	}
    	
    	public LinkTag rel(String rel){
    		this.rel = rel;
    		return this;
    	}

    	/**
    	 * Attributes are always written in the order rel, type, href, each in double quotes with
    	 * the value inserted as given. For example, rel "stylesheet" and href "a.css" with no type
    	 * give <link rel="stylesheet" href="a.css"/>, and with nothing set the result is <link/>.
    	 */
    	public String toTag(){
    		StringBuilder builder = new StringBuilder();
    		builder.append("<link");
    		
    		if(StringUtils.isNotEmpty(rel)){
    			builder.append(" rel=");
        		builder.append("\"");
        		builder.append(rel);
        		builder.append("\"");
    		}
    		
    		if(StringUtils.isNotEmpty(type)){
        		builder.append(" type=");
        		builder.append("\"");
        		builder.append(type);
        		builder.append("\"");
    		}
    		
    		if(StringUtils.isNotEmpty(href)){
        		builder.append(" href=");
        		builder.append("\"");
        		builder.append(href);
        		builder.append("\"");
    		}
    		
    		builder.append("/>");
    		return builder.toString();
    	}
    }
}
