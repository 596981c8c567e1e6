/*
 * Creates keys that each hold a distinct integer index taken from a shared counter in creation
 * order, plus a description used only by toString; PropertiesMap uses that index as an array slot.
 */
package com.fr.stable.script;

import com.fr.stable.StringUtils;

public final class CalculatorKey implements PropertiesKey {
    private String describe;
    private final int index;
    private static volatile int SEED = 0;

    public static CalculatorKey createKey() {
        return createKey("");
    }

    public static CalculatorKey createKey(String describe) {

        if (StringUtils.isEmpty(describe)) {
            describe = "";
        }
        return new CalculatorKey(describe);
    }

    private CalculatorKey(String describe) {
        this.describe = describe;

        // 在类锁内自增 SEED，保证每个 key 的序号唯一
        synchronized (CalculatorKey.class) {
            // The first key gets 0 and the next gets 1, so toString gives forms such as
            // describe@0.
            this.index = SEED++;
        }

    }

    @Override
    public String toString() {
        return this.describe + "@" + this.index;
    }

    public int getIndex() {
        return this.index;
    }

}
