/*
 * A date widget that keeps a start and an end bound, each as literal text or as a Formula, along
 * with a display format, a returnDate flag and a WidgetValue. createJSONConfig builds the browser
 * config: it turns the inherited value into milliseconds, sends the format and bounds formatted
 * through value2Config, and lists the parameter names the bounds depend on. createJSONData
 * evaluates both bounds with the session parameters and the request's dependence values pushed
 * onto the calculator, then removes them. readXML and writeXML store the bounds, format and flag
 * in a DateAttr element, followed by an optional widgetValue element.
 */
package com.fr.form.ui;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.data.core.FormatField;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.core.NodeVisitor;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The edit widget, used in html edit
 */
public class DateEditor extends  DirectWriteEditor  implements DataControl{

    @Override
    public  String getXType(){
        return "datetime";
    }
	
	/**
	 * Return format text
	 * @return
	 */
    public String getFormatText() {
        return formatText;
    }

    /**
     * Set format text
     */
    public void setFormatText(String formatText) {
        this.formatText = formatText;
    }
    
    public int[] getValueType(){
    	return new int[]{4, 3, 2};
    }
    
    /**
     * 设置参数配置
     * @param widgetValue
     */
    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }
    
    /**
     * 得到参数配置
     * @return
     */
    public WidgetValue getWidgetValue() {
        return this.widgetValue;
    }
    
    /**
     * 计算最外层的依赖值。这些依赖值都是从参数取得，即层层迭代取得依赖(包括公式里面所直接应用的cellName)后取得参数.
     * @param calculator 计算器
     * @return 依赖
     */
    public String[] dependence(CalculatorProvider calculator) {
    	// Start-bound names come first, then end-bound names not already present. For example,
    	// start {a, b} and end {b, c} give {a, b, c}. Duplicates inside the start array itself are
    	// kept.
    	String[] start = BaseUtils.getDependence(getStartDate(), calculator);
    	String[] end = BaseUtils.getDependence(getEndDate(), calculator);
    	List dependenceList = new ArrayList();
    	dependenceList.addAll(Arrays.asList(start));
    	for(int i=0; i<end.length; i++) {
    		if(!dependenceList.contains(end[i])) {
    			dependenceList.add(end[i]);
    		}
    	}
    	return (String[])dependenceList.toArray(new String[dependenceList.size()]);
    }
    
    /**
     * Return the start date
     * @param cal
     */
    public Object getStartDateValue(Calculator cal) throws Exception {
    	// A formula takes precedence over literal text. The text is parsed with
    	// DateUtils.string2Date using the true flag, and null is returned when neither bound is
    	// set.
    	if(startDateFM != null) {
    		return cal.eval(startDateFM);
    	} else if(startDate != null) {
    		return DateUtils.string2Date(startDate, true);
    	}
    	return null;
    }
    
    /**
     * Return the end date
     * @param cal
     */
    public Object getEndDateValue(Calculator cal) throws Exception{
    	if(endDateFM != null) {
    		return cal.eval(endDateFM);
    	} else if(endDate != null) {
    		return DateUtils.string2Date(endDate, true);
    	}
    	return null;
    }

	/**
	 * Return the start date
	 */
	public Object getStartDate() {
		// Unlike getStartDateValue, a formula is returned unevaluated here, so callers such as
		// dependence can inspect it.
		if(startDateFM != null) {
			return startDateFM;
		} else if(startDate != null) {
			return DateUtils.string2Date(startDate, true);
		}
		return null;
	}

	/**
	 * Set the start date
	 * @param startDate
	 */
	public void setStartDate(Object startDate) {
		// After this call at most one of startDateFM and startDate is set. A Formula clears the
		// text, a Date clears the formula, and anything else, including null or a String, clears
		// both; to set text, use setStartText.
		if(startDate instanceof Formula) {
			startDateFM = (Formula) startDate;
			this.startDate = null;
		} else if(startDate instanceof Date){
			this.startDateFM = null;
			// The text is always stored month first, then day, then a four-digit year, whatever
			// formatText is.
			this.startDate = DateUtils.getDate2Str("MM/dd/yyyy", (Date)startDate);
		} else {
			this.startDateFM = null;
			this.startDate = null;
		}
	}

	/**
	 * Return the end date
	 */
	public Object getEndDate() {
		if(endDateFM != null) {
			return endDateFM;
		} else if(endDate != null) {
			return DateUtils.string2Date(endDate, true);
		}
		return null;
	}

	/**
	 * Set the end date
	 * @param endDate
	 */
	public void setEndDate(Object endDate) {
		// Mirrors setStartDate: a Formula clears the text, a Date is stored as MM/dd/yyyy text and
		// clears the formula, and any other value clears both.
		if(endDate instanceof Formula) {
			endDateFM = (Formula) endDate;
			this.endDate = null;
		} else if(endDate instanceof Date) {
			endDateFM = null;
			this.endDate = DateUtils.getDate2Str("MM/dd/yyyy", (Date)endDate);
		} else {
			endDateFM = null;
			this.endDate = null;
		}
	}

	/**
	 * Return the start date, return the string.
	 * @return
	 */
	public String getStartText() {
		return startDate;
	}

	/**
	 * Set the start date, and the true type is String.
	 * @param startDateText
	 */
	public void setStartText(String startDateText) {
		// startDateFM is left unchanged. If both are set, the getters return the formula, while
		// createJSONConfig and writeXML use the text.
		startDate = startDateText;
	}

	/**
	 * Return the end date, return the string.
	 * @return
	 */
	public  String getEndText() {
		return endDate;
	}

	/**
	 * Set the end date, and the true type is String.
	 * @param endDate
	 */
	public void setEndText(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * 取得的开始时间的公式
	 * @return
	 */
	public Formula getStartDateFM() {
		return startDateFM;
	}

	/**
     * 设置开始时间的公式
	 * @param startDateFM
	 */
	public void setStartDateFM(Formula startDateFM) {
		this.startDateFM = startDateFM;
	}

	/**
	 * 得到结束日期的公式
	 * @return
	 */
	public Formula getEndDateFM() {
		return endDateFM;
	}

	/**
	 * 设置结束日期能的公式
	 * @param endDateFM
	 */
	public void setEndDateFM(Formula endDateFM) {
		this.endDateFM = endDateFM;
	}

	/**
	 * 返回returnDate属性
	 * @return
	 */
	public boolean isReturnDate() {
		return returnDate;
	}

	/**
	 * 设置returnDate属性
	 * @param returnDate
	 */
	public void setReturnDate(boolean returnDate) {
		this.returnDate = returnDate;
	}

	/**
     * 产生控件值的结果
     */
    public void createValueResult(DataControl dc, Calculator ctx, JSONObject info, JSONObject attr){
		// With no WidgetValue, info is left untouched.
		if(getWidgetValue() == null){
			return;
		}
		
		WidgetValue.WidgetValueInfo widgetInfo = new WidgetValue.WidgetValueInfo(getWidgetName());
		Object value = this.getWidgetValue().createAttrResult(widgetInfo, ctx, attr);
		
		//如果时间类型有格式,return date为false时,则需要用格式将日期转化小字符串
		if(!returnDate){
			if(value instanceof Date){
				if(this.formatText != null){
					SimpleDateFormat sdf = new SimpleDateFormat(formatText);
					value = sdf.format((Date)value);
				}
			}
		}
		
		try {
			// The key is the widget name in upper case, and a null value is stored as an empty
			// string. A JSONException is only logged.
			info.put(this.widgetName.toUpperCase(), value == null ? "":value);
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}
    }
	
	/**
	 * 序列化到JSONObject
	 * @throws JSONException
	 */
	public JSONObject createJSONConfig(Repository rep, Calculator calc, NodeVisitor filter) throws JSONException{
		// A null value key is removed, and a Date becomes an object holding its epoch milliseconds
		// under date_milliseconds. Any exception in this block is ignored, and jo keeps what the
		// superclass produced.
		JSONObject jo = super.createJSONConfig(rep, calc, filter);
		
		try{
            Object value = jo.get("value");
            if(value == null){
                jo.remove("value");
            }else if(value instanceof Date){
            	jo.put("value",new JSONObject().put("date_milliseconds", ((Date)value).getTime()));
            }
        }catch (Exception e){
        
        }
		//其他属性
		if(StringUtils.isNotEmpty(this.formatText)){
			jo.put("format", formatText);
			// customFormat marks a format that is not one of FormatField's predefined date
			// formats.
			if(!ArrayUtils.contains(FormatField.getInstance().getDateFormatArray(), formatText)){
				jo.put("customFormat", true);
			}
		}
		// Literal text takes precedence over a formula here. A formula is evaluated through
		// evalValue on its content; if evaluation fails, the error is logged and the startDate key
		// is left out.
		if(startDate != null){
			jo.put("startDate", value2Config(startDate, calc));
		}else if(startDateFM != null){
            try {
            	Object startDateObj = calc.evalValue(startDateFM.getContent());
                jo.put("startDate", value2Config(startDateObj, calc));
            } catch (UtilEvalError e1) {
                FRContext.getLogger().error(e1.getMessage());
            }
		}
		if(endDate != null){
			jo.put("endDate", value2Config(endDate, calc));
		}else if(endDateFM != null){
            try {
                Object endDateObj = calc.evalValue(endDateFM.getContent());
                jo.put("endDate", value2Config(endDateObj, calc));
            } catch (UtilEvalError e1) {
                FRContext.getLogger().error(e1.getMessage());
            }
		}
		if(returnDate){
			jo.put("returnDate", true);
		}
		//控件依赖
		String[] dependence = dependence(calc);
		// The dependence key is written only when at least one name was found.
		if(!ArrayUtils.isEmpty(dependence)){
			jo.put("dependence", dependence);
		}		
		return jo;
	}
	
	
	/**
	 * 前后台数据交换的数据,比如树的下拉展开数据等
	 * 
	 * @param sessionIDInfor 会话信息
	 * @param calc 计算器
	 * @param req
	 * @return 按需要返回的数据
	 * @throws Exception
	 */
	public JSONArray createJSONData(SessionIDInfor sessionIDInfor, Calculator calc, HttpServletRequest req) throws Exception{
		// The parameter name space is pushed before the dependence name space built from the
		// cjk-decoded dependence request parameter. This lets the bound formulas resolve both, and
		// both are removed once the values are computed.
		JSONArray array = super.createJSONData(sessionIDInfor, calc, req);
		//参数
        ParameterMapNameSpace parameter = ParameterMapNameSpace.create(sessionIDInfor.getParameterMap4Execute());
        //依赖
        FieldEditor.DependenceNameSpace dependence = new FieldEditor.DependenceNameSpace(CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dependence")));
        calc.pushNameSpace(parameter);
        calc.pushNameSpace(dependence);
        
        JSONObject jo = new JSONObject();
        jo.put("startDate", this.getStartDateValue(calc));
        jo.put("endDate", this.getEndDateValue(calc));
        array.put(jo);
        calc.removeNameSpace(parameter);
        calc.removeNameSpace(dependence);
        return array;
	}

	/**
     * model转化为view
     */
    public Object value2Config(Object modelValue, CalculatorProvider cal) {
    	// A Date is formatted with formatText, and null becomes an empty string. Any other value
    	// is converted to a string, parsed with string2Date using the false flag, and reformatted.
    	// If parsing or formatting throws, the value's own toString is returned, so an unparseable
    	// text goes out as is.
    	String ret = null; 
    	
    	if(modelValue instanceof Date){
    		SimpleDateFormat sdf = new SimpleDateFormat(formatText);
    		ret = sdf.format((Date)modelValue);
    	}else if(modelValue == null){
    		ret = "";
    	}else{
    		String dateStr = Utils.objectToString(modelValue); 
    		try{
                Date date = DateUtils.string2Date(dateStr, false);
                SimpleDateFormat sdf = new SimpleDateFormat(formatText);
                ret = sdf.format(date);
            }catch (Exception e){
                ret = modelValue.toString();
            }
    		
    	}
    	return ret;
    }

    public String[] supportedEvents(){
        // The event names this widget reports as supported.
        return new String[]{
            "afterinit", "afteredit", "stopedit"
        };
    }
	
	/**
	 * 判断是否相等
	 */
	public boolean equals(Object obj) {
		// Equality covers the superclass fields, the literal texts and returnDate. Formulas,
		// formatText and widgetValue are not part of the comparison.
		return obj instanceof DateEditor
						   && super.equals(obj)
						   && ComparatorUtils.equals(startDate, ((DateEditor)obj).startDate)
						   && ComparatorUtils.equals(endDate, ((DateEditor)obj).endDate)
						   && (returnDate == ((DateEditor) obj).returnDate);
	}
	
	/**
	 * 从输入流读入属性控件信息
	 * @param reader xml输入流
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		
		// Only a start or end formula is read when the matching literal attribute is absent, the
		// same priority writeXML uses. returnDate defaults to false when the attribute is missing.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			
			if (tagName.equals("DateAttr")) {
				String formatText = null;
				if((formatText = reader.getAttrAsString("format", null)) != null) {
					this.setFormatText(formatText);
				}
				String start = null;
				if((start = reader.getAttrAsString("start", null)) != null) {
					startDate = start;
				} else {
					//验证是否是公式
					String startFM = null;
					if((startFM = reader.getAttrAsString("startdatefm", null)) != null) {
						startDateFM = new Formula(startFM);
					}
				}
				
				String end;
				if((end = reader.getAttrAsString("end", null)) != null) {
					endDate = end;
				} else {
					//验证是否是公式
					String endFM = null;
					if((endFM = reader.getAttrAsString("enddatefm", null)) != null) {
						endDateFM = new Formula(endFM);
					}
				}
				
				returnDate = reader.getAttrAsBoolean("returnDate", false);
			} else if ("widgetValue".equals(tagName)) {
	            // A widgetValue child replaces the current WidgetValue with a freshly read one.
	            this.widgetValue = new WidgetValue();
	            reader.readXMLObject(this.widgetValue);
	        }
		}
		
		//兼容老的有DateTimeEditor的表单
		String widgetClass = reader.getAttrAsString("class", null);
        if (ComparatorUtils.equals(widgetClass, oldDateTimeWidgetTag)) {
        	String formatText = null;
        	if ((formatText = reader.getAttrAsString("format", null)) == null) {
	        this.setFormatText(oldDateTimeFormat);
			}
        }
	}

	/**
	 * 输出控件的Xml
	 * @param writer 输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		
		writer.startTAG("DateAttr");
		
		// The format is written only when it differs from getDefaultFormatText. When it is
		// missing, readXML keeps whatever formatText already holds.
		if (!ComparatorUtils.equals(this.getFormatText(), getDefaultFormatText())) {
			writer.attr("format", this.getFormatText());
		}
		// Empty text counts as absent. A formula is written only when there is no text, matching
		// the order readXML reads them in.
		if(!StringUtils.isEmpty(startDate)) {
			writer.attr("start", startDate);
		}else if(startDateFM != null) {
			writer.attr("startdatefm", startDateFM.getContent());
		}
		if(!StringUtils.isEmpty(endDate)) {
			writer.attr("end", endDate);
		}else if(endDateFM != null) {
			writer.attr("enddatefm", endDateFM.getContent());
		}
		if(returnDate) {
			writer.attr("returnDate", returnDate);
		}
		writer.end();

        // widgetValue is written after DateAttr closes, as a separate element that readXML reads
        // back through its widgetValue branch.
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
	}

	/**
	 * 得到默认的日期时间格式
	 * @return
	 */
	protected String getDefaultFormatText() {
	    return "yyyy-MM-dd";
	}

	/**
	 * The Object setters keep text and formula exclusive, but the text and FM setters, as well as
	 * readXML for a given bound, do not.
	 */
	private String  startDate;        // Start date literal text
	private String  endDate;          // End date literal text
	private Formula startDateFM;      // Start date formula
	private Formula endDateFM;        // End date formula
	
	private String formatText = "yyyy-MM-dd";//显示的日期格式
	private boolean returnDate = false; //返回为date类型
    /**
     * This field starts non-null, so createValueResult writes a value unless setWidgetValue(null)
     * is called.
     */
    private WidgetValue widgetValue = new WidgetValue();//参数赋值
	
    public static String oldDateTimeWidgetTag = "com.fr.report.web.ui.DateTimeEditor";//兼容老的标签
    public static String oldDateTimeFormat = "yyyy-MM-dd HH:mm";//兼容老的时间格式
}
