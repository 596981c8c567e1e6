package com.fr.data.dao;

import java.io.Serializable;

/**
 * An object stored by id. Stored beans (id at least 0) compare by their properties including the
 * id; new beans compare by their properties only.
 */
public abstract class DAOBean implements Serializable {

    /**
     * -1 marks a bean that has not been stored yet.
     */
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    protected abstract int hashCode4Properties();

    protected abstract boolean equals4Properties(Object obj);

    protected abstract boolean equals4NoPersistence(Object obj);

    public int hashCode() {
        // The hash must leave out the id, because an unstored bean can equal a stored one.
        return hashCode4Properties();
    }

    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        // If either bean is unstored (id below 0), the comparison leaves the id out.
        return id < 0 || ((DAOBean) obj).id < 0 ? equals4NoPersistence(obj) : equals4Properties(obj);
    }
}
