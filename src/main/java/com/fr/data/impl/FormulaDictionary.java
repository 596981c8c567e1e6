/*
 * A dictionary whose entries are computed from two formula strings instead of being stored. The
 * setters store each formula and record whether it depends on parameters. initFvp uses those two
 * flags to pick a value-producer class, and that producer answers single-key lookups in get. The
 * same producer also builds the full key/value list, which entrys caches in kvs and EntryIterator
 * walks. reset drops the cached list so the next entrys call rebuilds it, and both formulas are
 * saved and restored as XML text elements.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.data.AbstractDict;
import com.fr.data.impl.formuladic.BothDependKey;
import com.fr.data.impl.formuladic.EFDependKey;
import com.fr.data.impl.formuladic.EitherDependKey;
import com.fr.data.impl.formuladic.FormulaValueProducer;
import com.fr.data.impl.formuladic.PFDependKey;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;
import java.util.List;

/**
 * FormulaDictionary.java
 * 字典数据集中，有种公式字典：
 * 1）	通过生成公式生成一个FArray数组F_A
 * 2）	通过执行公式生成一个与第一步相同长度的数组F_B
 * 3）	关键字=F_A[i]；值=F_B[i]
 * 例如：
 * 某公式字典
 * 生成公式为：列（行（0，1，500），0）
 * 执行公式为：K17 + 第几个 * 3
 */
public class FormulaDictionary extends AbstractDict {

    public static final String XML_TAG = "FormulaDict";
    public static final String E_XML_TAG = "EFormulaDict";
    /**
     * The default true matches isDynamicFormula(null), so a dictionary with no formula set counts
     * as dynamic.
     */
    private boolean isPFDynamic = true;// 生成公式是否动态
    private boolean isEFDynamic = true;// 执行公式是否动态
    private FormulaValueProducer fvp = null;//获得值的生产类
    private String produceFormula; // 生成公式
    private String excuteFormula; // 执行公式

    /**
     * Cached entry list shared by iterators; because it is transient, it is null after
     * deserialization and is rebuilt on the next entrys call.
     */
    private transient List kvs;//键值对集合

    /**
     * 公式字典的生成公式
     *
     * @return 生成公式
     */
    public String getProduceFormula() {
        return produceFormula;
    }

    /**
     * 设置公式字典的生成公式
     *
     * @param produceFormula 生成公式
     */
    public void setProduceFormula(String produceFormula) {
        this.produceFormula = produceFormula;
        // The flag is recomputed on every set, including from readXML, so it tracks the current
        // formula text.
        this.isPFDynamic = isDynamicFormula(getProduceFormula());
    }

    /**
     * 公式字典的执行公式
     *
     * @return 执行公式
     */
    public String getExcuteFormula() {
        return excuteFormula;
    }

    /**
     * 设置公式字典的执行公式
     *
     * @param excuteFormula 执行公式
     */
    public void setExcuteFormula(String excuteFormula) {
        this.excuteFormula = excuteFormula;
        this.isEFDynamic = isDynamicFormula(getExcuteFormula());
    }

    /**
     * 判断这个公式是动态的还是静态的，
     * 判断的标准就是看这个公式是否有参数
     *
     * @param formula 公式
     * @return 公式为null或有参数依赖时为true
     */
    private boolean isDynamicFormula(String formula) {
        // A missing formula counts as dynamic, which makes initFvp build a new producer on each
        // call rather than keep one.
        if (formula == null) {
            return true;
        }

        String[] dps = new String[0];
        // Only text that StableUtils.canBeFormula accepts is parsed, with its first character
        // dropped; plain text yields no dependencies and counts as static. A formula that names
        // one parameter gives a one-element array and returns true.
        if (StableUtils.canBeFormula(formula)) {
            dps = BaseScriptUtils.getDependenceByFormula(formula.substring(1));
        }
        return dps.length > 0;
    }

    /**
     * 依赖关系
     * 因为公式字典的参数可以分成两类，变的和不变的两类
     *
     * @param pro 计算器
     * @return 参数依赖
     */
    public String[] dependence(CalculatorProvider pro) {
        String[] efDps = new String[0];
        if (StableUtils.canBeFormula(excuteFormula)) {
            efDps = BaseScriptUtils.getDependenceByFormula(excuteFormula.substring(1));
        }

        String[] pfDps = new String[0];
        if (StableUtils.canBeFormula(produceFormula)) {
            pfDps = BaseScriptUtils.getDependenceByFormula(produceFormula.substring(1));
        }

        // The result lists the superclass dependencies first, then those of the execute formula,
        // then those of the produce formula.
        pfDps = (String[]) ArrayUtils.addAll(efDps, pfDps);

        return (String[]) ArrayUtils.addAll(super.dependence(pro), pfDps);
    }

    /**
     * 条目集
     *
     * @param cal 计算器
     * @return 条目迭代器
     */
    public Iterator entrys(Calculator cal) {
        //有计算器或尚无键值集合时重新生成
        if (cal != null || kvs == null) {
            createKVS(cal);
        }

        // The iterator reads kvs through the enclosing instance on every call, so it uses whatever
        // list is current at that moment.
        return new EntryIterator();
    }

    /**
     * 字典的子集
     *
     * @param cal         计算器
     * @param startColumn 起始列
     * @param num         个数
     * @return 起始列到结束的条目集合
     */
    public Iterator entrys(Calculator cal, int startColumn, int num) {
        return this.entrys(cal);//TODO 这个子集的实现确实有问题
    }

    /**
     * 初始化最终的值
     *
     * @param cal 计算器
     */
    private void initFvp(Calculator cal) {
        // The two flags pick the class: both dynamic gives BothDependKey, only the produce formula
        // dynamic gives PFDependKey, only the execute formula dynamic gives EFDependKey, and
        // neither gives EitherDependKey. When the produce formula is dynamic, a new producer is
        // built with the given calculator on every call.
        if (isPFDynamic) {
            if (isEFDynamic) {
                fvp = new BothDependKey(excuteFormula, produceFormula, cal);
            } else {
                fvp = new PFDependKey(excuteFormula, produceFormula, cal);
            }
        } else {
            if (isEFDynamic) {
                // With a static produce formula, a producer built earlier is kept, and the
                // calculator passed now is not given to a new one.
                if (fvp == null) {
                    fvp = new EFDependKey(excuteFormula, produceFormula, cal);
                }
            } else {
                if (fvp == null) {
                    fvp = new EitherDependKey(excuteFormula, produceFormula, cal);
                }
            }
        }
    }

    /**
     * @param key 键值
     * @param cal 计算器
     * @return 根据key和cal获得值
     */
    public Object get(Object key, Calculator cal) {
        // Locking on this keeps the producer choice and the lookup together, since another caller
        // could otherwise replace fvp between the two steps.
        synchronized (this) {
            initFvp(cal);
            return fvp.getValue(key);
        }
    }

    /*
     * 当参数改变时，重置键值集合以保证公式计算正确
     */
    public void reset() {
        // Only the cached list is dropped; fvp is kept, so a dictionary with a static produce
        // formula reuses its producer on the next build.
        this.kvs = null;
    }

    /**
     * 生成key/value集合
     *
     * @param cal 计算器
     */
    private void createKVS(Calculator cal) {
        this.initFvp(cal);
        // The list comes from the producer chosen just above, so kvs matches the current formula
        // flags.
        this.kvs = this.fvp.getKVS();
    }

    /**
     * 生成这个dictionary的id数组,结果中不会有重复数据
     *
     * @param cal 计算器
     * @return key集合
     */
    private List keyProduce(Calculator cal) {
        if (cal == null) {
            cal = Calculator.createCalculator();
        }

        //计算FormularArray
        // FARARRAY只是一个 VECTOR哟 需要做点兼容
        Object o = null;
        try {
            String pf = produceFormula;
            if (StringUtils.isNotEmpty(pf)) {
                o = cal.evalValue(pf);
            }
        } catch (UtilEvalError ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
        }
        FArray arr = null;
        if (o instanceof FArray) {
            arr = (FArray) o;
        } else {
            arr = new FArray(new Object[]{o});
        }
        return arr.toList();
    }

    /**
     * 通过对象cur和计算器，计算生成值
     *
     * @param cur kv对象
     * @param cal 计算器
     * @return 执行公式计算出的值，无执行公式时返回cur
     */
    private Object valueProduce(Object cur, Calculator cal) {
        Object o2 = cur;
        try {
            String ef = excuteFormula;
            if (StringUtils.isNotEmpty(ef)) {
                o2 = cal.evalValue(ef);
            }
        } catch (UtilEvalError ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
        }
        return o2;
    }

    /**
     * 分析相关性
     *
     * @param pro 计算器
     * @param tool 系统工具
     * @param cr ColumnRow
     */
    public void analyzeCorrelative(CalculatorProvider pro, ExTool tool, ColumnRow cr) {
        // The relation flag is on only while the two statements run, so the relations they create
        // are recorded against cr, and the tool goes back to normal afterwards.
        tool.setCreateRelation(true);

        String pf = produceFormula;
        if (StringUtils.isNotEmpty(pf)) {
            pro.exStatement(cr, getPureFormulaContent(pf));
        }

        String ef = excuteFormula;
        if (StringUtils.isNotEmpty(ef)) {
            pro.exStatement(cr, getPureFormulaContent(ef));
        }

        tool.setCreateRelation(false);
    }

    private String getPureFormulaContent(String formula) {
        // Strips one leading equals sign so exStatement gets the bare expression; text without one
        // is passed on unchanged.
        if (formula.startsWith("=")) {
            return formula.substring(1);
        }

        return formula;
    }

    /**
     * @param reader xml读
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads its own tags first; the two formula tags then go through the
        // setters so the dynamic flags are recomputed.
        super.readXML(reader);

        if (reader.isChildNode()) {
            if (XML_TAG.equals(reader.getTagName())) {
                setProduceFormula(reader.getElementValue());
            } else if (E_XML_TAG.equals(reader.getTagName())) {
                setExcuteFormula(reader.getElementValue());
            }
        }
    }

    /**
     * @param writer xml写
     */
    public void writeXML(XMLPrintWriter writer) {

        super.writeXML(writer);

        String pf = produceFormula;
        if (StringUtils.isNotEmpty(pf)) {
            // An empty or null formula writes no element, so on a fresh instance that reads the
            // XML back the field stays null and counts as dynamic.
            writer.startTAG(XML_TAG).textNode(pf).end();
        }

        String ef = excuteFormula;
        if (StringUtils.isNotEmpty(ef)) {
            writer.startTAG(E_XML_TAG).textNode(ef).end();
        }
    }

    public boolean equals(Object obj) {
        // Only the two formula strings are compared; the superclass state and the cached list are
        // ignored.
        return obj instanceof FormulaDictionary
                && ComparatorUtils.equals(((FormulaDictionary) obj).excuteFormula, this.excuteFormula)
                && ComparatorUtils.equals(((FormulaDictionary) obj).produceFormula, this.produceFormula);
    }

    /**
     * 字典子实现类：条目集迭代器类
     */
    private class EntryIterator implements Iterator {
        private int next = 0;

        public boolean hasNext() {
            // Bounded by the current size of kvs; next counts the entries already returned.
            return next < FormulaDictionary.this.kvs.size();
        }

        public Object next() {
            Object o = FormulaDictionary.this.kvs.get(next);
            next++;
            return o;
        }

        public void remove() {
        }
    }


}
