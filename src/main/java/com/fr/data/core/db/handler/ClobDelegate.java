package com.fr.data.core.db.handler;

import com.fr.general.ComparatorUtils;

import java.sql.Clob;

/**
 * Pairs a Clob with its text. Equality and hashing look only at the text, so delegates over
 * different Clobs with equal text are equal.
 */
public class ClobDelegate {
    private Clob   clob;
    private String reader;

    public ClobDelegate(Clob clob, String reader) {
        this.clob   = clob;
        this.reader = reader;
    }

    /**
     * 返回String.
     * @return String.
     */
    public String getReader() {
        return reader;
    }

    /**
     * 设置String.
     * @param reader String
     */
    public void setReader(String reader) {
        this.reader = reader;
    }

    /**
     * 设置Clob.
     * @param clob Clob
     */
    public void setClob(Clob clob) {
        this.clob = clob;
    }

    /**
     * toString.
     *
     * @return reader的toString
     */
    @Override
    public String toString() {
        return reader;
    }

    /**
     * @return clob clob
     */
    public Clob getClob() {
        return clob;
    }
    
    /**
     * equals.
     * 
     * @param obj obj
     * @return 相等
     */
    @Override
    public boolean equals(Object obj) {
    	if(this == obj){
    		return true;
    	}
    	
    	if(!(obj instanceof ClobDelegate)){
    		return false;
    	}
    	
    	return ComparatorUtils.equals(this.reader, ((ClobDelegate)obj).reader);
    }
    
    /**
     * hashCode
     * 
     * @return String哈希码
     */
    @Override
    public int hashCode(){
    	// Hashes the same reader text that equals compares, which keeps the two consistent.
    	return this.toString().hashCode();
    }
    
}
