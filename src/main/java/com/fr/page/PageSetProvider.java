package com.fr.page;

/**
 * The pages a computed report is cut into.
 */
public interface PageSetProvider {
}
