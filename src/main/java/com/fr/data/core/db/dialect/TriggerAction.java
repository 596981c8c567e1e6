/*
 * Lists the two states a trigger can be switched to: enabled or disabled.
 */
package com.fr.data.core.db.dialect;

/**
 * Trigger 的启用禁用
 */
public enum TriggerAction {
    ENABLE, DISABLE
}
