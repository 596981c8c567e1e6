/*
 * Holds shared compile-time integer constants: estimated memory amounts per object kind, and check
 * counts that are each one less than a power of two. The per-object values use integer division,
 * so they resolve to 200, 800, 180, 65, 50, 120 and 84 in declaration order.
 */
package com.fr.performance.memory;

public class MemoryConstant {
	public static final int MEMORY_PER_REPORT_CELL = 1200 / 6;
	public static final int MEMORY_PER_EXCEL2007_CELL = 1200 * 2 / 3;
	public static final int MEMORY_PER_EXCEL2003_CELL = 1080 / 6;
	public static final int MEMORY_PER_DATA_VALUE = 390 / 6;
	//block,GroupNode,GroupValue,CellGroupAttr
	public static final int MEMORY_PER_GROUP_OBJECT = 300 / 6;
	public static final int MEMORY_PER_BOXCE_OBJECT = 720 / 6;
	public static final int MEMORY_PER_BE_OBJECT = 504 / 6;

	/**
	 * Each check count below has the form 2^n - 1 (7 = 0b111, 0xff = 255, 0xffff = 65535), and the
	 * number in a name does not always match its value.
	 */
	public static final int MEMORY_CHECK_COUNT_7 = 7;
	public static final int MEMORY_CHECK_COUNT_127 = 0xfff;
	public static final int MEMORY_CHECK_COUNT_255 = 0xff;
	public static final int MEMORY_CHECK_COUNT_1023 = 0x3ff;
	public static final int MEMORY_CHECK_COUNT_1W = 0x1fff;
	public static final int MEMORY_CHECK_COUNT_6W = 0xffff;
	public static final int MEMORY_CHECK_COUNT_511 = 0x1ff;
}
