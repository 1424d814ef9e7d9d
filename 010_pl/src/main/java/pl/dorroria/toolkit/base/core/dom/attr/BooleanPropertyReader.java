/*
 * Reads a boolean system property whose name is built once at class load, packaged as a
 * PrivilegedAction<Boolean>, the form AccessController.doPrivileged takes.
 */
package pl.dorroria.toolkit.base.core.dom.attr;

import java.security.PrivilegedAction;

public final class BooleanPropertyReader implements PrivilegedAction<Boolean> {

    private static final String propertyName;

    // Decodes the name of the system property.
    static {
        final char[] chars = "".toCharArray();
        int key = 66;
        int pos = 0;

        do {
            int mask;

            switch (pos % 7) {
                case 0:
                    mask = 112;
                    break;

                case 1:
                    mask = 113;
                    break;

                case 2:
                    mask = 53;
                    break;

                case 3:
                    mask = 45;
                    break;

                case 4:
                    mask = 127;
                    break;

                case 5:
                    mask = 89;
                    break;

                default:
                    mask = 49;
                    break;
            }

            // XORing a char twice with the same key ^ mask pair restores it; the mask cycles with
            // period 7 by position.
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while (pos < chars.length);

        propertyName = new String(chars).intern();
    }

    @Override
    public Boolean run() {
        // Boolean.getBoolean gives true only when the property exists and equals "true" ignoring
        // case; an unset property gives false.
        return Boolean.getBoolean(propertyName);
    }
}
