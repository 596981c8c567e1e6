package com.fr.stable;

import java.io.File;

/**
 * Product version constants and the env home folder.
 */
public class ProductConstants {

    public static final String VERSION = "8.0";

    /**
     * Version written into templates; a template of a higher version was made by a newer designer.
     */
    public static final String DESIGNER_VERSION = "8.0";

    /**
     * Name of the web application when it is deployed as a single war.
     */
    public static final String WEB_APP_NAME = "WebReport";

    /**
     * System property that sets the env home folder.
     */
    public static final String ENV_HOME_PROPERTY = "fr.env.home";

    public static final Branch BRANCH = Branch.STABLE;

    private ProductConstants() {
    }

    /**
     * The folder of the env on this machine: the fr.env.home system property, by default ".fr-env" in the
     * user's home. It is made when missing.
     */
    public static String getEnvHome() {
        String home = System.getProperty(ENV_HOME_PROPERTY);
        File dir = home == null || home.trim().length() == 0
                ? new File(System.getProperty("user.home"), ".fr-env") : new File(home);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The line of releases this build belongs to.
     */
    public enum Branch {
        STABLE;

        /**
         * The branch as a query parameter to append to a URL that has a query already.
         */
        public String toHttpQuery() {
            return "&branch=" + name().toLowerCase();
        }
    }
}
