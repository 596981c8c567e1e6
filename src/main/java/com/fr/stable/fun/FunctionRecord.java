/*
 * Identifies one extended function by an integer ID together with either a literal description or
 * a locale key. The ID is taken from the caller or from FunctionHelper's MD5 hash of a function
 * name. Both constructors are private, so the static create overloads are the only way to build a
 * record, and the fields are never changed afterwards.
 */
package com.fr.stable.fun;

import com.fr.general.Inter;
import com.fr.stable.StringUtils;

/**
 * 描述命名，已有类含有Processor的方法名
 * IDE 中可在每个扩展的包下各自定义一个FID 和扩展方法的描述
 *
 * 搜索描述注意具备功能实现性，根据该描述能够容易搜索到
 */
public class FunctionRecord {
    /**
     * Every constructor overwrites this; it ends up -1 only when a name-based ID could not be
     * hashed.
     */
    private int id = -1;
    private String description = "";
    private String localeKey = "";

    /**
     * 根据function的名字生成ID号，指定多语言
     *
     * @param name functionName
     * @param localeKey
     * @return
     */
    public static FunctionRecord create(String name, String localeKey) {
        // Passes an empty description so that getDescription always falls back to the locale key.
        return new FunctionRecord(name, "", localeKey);
    }

    /**
     * 根据function的名字生成ID号，自行指定描述，兼容保留
     *
     * @param name functionName
     * @param description
     * @return
     */
    public static FunctionRecord create(String name, String description, String localeKey) {
        return new FunctionRecord(name, description, localeKey);
    }

    /**
     * 自定义FID,指定多语言
     *
     * @param id FID
     * @param localeKey
     * @return
     */
    public static FunctionRecord create(int id, String localeKey) {
        return new FunctionRecord(id, "", localeKey);
    }

    /**
     * 自定义FID,兼容保留
     *
     * @param id FID
     * @param description
     * @return
     */
    public static FunctionRecord create(int id, String description, String localeKey) {
        return new FunctionRecord(id, description, localeKey);
    }

    private FunctionRecord(String name, String description, String localeKey) {
        // Hashes the name and delegates to the ID constructor, so create("x", key) and
        // create(FunctionHelper.generateFunctionID("x"), key) build equal records.
        this(FunctionHelper.generateFunctionID(name), description, localeKey);
    }

    private FunctionRecord(int id, String description, String localeKey) {
        super();
        this.id = id;
        this.description = description;
        this.localeKey = localeKey;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        // A non-empty description wins; otherwise the text is looked up by localeKey, which is why
        // the locale-only factories pass an empty description.
        return StringUtils.isEmpty(description) ? Inter.getLocText(localeKey) : description;
    }

    /**
     * 获取描述的多语言key
     *
     * @return Multilingual key
     * @example FR-Designer_Share_Component_Description
     */

    public String getLocaleKey() {
        return localeKey;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality looks only at the ID and ignores description and locale key, so two records
        // from different names that hash to the same ID are equal, as are two records that both
        // failed with -1.
        return (obj instanceof FunctionRecord && ((FunctionRecord) obj).id == id);
    }

}
