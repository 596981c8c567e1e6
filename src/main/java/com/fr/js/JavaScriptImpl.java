/*
 * Builds the browser-side JavaScript for a user-written script and its parameters. actionJS emits
 * one FR.$import call per imported script file, then a wrapped copy of the content, while
 * createJSONObject returns only the wrapped content under "script". Both pass the text through
 * TemplateUtils.renderParameter4Tpl with a context built from paraMap and the parameter values,
 * and fall back to the unrendered text if rendering throws. createContentFunction turns the
 * parameter names into function arguments, and dealWithParameter supplies their values, caching
 * each evaluated formula result on its Formula. readXML and writeXML persist the imports and
 * content, and clone gives the copy its own import list.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.TemplateUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaScriptImpl extends AbstractJavaScript {

    /**
     * Stays null until the first addJSImort; the getters treat null as an empty list, and
     * clearJSImports sets it back to null.
     */
    private List jsImportList = null;
    private String content;
    /**
     * Only used as one extra argument name after the parameter names in the generated function;
     * writeXML and equals do not include it.
     */
    private String defaultPara;
    
    public JavaScriptImpl() {
    }

    public void setDefaultPara(String defaultPara) {
        this.defaultPara = defaultPara;
    }
    
    public JavaScriptImpl(String content) {
        this.content = content;
    }

    public String actionJS(Repository reogsitory) {
        StringBuilder sb = new StringBuilder();
        // script代码段
        int size = getJSImportSize();
        for (int i = 0; i < size; i++) {
            // Each import path is escaped by javascriptEncode before being placed inside a
            // double-quoted JavaScript string.
            sb.append("FR.$import(\"" + CodeUtils.javascriptEncode(getJSImport(i)) + "\", 'js'); ");
        }
        
        // With blank content only the import calls are emitted; with content the text ends in a
        // ";return eval(...);" statement.
        if (StringUtils.isNotBlank(content)) {
            sb.append(createContentFunction(reogsitory, true));
        }
        
        String startScriptScript = sb.toString();
        try {
            // On a rendering failure the error is logged and the unrendered script is returned
            // instead.
            return TemplateUtils.renderParameter4Tpl(startScriptScript, createContext());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return startScriptScript;
    }
    
    /**
     * Unlike actionJS, no import calls are included, and the content is a quoted string literal
     * rather than an eval statement.
     */
    public JSONObject createJSONObject(Repository reogsitory) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", "javascript");
        StringBuilder sb = new StringBuilder();

        if (StringUtils.isNotBlank(content)) {
            sb.append(createContentFunction(reogsitory, false));
        }
        
        try {
            jo.put("script", TemplateUtils.renderParameter4Tpl(sb.toString(), createContext()));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            jo.put("script", sb.toString());
        }
        
        return jo;
    }

    /**
     * paraMap is copied first, so a parameter with the same name overrides its entry. A Formula is
     * replaced by its cached result only when that result is non-null; otherwise the Formula
     * object itself goes into the context.
     */
    private Map<Object, Object> createContext() {
        Map<Object, Object> context = new HashMap<Object, Object>();
        context.putAll(paraMap);
        ParameterProvider[] providers = getParameters();

        int len = providers.length;
        for (int i = 0; i < len; i++) {

            Object obj = providers[i].getValue();
            if (obj instanceof Formula) {
                obj = ((Formula) obj).getResult() != null ? ((Formula) obj).getResult() : obj;
            }
            context.put(providers[i].getName(), obj);

        }

        return context;
    }

    /**
     * With parameters a and b and defaultPara "p", the text is
     * "(function(a,b,p){try{content\n}catch(ex){FR.Msg.toast(...)}}).createDelegate(this, [va,vb],
     * 0).apply(this, arguments)". The whole text is then quoted by quoteFrObject, and when
     * appendDirectly is true it is wrapped as ";return eval(\"...\");".
     */
    private String createContentFunction(Repository reogsitory, boolean appendDirectly) {
        StringBuffer sb = new StringBuffer();
        sb.append("(function(");
        ParameterProvider[] providers = getParameters();
        int len = providers.length;
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(providers[i].getName());
        }

        if (defaultPara != null) {
            // The length check keeps a leading comma out of the argument list when there are no
            // parameters.
            sb.append(len > 0 ? "," : "").append(defaultPara);
        }

        // The newline after the content keeps a trailing line comment in the user's script from
        // swallowing the closing brace.
        sb.append("){try{").append(content == null ? "" : content + "\n").append("}catch(ex){FR.Msg")
                .append(".toast(FR").append(".i18nText('Custom')+'JS'+FR.i18nText('Error')+' : '+ex.message);}})");
        // 把参数也对应的传进去.
        sb.append(".createDelegate(this, [");
        dealWithParameter(reogsitory, sb, len);
        sb.append("], 0).apply(this, arguments)");
        return appendDirectly ? ";return eval(" + quoteFrObject(sb.toString()) + ");" : quoteFrObject(sb.toString()) + "";
    }

	/**
	 * Appends one JavaScript value per parameter, comma-separated, in the same order as the
	 * argument names built by createContentFunction.
	 */
	private void dealWithParameter(Repository reogsitory, StringBuffer sb, int len) {

		for (int i = 0; i < len; i++) {
			if (i != 0) {
				sb.append(',');
			}
			Object obj = parameters[i].getValue();
			if (obj instanceof Formula) {
				// Report parameters are pushed before paraMap, so formula names are resolved
				// against both maps.
				Calculator c = Calculator.createCalculator();
				if (reogsitory != null) {
				    c.pushNameSpace(ParameterMapNameSpace.create(reogsitory.getReportParameterMap()));
				}
				if (!paraMap.isEmpty()) {
				    c.pushNameSpace(ParameterMapNameSpace.create(paraMap));
				}
				// A formula is evaluated only while it has no cached result; once set, later calls
				// reuse it.
				if (((Formula) obj).getResult() == null) {
					try {
						Object ret = c.evalValue((Formula) obj);
						// When the first evaluation gives null or Primitive.NULL and a repository
						// exists, the session's namespace is pushed before the second evaluation,
						// whose result is the one stored.
						if ((ret == null || ret == Primitive.NULL) && reogsitory != null) {
							c.pushNameSpace(SessionIDInfor.asNameSpace(reogsitory.getSessionID()));
						}
						((Formula) obj).setResult(c.evalValue((Formula) obj));
					} catch (UtilEvalError e) {
					    // On an evaluation error the result stays null, so the formula is emitted
					    // with the quoted string "null" as its value.
					    FRContext.getLogger().error(e.getMessage(), e);
					}
				}
				// Each formula becomes an immediately invoked FR.formulaEvaluator call that
				// receives the quoted formula text, the quoted result and the shouldRecalculate
				// flag.
				Object content = quoteFrObject(((Formula) obj).getResult());
				obj = "(FR.formulaEvaluator(" + quoteFrObject(((Formula) obj).getContent()) 
				        + ", " + (content == null ? JSONObject.quote("null") : content)
				        + "," + (shouldRecalculate() ? "true" : "false") + "))()";
			} else {
				// quoteFrObject returns null for null, Primitive and empty-text values;
				// StringBuffer.append then writes the literal text null.
				obj = quoteFrObject(obj);
			}

			sb.append(obj);

		}
	};

    public int getJSImportSize() {
        return jsImportList == null ? 0 : jsImportList.size();
    }

    public String getJSImport(int index) {
        // With a non-null list, an index outside its range throws from List.get.
        return jsImportList == null ? StringUtils.EMPTY : (String) jsImportList.get(index);
    }

    public void addJSImort(String jsImport) {
        if (jsImportList == null) {
            jsImportList = new ArrayList();
        }
        jsImportList.add(jsImport);
    }

    public void clearJSImports() {
        if (jsImportList != null) {
            jsImportList.clear();
            jsImportList = null;
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Converts a value into JavaScript source text. Strings are checked first, so an empty String
     * becomes "" rather than null. Arrays are quoted element by element, and dates become their
     * toString text in double quotes. A ResultFormula yields its raw result, and any other
     * non-empty value is returned unchanged for append to stringify.
     */
    private Object quoteFrObject(Object obj) {

        if (obj instanceof String) {
            return JSONObject.quote((String) obj);
        }
        if (obj instanceof FArray) {
            FArray arr = (FArray) obj;
            FArray t = new FArray();
            for (int i = 0; i < arr.length(); i++) {
                t.add(quoteFrObject(arr.elementAt(i)));
            }
            return "[" + t + "]";
        }
        
        if (obj instanceof Date) {// date类型时输出为字符串.
            return "\"" + obj.toString() + "\"";
        } else if(obj instanceof ResultFormula){
        	return ((ResultFormula) obj).getResult();
        }
        
        return (obj == null || obj instanceof Primitive || (ComparatorUtils.equals(StringUtils.EMPTY, obj.toString())))? null:obj;
            
    }

    /**
     * 从xml结构中读取对象.
     * 
     * @param reader
     * 
     *            <p>
     * 
     * <pre>
     * &lt;Content&gt;
     * &lt;![CDATA[start]]&gt;
     * &lt;/Content&gt;
     * </pre>
     *            <p>
     */
    public void readXML(XMLableReader reader) {

        super.readXML(reader);
        // Imports are cleared when the reader is on the element's attributes, so reading into an
        // existing object does not keep earlier imports.
        if (reader.isAttr()) {
            clearJSImports();
        }
        // A Content child replaces the script, and each JSImport child appends one import in
        // document order.
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if (tag.equals("Content")) {
                String content = null;
                if ((content = reader.getElementValue()) != null) {
                    this.setContent(content);
                }
            } else if (tag.equals("JSImport")) {
                String jsImport = null;
                if ((jsImport = reader.getElementValue()) != null) {
                    addJSImort(jsImport);
                }
            }
        }
    }

    /**
     * 
     * 输出为xml
     * 
     * @param writer
     *            输出对象
     * 
     *            <p>
     * 
     * <pre>
     * &lt;Content&gt;
     * &lt;![CDATA[start]]&gt;
     * &lt;/Content&gt;
     * </pre>
     *            <p>
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        int size = getJSImportSize();
        // Imports are written before the content, matching the order in which readXML accepts
        // them.
        for (int i = 0; i < size; i++) {
            writer.startTAG("JSImport").textNode(getJSImport(i)).end();
        }
        writer.startTAG("Content").textNode(this.getContent()).end();
    }

    public boolean equals(Object obj) {
        // Compares the content and the import lists after the superclass check; defaultPara does
        // not take part.
        if ((obj instanceof JavaScriptImpl) && super.equals(obj)) {
            return ComparatorUtils.equals(this.getContent(), ((JavaScriptImpl) obj).getContent())
                    && ComparatorUtils.equals(this.jsImportList, ((JavaScriptImpl) obj).jsImportList);
        } else {
            return false;
        }
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        JavaScriptImpl js = (JavaScriptImpl) super.clone();
        if(this.jsImportList != null) {
        	// The clone gets its own list, so adding or clearing imports on it leaves the original
        	// unchanged.
        	js.jsImportList = new ArrayList();
        	js.jsImportList.addAll(this.jsImportList);
        }
        return js;
    }

}
