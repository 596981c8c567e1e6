package com.fr.stable;

import com.fr.general.EnvProvider;
import com.fr.general.GeneralContext;
import com.fr.general.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the licence file kept in the current env's resources folder. Without one the product is
 * unregistered: no bytes and no items.
 */
public class LicUtils {

    /**
     * Name of the licence file in the env's "resources" folder.
     */
    public static final String LICENSE_NAME = "report.lic";

    private LicUtils() {
    }

    /**
     * The licence file's bytes, null when there is no env or no (or an empty) licence file.
     */
    public static byte[] getBytes() {
        EnvProvider env = GeneralContext.getEnvProvider();
        if (env == null) {
            return null;
        }
        try {
            byte[] bytes = IOUtils.inputStream2Bytes(env.readBean(LICENSE_NAME, "resources"));
            return bytes == null || bytes.length == 0 ? null : bytes;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An item ("KEY", "PROJECTNAME"...) of the licence, whose lines are name=value in UTF-8;
     * null when unregistered or the licence lacks it.
     */
    public static String getItemFromLic(String item) {
        byte[] bytes = getBytes();
        if (bytes == null) {
            return null;
        }
        Properties items = new Properties();
        try {
            items.load(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
        return items.getProperty(item);
    }

    /**
     * Whether the licence is a temporary one, that is it has a DEADLINE item.
     */
    public static boolean isTempLic() {
        return StringUtils.isNotEmpty(getItemFromLic("DEADLINE"));
    }
}
