/*
 * Keeps its elements in a private ArrayList that each constructor fills anew, so later changes to
 * the array or collection passed in do not reach it. The elements themselves are shared, not
 * copied. Equality compares the elements in order through ComparatorUtils.equals, with nested
 * arrays compared by content.
 */
package com.fr.general;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The array value of formulas and parameters: an ordered, growable list of values. Its text is
 * the elements joined by commas.
 */
public class FArray implements Iterable {

	private List list;

	public FArray() {
		this.list = new ArrayList();
	}

	public FArray(Object[] array) {
		this.list = new ArrayList(Arrays.asList(array));
	}

	public FArray(Collection collection) {
		this.list = new ArrayList(collection);
	}

	public int length() {
		return list.size();
	}

	public Object elementAt(int index) {
		return list.get(index);
	}

	public void setElement(int index, Object value) {
		list.set(index, value);
	}

	public void add(Object value) {
		list.add(value);
	}

	/**
	 * A new array, so writing into it leaves this FArray unchanged.
	 */
	public Object[] asObjects() {
		return list.toArray();
	}

	/**
	 * A copy of the elements.
	 */
	public List toList() {
		return new ArrayList(list);
	}

	public Iterator iterator() {
		return list.iterator();
	}

	public boolean equals(Object obj) {
		return obj instanceof FArray && ComparatorUtils.equals(asObjects(), ((FArray) obj).asObjects());
	}

	public int hashCode() {
		return list.hashCode();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// Each element goes through GeneralUtils.objectToString, so the elements 1.0, null and
			// "a" give "1,,a".
			sb.append(i == 0 ? "" : ",").append(GeneralUtils.objectToString(list.get(i)));
		}
		return sb.toString();
	}
}
