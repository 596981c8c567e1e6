/*
 * Fixed screen resolutions, each paired with a number, with lookup by number or by exact size and
 * fixed fallbacks when nothing matches.
 */
package com.fr.general;

import java.awt.Dimension;

public enum FRScreen {
	
	p1920(new Dimension(1920, 1080), 120),
	p1440(new Dimension(1440, 900), 100),
	p1366(new Dimension(1366, 768), 90),
	p1280(new Dimension(1280, 800), 85),
	p1024(new Dimension(1024, 768), 60),
	;
	
	private Dimension d;
	
	private double value;
	
	FRScreen(Dimension d, double value) {
		this.d = d;
		this.value = value;
	}

	public Dimension getDimension() {
		return d;
	}

	public Double getValue() {
		return value;
	}
	
	public static FRScreen getByValue(double d) {
		for(FRScreen screen : values()) {
			// getValue returns a boxed Double, but comparing it with a double unboxes it, so the
			// numbers are compared, not references.
			if(screen.getValue() == d) {
				return screen;
			}
		}
		// Any number not in the table yields p1440.
		return p1440;
	}
	
	public static FRScreen getByDimension(Dimension dimension) {
		for(FRScreen screen : values()) {
			if(screen.d.width == dimension.width
					&& screen.d.height == dimension.height) {
				return screen;
			}
		}
		//If the match fails, the algorithm will match the remaining values roughly as the most similar
		if(dimension.width < p1024.d.width) {
			return p1024;
		} else if(dimension.width > p1920.d.width) {
			return p1920;
		} else {
			return p1440;
		}
	}
	
	public static boolean findByDimension(Dimension dimension) {
		for(FRScreen screen : values()) {
			if(screen.d.width == dimension.width
					&& screen.d.height == dimension.height) {
				return true;
			}
		}
		return false;
	}
	
}
