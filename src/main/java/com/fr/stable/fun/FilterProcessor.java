/*
 * Mutable plugin contract with no methods of its own, only an API level of 1.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Mutable;

public interface FilterProcessor extends Mutable {

    int CURRENT_LEVEL = 1;

}
