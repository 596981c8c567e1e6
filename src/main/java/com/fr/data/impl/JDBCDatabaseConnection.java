/*
 * Opens database connections by loading the named JDBC driver class and calling its connect method
 * with the user and password. getRealURL rewrites "emb:" URLs before connecting, and readXML and
 * writeXML carry the pool settings with the other attributes. equals compares every setting, while
 * hashCode covers only driver, URL and user.
 */
package com.fr.data.impl;

import com.fr.data.pool.DBCPConnectionPoolAttr;
import com.fr.general.ComparatorUtils;
import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A database reached through a JDBC driver class, URL, user and password. A URL starting with
 * "emb:" is the embedded HSQLDB: the prefix is dropped and a relative file path is taken under the
 * env folder. Written in XML as &lt;JDBCDatabaseAttr url= driver= user= password=/&gt; with the pool
 * settings beside it.
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection {

    /**
     * A URL with this prefix goes through getRealURL before it reaches the driver.
     */
    public static final String EMB_PREFIX = "emb:";
    private static final String HSQL_FILE = "jdbc:hsqldb:file:";

    private String driver;
    private String url;
    private String user;
    private String password;
    private DBCPConnectionPoolAttr dbcpAttr;

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDbcpAttr(DBCPConnectionPoolAttr dbcpAttr) {
        this.dbcpAttr = dbcpAttr;
    }

    /**
     * Loads the driver class by name (so drivers of plugin or env class loaders work too) and
     * connects with the user and password.
     */
    public java.sql.Connection createConnection() throws Exception {
        // Calling the driver instance directly avoids DriverManager, which may not see a driver
        // class loaded by another class loader.
        Driver jdbcDriver = (Driver) GeneralUtils.classForName(driver).newInstance();
        Properties info = new Properties();
        // Only non-null values are put, because Properties rejects null values.
        if (user != null) {
            info.put("user", user);
        }
        if (password != null) {
            info.put("password", password);
        }
        String realURL = getRealURL();
        java.sql.Connection conn = jdbcDriver.connect(realURL, info);
        // Under the JDBC contract, connect returns null when the driver does not handle the URL;
        // that case becomes an exception here, so callers never get a null connection.
        if (conn == null) {
            throw new SQLException("The driver " + driver + " does not accept the URL " + realURL);
        }
        return conn;
    }

    /**
     * @return the URL the driver gets: without "emb:", a relative HSQLDB file under the env folder
     */
    public String getRealURL() {
        // A null URL, or any URL without the prefix, is passed on unchanged.
        if (url == null || !url.startsWith(EMB_PREFIX)) {
            return url;
        }
        String real = url.substring(EMB_PREFIX.length());
        EnvProvider env = GeneralContext.getEnvProvider();
        // Only the embedded HSQLDB file form is resolved. For example
        // "emb:jdbc:hsqldb:file:db/sample" with env path "/opt/env" gives "jdbc:hsqldb:file:"
        // joined with "/opt/env" and "db/sample". With no env, the prefix is simply dropped.
        if (env != null && real.startsWith(HSQL_FILE)) {
            String path = real.substring(HSQL_FILE.length());
            // An absolute file path is kept as it is; only a relative path is joined to the env
            // folder.
            if (!new File(path).isAbsolute()) {
                real = HSQL_FILE + StableUtils.pathJoin(env.getPath(), path);
            }
        }
        return real;
    }

    public String connectMessage(boolean isForSystem) {
        // The system message also shows the driver; the other message shows only the URL.
        return isForSystem ? driver + " " + url : url;
    }

    public String feature() {
        // The password and charset names are not part of the feature. Equal connections therefore
        // always share a feature, which keeps hashCode consistent with equals.
        return driver + "|" + url + "|" + user;
    }

    public JSONObject toJSONObject() throws JSONException {
        // The password is not added to the JSON.
        return super.toJSONObject().put("user", user);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("JDBCDatabaseAttr".equals(tagName)) {
                driver = reader.getAttrAsString("driver", null);
                url = reader.getAttrAsString("url", null);
                user = reader.getAttrAsString("user", null);
                password = reader.getAttrAsString("password", null);
            } else if (DBCPConnectionPoolAttr.XML_TAG.equals(tagName)) {
                // A new object is made for each pool element read, replacing any earlier one.
                dbcpAttr = new DBCPConnectionPoolAttr();
                reader.readXMLObject(dbcpAttr);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The shared DatabaseAttr element comes first, then the JDBC attributes; pool settings are
        // written only when set.
        writer.startTAG("JDBCDatabaseAttr").attr("url", url).attr("driver", driver)
                .attr("user", user).attr("password", password).end();
        if (dbcpAttr != null) {
            dbcpAttr.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        // Charset names, password and pool settings all take part in equality, besides driver, URL
        // and user.
        return charsetEquals(other) && ComparatorUtils.equals(driver, other.driver) && ComparatorUtils.equals(url, other.url)
                && ComparatorUtils.equals(user, other.user) && ComparatorUtils.equals(password, other.password) && ComparatorUtils.equals(dbcpAttr, other.dbcpAttr);
    }

    public int hashCode() {
        return feature().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        JDBCDatabaseConnection cloned = (JDBCDatabaseConnection) super.clone();
        if (dbcpAttr != null) {
            // The pool attributes are copied so that a clone and its original never share one
            // mutable settings object.
            cloned.dbcpAttr = (DBCPConnectionPoolAttr) dbcpAttr.clone();
        }
        return cloned;
    }

    public String toString() {
        return "[JDBC:" + url + "]";
    }
}
