/*
 * Runs a job class named by the user against a report calculation. createFinishJob loads and
 * instantiates that class, doJob runs a database write action supplied by a subclass and then
 * calls doFinish. The property map links job field names to constants, cells or formulas;
 * getValues4Action evaluates each entry through dealPropertyValue, writes matching values into the
 * job instance's fields and returns every result as a map. getValues4Action returns null until
 * doJob has set definedJob and fields. readXML and writeXML keep the class name and the property
 * map as ClassAttr and Property tags.
 */
package com.fr.data;

import com.fr.data.impl.SubmitJobValue;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBWriteAction;
import com.fr.write.DMLReport;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class AbstractClassJob {
	private String className;

	/**
	 * Keys are job field names; values are constants, ColumnRow cells or formula objects, as read
	 * by readXML.
	 */
	private ListMap propertyMap = new ListMap(); // 属性映射.

	protected FinishJob definedJob = null;

	/**
	 * Declared fields of the job class, set by createFinishJob; getValues4Action walks them to
	 * decide which map entries go into definedJob.
	 */
	protected Field[] fields = null;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setPropertyMap(ListMap propertyMap) {
		this.propertyMap = propertyMap;
	}

	public ListMap getPropertyMap() {
		return this.propertyMap;
	}

	/**
	 * 属性映射中的所有ColumnRow
	 * 
	 * @param propertyMap
	 *            属性映射
	 * @return 所有ColumnRow
	 */
	protected ColumnRow[] calculateRelatedColumnRows(ListMap propertyMap) {
		// A set, so a cell referenced by several properties is returned once; the order of the
		// array is not kept.
		Set container = new HashSet();
		Iterator iterator = propertyMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			Object value = entry.getValue();
			if (value instanceof ColumnRowRelated) {
				container.addAll(Arrays.asList(((ColumnRowRelated) value)
						.getRelatedColumnRows()));
			}
		}

		return (ColumnRow[]) container.toArray(new ColumnRow[container.size()]);
	}

	/**
	 * createFinishJob runs on every call; when it yields null (blank or rejected class name, or
	 * any failure) nothing runs, not even the write action.
	 */
	public void doJob(Calculator calculator) throws Exception {
		definedJob = createFinishJob();
		if (definedJob == null) {
			return;
		}

		DBWriteAction dbAction = getAction();
		DMLReport dmlReport = (DMLReport) calculator
				.getAttribute(DMLReport.KEY);
		// With a DML report present, it gets the related cells and returns an int; the action runs
		// here only when that int is 0 or less, e.g. with no DML report trans stays 0 and the
		// action runs once.
		int trans = 0;
		if (dmlReport != null) {
			trans = dmlReport.setCurrentColumnRow(this
					.calculateRelatedColumnRows(this.getPropertyMap()),
					calculator.getCurrentFromColumnRow(), calculator, dbAction,
					0);
		}

		if (trans <= 0) {
			dbAction.run(0, calculator, 0);
		}
		
		// Reached in both branches, whether or not the action ran here.
		doFinish(calculator);
	}

	/**
	 * 执行Action
	 * 
	 * @return
	 */
	protected abstract DBWriteAction getAction();

	/**
	 * 完成定义的JOB
	 * 
	 * @param calculator
	 *            当前计算器
	 */
	protected abstract void doFinish(Calculator calculator) throws Exception;

	/**
	 * 校验定义的JOB合法性
	 * 
	 * @param clazz
	 *            定义的JOB类
	 * @return true：合法
	 */
	protected abstract boolean checkValid(Class<?> clazz);

	/**
	 * 创建所定义的JOB
	 * 
	 * @return 所定义的JOB
	 */
	protected FinishJob createFinishJob() {
		// A blank class name means no job is defined and is not logged.
		if (StringUtils.isBlank(getClassName())) {
			return null;
		}

		try {
			Class<?> clazz = GeneralUtils.classForName(getClassName());
			// Subclasses decide which classes are acceptable; a rejected class is logged with a
			// localized hint and nothing is instantiated.
			if (!checkValid(clazz)) {
				FRLogger.getLogger().error(
						getClassName() + Inter.getLocText("Implement-Description"));
				return null;
			}

			// 缓存反射属性
			fields = clazz.getDeclaredFields();

			// Needs an accessible no-argument constructor; any failure to load or create is logged
			// and becomes null.
			return (FinishJob) clazz.newInstance();
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);

			return null;
		}
	}

	/**
	 * 根据数据源获取参数映射
	 * 
	 * @param col
	 *            所取的数据列
	 * @param calculator
	 *            计算器
	 * @return 参数映射
	 * @throws Exception
	 *             可能所有的异常
	 */
	protected ListMap getValues4Action(int col, Calculator calculator)
			throws Exception {
		if (definedJob == null || fields == null) {
			return null;
		}

		// 按属性个数显式设置大小
		ListMap mapping = new ListMap(getPropertyMap().size());
		Object obj = null;
		// First pass: each declared field whose name is a map key gets a value converted for its
		// type, set into the job instance even if private, and recorded.
		for (int i = 0; i < fields.length; i++) {
			String name = fields[i].getName();
			// 属性映射
			if (getPropertyMap().containsKey(name)) {
				obj = dealPropertyValue(calculator, getPropertyMap().get(name),
						fields[i]);

				// 设置值
				StableUtils.setPrivateFieldValue(definedJob, name, obj);
				mapping.put(name, obj);
			}
		}
		// 多余的非定义属性,不设置到JOB中,只加入映射
		for (Iterator it = getPropertyMap().entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// Second pass: keys with no matching field are still evaluated, but with a null field,
			// so dealPropertyValue wraps them in a SubmitJobValue; they reach only the returned
			// map.
			if (!mapping.containsKey(entry.getKey())) {
				obj = dealPropertyValue(calculator, entry.getValue(), null);
				mapping.put(entry.getKey(), obj);
			}
		}

		return mapping;
	}

	/**
	 * 属性处理
	 * 
	 * @param propertyValue
	 *            属性值
	 * @param field
	 *            相关字段
	 * @param calculator
	 *            计算器
	 * @return 处理后的属性
	 * @throws Exception
	 */
	protected Object dealPropertyValue(Calculator calculator,
			Object propertyValue, Field field) throws Exception {
		// Only ColumnRowRelated values are evaluated; a plain constant goes straight to the type
		// conversion below.
		Object obj = propertyValue;
		// -1 means no row index; it changes only when needConvert holds and exactly one cell is
		// referenced.
		int rowIndex = -1;
		if (propertyValue instanceof ColumnRowRelated) {
			// 获取当前行 暂只考虑一个单元格
			if (needConvert(propertyValue, field)) {
				ColumnRow[] relatedColumnRows = ((ColumnRowRelated) propertyValue)
						.getRelatedColumnRows();
				if (relatedColumnRows != null && relatedColumnRows.length == 1) {
					// The cell's value is turned into a number and cut with intValue, e.g. 3.7
					// gives row index 3.
					Object value = calculator
							.eval(relatedColumnRows[0].stateDescription());
					rowIndex = (GeneralUtils.objectToNumber(value, false))
							.intValue();
				}
			}

			// 属性值处理
			if (obj instanceof ColumnRow) {
				// Cells are resolved and formulas evaluated whether or not a row index was found.
				obj = calculator.resolveVariable(obj);
			} else if (obj instanceof FormulaProvider) {
				obj = calculator.evalValue((FormulaProvider) obj);
			}
		}

		// 行号为空，返回值类型
		if (rowIndex == -1 && field != null) {
			// With no row index and a known field, the value is converted by the field's simple
			// type name, e.g. "2.9" for an Integer field becomes 2.
			String typeStr = field.getType().getSimpleName();
			if ("String".equals(typeStr)) {
				// A null resolved value is passed on as null.
				return obj == null ? null : obj.toString();
			} else if ("Integer".equals(typeStr)) {
				// A blank value is passed on as null, and a decimal is cut to its whole part.
				return StringUtils.isBlank(GeneralUtils.objectToString(obj)) ? null : new Integer(new Double(obj.toString()).intValue());
			} else if ("Double".equals(typeStr)) {
				return StringUtils.isBlank(GeneralUtils.objectToString(obj)) ? null : new Double(obj.toString());
			} else if ("Boolean".equals(typeStr)) {
				// Boolean.valueOf gives true only for "true" ignoring case, so "yes" becomes
				// false.
				return Boolean.valueOf(obj.toString());
			} else if ("Date".equals(typeStr)) {
				return DateUtils.object2Date(obj, false);
			} else {
				return obj;
			}
		} else {
			// A found row index, or a null field, wraps the value with its row index (-1 when
			// none) in a SubmitJobValue.
			return new SubmitJobValue(obj, rowIndex);
		}
	}

	/**
	 * 是否需要做转换
	 * 
	 * @param propertyValue
	 *            属性值
	 * @param field
	 *            相关字段
	 * @return true：需要转化
	 */
	private boolean needConvert(Object propertyValue, Field field) {
		// A cell expression is a ColumnRow or a formula of = and a single cell reference: "=A1"
		// matches, "=A1+B1" and "=SUM(A1)" do not.
		boolean cellExpression = ((propertyValue instanceof ColumnRow) || ((propertyValue instanceof FormulaProvider) && ((FormulaProvider) propertyValue)
				.getContent().matches("^=[a-zA-Z]+\\d+$")));

		// Conversion also needs either no field or a field whose type name contains JobValue.
		boolean specified = (field == null || field.getType().getName()
				.contains("JobValue"));

		return cellExpression && specified;
	}

	public void readXML(XMLableReader reader) {
		// The attribute pass clears the old map, so reading replaces properties rather than
		// merging them.
		if (reader.isAttr()) {
			getPropertyMap().clear();
		}

		if (reader.isChildNode()) {
			if (reader.getTagName().equals("ClassAttr")) {
				String className;
				// A blank className attribute leaves the current class name as it was.
				if (StringUtils.isNotBlank(className = reader.getAttrAsString(
						"className", null))) {
					setClassName(className);
				}
			} else if ("Property".equals(reader.getTagName())) {
				final String name = reader.getAttrAsString("name", null);
				if (StringUtils.isNotBlank(name)) {
					// Each Property holds either a ColumnRow element, whose column and row default
					// to 0, or an O element read as an object.
					reader.readXMLObject(new XMLReadable() {
						public void readXML(XMLableReader reader) {
							if (reader.isChildNode()) {
								if ("ColumnRow".equals(reader.getTagName())) {
									int col = reader.getAttrAsInt("column", 0);
									int row = reader.getAttrAsInt("row", 0);
									getPropertyMap().put(name,
											ColumnRow.valueOf(col, row));
								} else if ("O".equals(reader.getTagName())) {
									getPropertyMap().put(name,
											GeneralXMLTools.readObject(reader));
								}
							}
						}
					});
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// 反射类
		if (StringUtils.isNotBlank(getClassName())) {
			writer.startTAG("ClassAttr").attr("className", getClassName())
					.end();
		}

		// 属性写出,0.ColumnRow 1.Object
		Iterator it = getPropertyMap().entrySet().iterator();
		// Cells go through writeColumnRow and anything else through writeObject, matching the two
		// forms readXML accepts; keys must be Strings.
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String name = (String) entry.getKey();
			Object obj = entry.getValue();

			writer.startTAG("Property").attr("name", name);
			if (obj instanceof ColumnRow) {
				StableXMLUtils.writeColumnRow(writer, (ColumnRow) obj);
			} else {
				GeneralXMLTools.writeObject(writer, obj);
			}
			writer.end();
		}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly; only the property map is cloned, so definedJob and
		// fields are shared with the copy.
		AbstractClassJob job = (AbstractClassJob) super.clone();
		job.propertyMap = StableUtils.cloneListMap(this.propertyMap);

		return job;
	}

	@Override
	public boolean equals(Object object) {
		// Compares only class name and property map; the created job and cached fields are
		// ignored.
		return object instanceof AbstractClassJob
				&& ComparatorUtils.equals(((AbstractClassJob) object).className,
						this.className)
				&& ComparatorUtils.equals(((AbstractClassJob) object).propertyMap,
						this.propertyMap);
	}
}
