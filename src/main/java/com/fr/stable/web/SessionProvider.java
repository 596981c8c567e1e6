package com.fr.stable.web;

/**
 * A web session as the lower layers see it.
 */
public interface SessionProvider {
}
