/*
 * Shared, interned length values in FU units: getInstance and valueOfPix both go through getCache,
 * which returns prebuilt instances for the two defaults and zero and otherwise keeps one FU per
 * value in a static map.
 */
package com.fr.stable.unit;

import com.fr.stable.collections.map.LongMap;

import java.math.BigDecimal;

/**
 * class to point FU concept.
 *
 */

public class FU extends UNIT {

    public final static long DEFAULT_WIDTH  = 2743200L;
    public final static long DEFAULT_HEIGHT = 723900L;
    public final static FU DEFAULT_WIDTH_FU = new FU(DEFAULT_WIDTH);
    public final static FU DEFAULT_HEIGHT_FU = new FU(DEFAULT_HEIGHT);
    private static LongMap<FU> cache = new LongMap<FU>();

    /**
     * get no math length
     */

    public long getLen() {
        return toFU();
    }

    public static FU getInstance(long value) {
        return getCache(value);
    }

    public static FU valueOfPix(int pix, int resolution) {
        // The long literal promotes pix before multiplying, so the product cannot overflow int,
        // and the division truncates. At resolution 96, 10 pixels give 365760000 / 960 = 381000. A
        // resolution of 0 throws ArithmeticException.
        return getCache(pix * 36576000L / (10L * resolution));
    }

    /**
     * 从缓存中查找，没有则新建并缓存
     * @param value 长度值
     * @return 对应的FU
     */
    private static FU getCache(long value) {
        if (value == DEFAULT_WIDTH) {
			return DEFAULT_WIDTH_FU;
		}
        if (value == DEFAULT_HEIGHT) {
			return DEFAULT_HEIGHT_FU;
		}
        if (value == 0L) {
			return FU.ZERO;
		}

        FU fu = cache.get(value);
        if (fu == null) {
            synchronized (cache) {
                // Repeats the lookup under the lock so two threads that both missed do not each
                // create and store their own instance.
                fu = cache.get(value);
                if (fu == null) {
                    fu = new FU(value);
                    cache.put(value, fu);
                }
            }
        }

        return fu;
    }


    /**
     * 构造FU
     * @param f 长度
     */
    protected FU(long f) {
        super(f);
    }


    /**
     * 是否相等。类型一致，数值相同
     */
    public boolean equals(Object obj){
        return obj instanceof FU && super.equals(obj);
    }


    protected long getMoreFUScale() {
        throw new UnsupportedOperationException();
    }

    protected BigDecimal getScaleNumber() {
        throw new UnsupportedOperationException();
    }
}
