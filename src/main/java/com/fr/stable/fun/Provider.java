/*
 * Contract with one method that returns a mark string naming the provider.
 */
package com.fr.stable.fun;

public interface Provider {
    public String mark4Provider();

}
