package com.fr.general;

/**
 * Rates are in days, as the ONE_DAY = 1 and ONE_WEEK = 7 entries show.
 */
public enum FRLogCleanRate {
	ONE_MONTH("ONE", 30),
	TWO_MONTHS("TWO", 60),
	THREE_MONTHS("THREE",90),
	ONE_WEEK("ONEWEEK", 7),
	ONE_DAY("ONEDAY", 1);

	private String name;
	private int rate;

	private FRLogCleanRate(String name, int rate) {
		this.name = name;
		this.rate = rate;
	}

	public String getName() {
		return name;
	}

	public int getRate() {
		return rate;
	}

	public static FRLogCleanRate getByName(String name) {
		// Matches the name field (as stored, e.g. "ONEWEEK"), else the constant name; anything
		// else throws, and null throws NullPointerException.
		for (FRLogCleanRate rate : FRLogCleanRate.values()) {
			if (rate.getName().equals(name)) {
				return rate;
			}
		}
		return FRLogCleanRate.valueOf(name);
	}

	public static FRLogCleanRate getByRate(int rate) {
		for (FRLogCleanRate backupMode : FRLogCleanRate.values()) {
			if (backupMode.getRate() == rate) {
				return backupMode;
			}
		}
		// Any rate not listed here falls back to 90 days.
		return THREE_MONTHS;
	}
}
