/*
 * Defines an email action that holds recipient lists, a title, a body and a template flag. For the
 * browser, actionJS builds script text from a template, this object's XML as a quoted string and
 * an optional paraMap, while createJSONObject returns the plain fields. On the server, sentMail
 * renders the fields through a Calculator, maps user names to addresses and sends through the
 * configured EmailManager. The fields are stored as attributes of an EmailJS element after the
 * parent's Parameters element.
 */
package com.fr.js;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TemplateUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

/**
 * javascript的实行类
 */
public class EmailJavaScript extends AbstractJavaScript {
	
	/**
	 * mailTo, cc and bcc hold comma-separated entries, each either an address or a user name that
	 * getMailAddress resolves.
	 */
	private String mailTo;  // 接收者列表
	private String cc;  // 抄送人列表    
	private String bcc;  // 密送人列表    
	private String title;    // 邮件题目
	private String mailText;   // 邮件内容
	private boolean showTplContent;    // 内容模板 
	
	/**
	 * 脚本
	 * @param repo 仓库
	 * @return 返回脚本内容
	 */
	protected String actionJS(Repository repo) {
		// With no recipient no body is built, and the JavaScript returned by createJS then holds
		// the text null.
		if (StringUtils.isBlank(this.mailTo)) {
			return null;
		}
		
		// The template text is read as UTF-8 from the classpath and followed by this object's XML
		// as a JSON string, then the optional paraMap property, then "})".
		StringBuffer buffer = new StringBuffer(TemplateUtils.readTemplate2String("/com/fr/js/EmailJavaScript.tpl", "UTF-8"));
		buffer.append(JSONObject.quote(GeneralXMLTools.writeXMLableAsString(this)));
		
		// The paraMap property is added only when the map has entries.
		if(!paraMap.isEmpty())
			buffer.append(",paraMap:").append(new JSONObject(paraMap).toString());
		buffer.append("})");
		return buffer.toString();
	}
	
	/**
	 * 创建json解析
	 * @param repo 仓库
	 * @return 返回json解析
	 * @throws JSONException json异常
	 */
	@Override
	public JSONObject createJSONObject(Repository repo)throws JSONException  {		
		// Overrides the parent, so the result has no "data" script; null or empty fields are left
		// out, and sessionID, showTplContent and type "email" are always set.
		JSONObject jo = new JSONObject();
		
		if (StringUtils.isNotEmpty(mailTo)) {				
			jo.put("mailTo", mailTo);
		}
		if (StringUtils.isNotEmpty(cc)) {
			jo.put("cc", cc);
		}
		if (StringUtils.isNotEmpty(bcc)) {
			jo.put("bcc", bcc);
		}	
		if (StringUtils.isNotEmpty(title)) {
			jo.put("title", title);
		}		
		if (StringUtils.isNotEmpty(mailText)) {
			jo.put("mailText", mailText);
		}	
				
		jo.put("sessionID", repo.getSessionID());
		jo.put("showTplContent", this.showTplContent);	
		jo.put("type", "email");
			
		return jo;
	}
	
	/**
	 * 返回接收者列表
	 * @return 接收者列表
	 */
	public String getMailTo() {
		return mailTo;
	}
	
	/**
	 * 设置接收者列表
	 * @param mailTo 接收者列表
	 */
	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}		
	
	/**
	 * 返回抄送人列表
	 * @return 抄送人列表
	 */
	public String getCC() {
		return cc;
	}
	
	/**
	 * 设置抄送人列表
	 * @param cc 抄送人列表
	 */
	public void setCC(String cc) {
		this.cc = cc;
	}				
	
	/**
	 * 返回密送人列表
	 * @return 密送人列表
	 */
	public String getBCC() {
		return bcc;
	}
	
	/**
	 * 设置密送人列表
	 * @param bcc 密送人列表
	 */
	public void setBCC(String bcc) {
		this.bcc = bcc;
	}				
	
	/**
	 * 返回邮件题目
	 * @return 邮件题目
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * 设置邮件题目
	 * @param title 邮件题目
	 */
	public void setTitle(String title) {
		this.title = title;
	}		
	
	/**
	 * 返回邮件内容
	 * @return 邮件内容
	 */
	public String getMainText() {
		return mailText;
	}
	
	/**
	 * 设置邮件内容
	 * @param mailText 邮件内容
	 */
	public void setMainText(String mailText) {
		this.mailText = mailText;
	}				
	
	/**
	 * 是否显示内容模板
	 * @return 是则返回true
	 */
	public boolean isShowTplContent() {
		return showTplContent;
	}

	/**
	 * 设置显示内容模板
	 * @param showTplContent 是否显示内容模板
	 */
	public void setShowTplContent(boolean showTplContent) {
		this.showTplContent = showTplContent;
	}

	/**
	 * 根据Calculator渲染参数
	 * @param calculator 计算生成参数
	 */
	public void renderParameters(Calculator calculator){
	    // Each field is replaced by its rendered text, so a second call renders the result again.
	    // An exception stops the sequence, leaving the earlier fields already rendered, and only
	    // its message is logged.
	    try {
    	    this.setBCC(TemplateUtils.render(this.getBCC(), calculator));
    	    this.setCC(TemplateUtils.render(this.getCC(), calculator));
    	    this.setMailTo(TemplateUtils.render(this.getMailTo(), calculator));
    	    this.setMainText(TemplateUtils.render(this.getMainText(), calculator));
    	    this.setTitle(TemplateUtils.render(this.getTitle(), calculator));
	    } catch(Exception e){
	        FRContext.getLogger().error(e.getMessage());
	    }
	}   
	
	/**
	 * 读取Email脚本信息
	 * @param reader 读取流
	 */
	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode() && reader.getTagName().equals("EmailJS")) {
			// Missing attributes become null and showTplContent becomes false; the body is read
			// from the attribute "mainText", not "mailText".
			mailTo = reader.getAttrAsString("mailTo", null);
			cc = reader.getAttrAsString("cc", null);
			bcc = reader.getAttrAsString("bcc", null);
			title = reader.getAttrAsString("title", null);
			mailText = reader.getAttrAsString("mainText", null);
			showTplContent = reader.getAttrAsBoolean("showTplContent", false);
		}
	}
	
	/**
	 * 生成Email的脚本信息
	 * @param writer 输出流
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);		
		// The body is written under "mainText", matching the name readXML expects.
		writer.startTAG("EmailJS").
				attr("mailTo", mailTo).
				attr("cc", cc).
				attr("bcc", bcc).
				attr("title", title).
				attr("mainText", mailText).
				attr("showTplContent", showTplContent).
			end();
	}
	
	/**
	 * 发送电子邮件
	 * @param calculator 计算生成参数
	 * @param globalInfo globalInfo
	 * @param nameSpace  数据集名字空间 
	 * @throws MessagingException 电子邮件异常
	 */
	public void sentMail(Calculator calculator, Object globalInfo, NameSpace nameSpace) throws MessagingException{
		// Returns without sending when there is no recipient.
		if (StringUtils.isBlank(mailTo)) {
			return;
		}
			
		EmailManager emailManager = ConfigManager.getProviderInstance().getEmailManager();
		Map allUsersMap = emailManager.getAllUsersMap();
		// 通过命名空间提供 $mailbr 换行
		Map map = new HashMap();
		// Lets templates write $mailbr to get a CRLF line break in the mail.
		map.put("mailbr", "\r\n");
		calculator.pushNameSpace(ParameterMapNameSpace.create(map));
		
		// Pushed after the mailbr namespace, so addresses, title and body are rendered with both
		// namespaces in scope.
		calculator.pushNameSpace(nameSpace);
		String mailto   = getMailAddress(mailTo, allUsersMap, calculator);        
		String mailcc   = getMailAddress(cc, allUsersMap, calculator);
		String mailbcc  = getMailAddress(bcc, allUsersMap, calculator);
		
		emailManager.send(mailto, mailcc, mailbcc, 
		                emailManager.getFromEmailAddress(), 
		                TemplateUtils.renderTpl(calculator, title), 
		                TemplateUtils.renderTpl(calculator, this.mailText),
                        null, 
                        globalInfo);
		calculator.removeNameSpace(nameSpace);
	}
	
	private String getMailAddress(String mailto, Map allUsersMap, Calculator calculator) {
		if (mailto == null) {
		    return null;
		}
		// The list is rendered first and then split on commas; entries are not trimmed, so a space
		// after a comma stays part of the next entry.
		String[] addressArray = TemplateUtils.renderTpl(calculator, mailto).split(",");    
		for (int i = 0; i < addressArray.length; i++) {
			if (!isMailValid(addressArray[i])) {
				String address =(String) allUsersMap.get(addressArray[i]);
				if (StringUtils.isNotEmpty(address)) {
					addressArray[i] = address;							
				}
			}
		}		
		return StringUtils.join(",", addressArray);
	}
	
	/**
	 * 电子邮件是否有效
	 * @param email 电子邮件
	 * @return 有效则返回true
	 */
	private boolean isMailValid(String email) {
		return StringUtils.isNotEmpty(email) 
			&& (Pattern.matches("\\w{0,}\\@\\w{0,}\\.{1}\\w{0,}", email) 
			|| Pattern.matches("\\w{0,}\\@\\w{0,}\\.{1}\\w{0,}\\.{1}\\w{0,}", email));		
	}		
}
