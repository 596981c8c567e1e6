package com.fr.stable;

import java.util.List;

/**
 * Maps one element of a list to a new value, see StableUtils.map.
 */
public interface Mapper {

    /**
     * @param index   position of the element in src
     * @param element the element
     * @param src     the list being mapped
     * @return the mapped value
     */
    Object map(int index, Object element, List src);
}
