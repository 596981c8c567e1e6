package com.fr.stable.unit;

import com.fr.stable.collections.map.IntMap;

/**
 * class to point pt concept.
 *
 */

public class PT extends LEN_UNIT {

	//缓存
	private static IntMap<PT> cacheMap = new IntMap<PT>();

    /**
     * Construct a pt Object.
     * @param pt pt
     */
	public PT(float pt){
        super(pt);
    }

    private PT(long fu) {
        super(fu);
    }

    /**
     * value of FU
     * @param fu
     * @return pt
     */
    public static PT valueOfFU(long fu){
        return new PT(fu);
    }

	/**
	 * 如果有缓存，从缓存里面获得之
	 * @param pt
	 * @return
	 */
	public static PT valueOf(float pt){
        // The float's bit pattern is the cache key, so 0.0f and -0.0f get separate entries.
        int ptInt = Float.floatToIntBits(pt);
        PT result = cacheMap.get(ptInt);
        // This check-then-put is not locked, so two threads may each create a PT for one value;
        // the later put wins.
        if (result == null) {
            result = new PT(pt);
            cacheMap.put(ptInt, result);
        }

		return result;
	}

    /**
     * Points are 1/72 inch, e.g. 12 pt at 96 dpi gives 12*96/72 = 16 pixels.
     */
    public static double pt2pix(double pt, int dpi) {
        return pt * dpi / 72d;
    }

    /**
     * 是否相等。类型一致，数值相同
     */
	public boolean equals(Object obj){
		return obj instanceof PT && super.equals(obj);
	}


    protected long getMoreFUScale() {
        // Used as the count of FU per point.
        return 508L;
    }

}
