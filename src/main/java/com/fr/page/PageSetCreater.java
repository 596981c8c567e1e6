package com.fr.page;

/**
 * Cuts a computed report into pages for one kind of output.
 */
public interface PageSetCreater {
}
