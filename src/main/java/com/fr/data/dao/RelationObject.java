/*
 * Holds one relation among several DAOBean objects, keeping either the objects themselves or their
 * ids in slots indexed by class. The map from class to slot index is cached per ClassArrayKey in
 * the static RELATION_KEY_MAP under a lock, so all relations of one type share a single map
 * instance, and the equality methods compare that map by identity. getInstance(DAOBean[]) builds
 * the key from the objects' classes and stores ids with id -1. clearRelationKey empties the cache,
 * and relations created after that get fresh maps that no longer compare equal to older ones.
 */
package com.fr.data.dao;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * new RelationObject(new DAOBean[]{ companyObj, cusObj});
 * <ol> <b>可以表示的多对多关系如下：</b>
 * <li>一组<b>对象</b>组成的<b>同类型</b>关系: 如果对象不会更新属性时使用;</li>
 * <li>一组<b>相同对象</b>组成的<b>不同类型</b>关系: 如一个员工不仅在某个公司是联系人,还在某个客户处是联络人;</li>
 * </ol>
 * <p>
 * </p><b>总结:</b>
 * <p>
 * RelationObject 用上，则它下面的对象不能发生属性的更改, 若更改了,则无法判断 此次 关系 是否已经插入数据库.
 * 不过也有个方法就是先删除 此RelationObject所有对象,再插入 此RelationObj 所有关系
 * </p>
 */
public class RelationObject extends DAOBean {
    /**
     * 关系类型到 类型－>index 映射的缓存
     */
    public static HashMap RELATION_KEY_MAP = new HashMap();
    /**
     * 类型－>index
     */
    private Map kvMap;
    /**
     * 持有对象或id 持有的顺序按kvMap的对应值
     */
    private Object[] values;
    /**
     * When true, values holds the DAOBean objects; when false, it holds their ids as Long.
     */
    private boolean toObj = false;

    /**
     * @return 新建的关系对象, 同一关系类型共用同一个 类型－>index 映射
     */
    public static RelationObject getInstance(long Id, ClassArrayKey key, DAOBean[] objs,
                                             boolean toObj) {
        // Rejects a null or empty array before any map is looked up or created.
        if (ArrayUtils.isEmpty(objs))
            throw new IllegalArgumentException("Empty values");
        Object[] values = null;
        Map kvMap = null;
        // The lock makes the check-then-put on the shared static map atomic, so two threads cannot
        // create different maps for the same key.
        synchronized (RELATION_KEY_MAP) {
            kvMap = (Map) RELATION_KEY_MAP.get(key);
            if (kvMap == null) {
                kvMap = new HashMap();
                for (int i = 0; i < objs.length; i++) {
                    // Each class's index is its position in objs. If a class appears twice, the
                    // later put wins, so [a1, a2] of one class maps that class to 1.
                    kvMap.put(objs[i].getClass(), new Integer(i));
                }
                RELATION_KEY_MAP.put(key, kvMap);
                if (toObj) {
                    // The caller's array itself becomes values, because the cast does not copy it.
                    values = (Object[]) objs;
                } else {
                    values = new Long[objs.length];
                    for (int i = 0; i < objs.length; i++) {
                        values[i] = new Long(objs[i].getId());
                    }
                }
            }
        }
        // values is still null only when the map came from the cache, so the objects are reordered
        // by the cached indexes: with map {A:0,B:1} and objs [b,a], values becomes [id of a, id of
        // b].
        if (values == null) {
            values = new Object[objs.length];
            for (int i = 0; i < objs.length; i++) {
                Integer val = (Integer) kvMap.get(objs[i].getClass());
                if (val == null) {
                    // Raised when an object's class was not part of the cached relation type.
                    throw new IllegalArgumentException("No matched Class "
                            + objs[i].getClass());
                }
                if (toObj) {
                    values[val.intValue()] = objs[i];
                } else {
                    values[val.intValue()] = new Long(objs[i].getId());
                }
            }
        }
        return new RelationObject(Id, kvMap, values, toObj);
    }

    /**
     * 此静态方法需慎用, 因为会将关系类型的映射存入静态HashMap里,
     * 若没有调用 {@link #clearRelationKey()} 清理, 可能会导致过多的数据留在内存
     *
     * @param objs .
     * @return .
     */
    public static RelationObject getInstance(DAOBean[] objs) {
        if (ArrayUtils.isEmpty(objs))
            throw new IllegalArgumentException("Empty values");
        Class[] cs = new Class[objs.length];
        for (int i = 0; i < objs.length; i++) {
            cs[i] = objs[i].getClass();
        }
        return RelationObject.getInstance(-1, ClassArrayKey.getInstance(cs),
                objs, false);
    }

    /**
     * {@link #getInstance(long, ClassArrayKey, DAOBean[], boolean)} 里的 toObj
     *
     * @return 是否对象关系
     */
    public boolean isToObj() {
        return this.toObj;
    }

    private RelationObject(long id, Map kvMap, Object[] values, boolean toObj) {
        this.kvMap = kvMap;
        this.id = id;
        this.values = values;
        this.toObj = toObj;
    }

    /**
     * @param c 类型
     * @return 获得对应类型的关系
     */
    public Object getValue(Class c) {
        // Lookup uses the exact class as key, so a subclass of a stored type gets no match, and a
        // class not in the relation returns null.
        Integer val = (Integer) kvMap.get(c);
        return val == null ? null : values[val.intValue()];
    }

    /** 关系Object's key清理 */
    public static void clearRelationKey() {
        synchronized (RELATION_KEY_MAP) {
            RELATION_KEY_MAP.clear();
        }
    }

    /**
     * Combines the id, the shared map's hash and an element-by-element hash of values, in that
     * order, with multiplier 31.
     */
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (this.id ^ (this.id >>> 32));
        result = prime * result
                + (this.kvMap == null ? 0 : this.kvMap.hashCode());
        result = prime * result + hashCode(this.values);
        return result;
    }

    private static int hashCode(Object[] objs) {
        if (objs == null)
            return 0;
        int prime = 31;
        int result = 1;
        for (int i = 0; i < objs.length; i++) {
            result = prime * result + ((objs[i] == null) ? 0 : objs[i].hashCode());
        }
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (this.getClass() != obj.getClass())
            return false;
        final RelationObject other = (RelationObject) obj;
        // The maps are compared with !=, so two relations match only when they come from the same
        // cached map instance, even if two maps have equal contents.
        if(other.kvMap != this.kvMap || other.id != this.id)
            return false;
        return ComparatorUtils.equals(this.values, other.values);
    }

    protected boolean equals4NoPersistence(Object obj) {
        // Ignores the id and casts without a type check, so the argument must be a RelationObject.
        final RelationObject other = (RelationObject) obj;
        if(other.kvMap != this.kvMap)
            return false;
        return ComparatorUtils.equals(this.values, other.values);
    }

}
