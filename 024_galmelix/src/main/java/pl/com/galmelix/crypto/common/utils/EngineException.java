/*
 * Checked exception that carries an optional integer code next to its message. Two constructors
 * take the code and message in either order, and the others leave the code at 0. A static
 * XmlNodeBase array, reached through static accessors, is created on class load if it is still
 * unset, and FileRewriter reads it to decide how it walks directories.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.xml.XmlNodeBase;

public class EngineException extends Exception {


    private static final long serialVersionUID = 5798821575359382402L;

    /**
     * Stays 0 when a message-only constructor is used.
     */
    private int code;

    private static XmlNodeBase[] helpers;

    static {
        if (getHelpers() == null) {
            // 8 >> 3 is 1, so this is a one-slot array of nulls; what matters to callers is that
            // the array itself is non-null.
            setHelpers(new XmlNodeBase[8 >> 3]);
        }
    }

    public EngineException(int aCode, String s) {
        super(s);
        code = aCode;
    }

    public EngineException(String s, int aCode) {
        super(s);
        code = aCode;
    }

    public int getCode() {
        return code;
    }

    public EngineException(String aMessage) {
        super(aMessage);
    }

    public EngineException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }

    public static void setHelpers(XmlNodeBase[] aHelpers) {
        helpers = aHelpers;
    }

    public static XmlNodeBase[] getHelpers() {
        return helpers;
    }
}
