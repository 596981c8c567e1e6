package com.fr.base;

import com.fr.general.DefaultValues;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

import java.util.Locale;

/**
 * Holds the current env and hands out the logger, locale and default values; it cannot be
 * instantiated.
 */
public class FRContext {

	private static Env currentEnv = null;

	private FRContext() {
	}

	/**
	 * The current env, null until one is set.
	 */
	public static Env getCurrentEnv() {
		return currentEnv;
	}

	/**
	 * Switches to env: the will-change listeners run first, then the sign-out listeners of the env
	 * being left (if any), then env becomes the env provider of GeneralContext and the
	 * env-changed listeners run.
	 */
	public static synchronized void setCurrentEnv(Env env) {
		GeneralContext.fireEnvWillChangeListener();
		// Sign-out listeners run only when an env was set before, so the first switch fires none.
		if (currentEnv != null) {
			GeneralContext.fireEnvSignOutListener();
		}
		currentEnv = env;
		// GeneralContext gets the new env before the changed listeners run, so they see it there.
		GeneralContext.setEnvProvider(env);
		GeneralContext.fireEnvChangeListener();
	}

	public static FRLogger getLogger() {
		return FRLogger.getLogger();
	}

	public static Locale getLocale() {
		return GeneralContext.getLocale();
	}

	public static DefaultValues getDefaultValues() {
		return GeneralContext.getDefaultValues();
	}
}
