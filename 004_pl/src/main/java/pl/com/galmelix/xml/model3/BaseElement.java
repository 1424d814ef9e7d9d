/*
 * An abstract node holder that carries an optional Header and owns a class-wide String array that
 * other element classes read. The static initializer installs a five-slot array once, if none is
 * set yet, so getStringCache returns non-null unless setStringCache later clears it.
 */
package pl.com.galmelix.xml.model3;

import pl.com.galmelix.xml.NodeHolder;

public abstract class BaseElement extends NodeHolder {

    /**
     * Null until a parser sets it; ListElement.serialize writes it in place of the footer when
     * present.
     */
    protected Header header = null;

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    private static String[] stringCache = null;
    public static void setStringCache(String[] stringCache) {
        BaseElement.stringCache = stringCache;
    }
    public static String[] getStringCache() {
        return stringCache;
    }

    static {
        // Runs once at class load, so a cache set by setStringCache after loading is not replaced.
        if (BaseElement.getStringCache() == null) {
            String[] stringCache = new String[5];
            BaseElement.setStringCache(stringCache);
        }
    }
}
