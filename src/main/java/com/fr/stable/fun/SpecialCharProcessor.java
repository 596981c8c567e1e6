/*
 * Immutable plugin hook that takes a URL string and returns a processed version of it.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

public interface SpecialCharProcessor extends Immutable{
	
	public static final String MARK_STRING = "SpecialCharProcessor"; 

	public static final int CURRENT_LEVEL = 1;
	
	public String processChar(String url);
}
