package com.fr.privilege.providers.dao;

/**
 * A custom way of storing passwords, named by class in privilege.xml.
 */
public interface PasswordValidator {

    /**
     * @return the password as it is stored and compared
     */
    String encodePassword(String password);
}
