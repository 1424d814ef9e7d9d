/*
 * Checked exception whose message comes either from an I18n lookup by message key or from a
 * wrapped exception, with fixed strings built once at class load. The static initializer installs
 * a two-slot array as the class-wide parser array, then fills a four-slot table from two packed
 * sources. getMessageKey, toString and getCauseException branch on whether that shared array is
 * non-null. XmlRuntimeException reads and replaces the same array through getParsers and
 * setParsers, so both classes share that state.
 */
package pl.dorroria.toolkit.base.core.exceptions;

import java.text.MessageFormat;

import org.apache.xml.security.utils.I18n;
import pl.com.galmelix.xml.XmlElement;

public class XmlException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Class-wide state shared with XmlRuntimeException; only its null or non-null state is read,
     * to pick branches in both classes.
     */
    private static XmlElement[] parsers = null;
    private static final String[] messages;

    // Decodes the message strings from two packed sources.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String obfuscated = "";
        int length = obfuscated.length();

        // Set before decoding starts, so once the class is initialized getParsers returns a
        // non-null array until setParsers replaces it.
        parsers = new XmlElement[2];
        setParsers(parsers);

        int chunkLength = 18;
        int key = 32;
        boolean secondPart = false;
        int index = -1;

        // Each pass decodes one chunk into the next free slot; the char after a chunk gives the
        // next chunk's length.
        while (true) {
            index++;

            char[] chars = obfuscated.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;

                switch (pos % 7) {
                    case 0:
                        mask = 91;
                        break;

                    case 1:
                        mask = 123;
                        break;

                    case 2:
                        mask = 80;
                        break;

                    case 3:
                        mask = 52;
                        break;

                    case 4:
                        mask = 73;
                        break;

                    case 5:
                        mask = 23;
                        break;

                    default:
                        mask = 73;
                        break;
                }

                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();

            index += chunkLength;
            if (index < length) {
                chunkLength = obfuscated.charAt(index);
                continue;
            }

            // The second source is taken only once; when it also runs out the loop ends.
            if (secondPart) {
                break;
            }

            obfuscated = "";
            length = obfuscated.length();
            chunkLength = 2;
            key = 54;
            secondPart = true;
            index = -1;
        }

        messages = decoded;
    }

    /**
     * Stays null for the no-arg and bare-Exception constructors; getMessageKey may then return a
     * fixed string instead.
     */
    protected String messageKey;

    public XmlException() {
        super(messages[1]);
        messageKey = null;
    }

    public XmlException(final String messageKey) {
        super(I18n.getExceptionMessage(messageKey));
        this.messageKey = messageKey;
    }

    public XmlException(final String messageKey, final Object... messageArgs) {
        super(MessageFormat.format(I18n.getExceptionMessage(messageKey), messageArgs));
        this.messageKey = messageKey;
    }

    /**
     * Both message and cause come from e; messageKey is left null.
     */
    public XmlException(final Exception e) {
        super(e.getMessage(), e);
    }

    public XmlException(final String messageKey, final Exception e) {
        super(I18n.getExceptionMessage(messageKey, e), e);
        this.messageKey = messageKey;
    }

    public XmlException(final String messageKey, final Object[] messageArgs, final Exception e) {
        super(MessageFormat.format(I18n.getExceptionMessage(messageKey), messageArgs), e);
        this.messageKey = messageKey;
    }

    /**
     * With a non-null shared array a null key becomes messages[0]; with a null array the stored
     * key, possibly null, is returned unchanged.
     */
    public String getMessageKey() {
        XmlElement[] arr = getParsers();

        if (arr != null) {
            if (messageKey == null) {
                return messages[0];
            } else {
                return messageKey;
            }
        } else {
            return messageKey;
        }
    }

    @Override
    public String toString() {

        // A non-null shared array gives class name, messages[2] and the localized message; with a
        // null array text is just the localized message, which may be null.
        String name = getClass().getName();
        String text = super.getLocalizedMessage();

        XmlElement[] arr = getParsers();

        if (arr != null) {
            if (text != null) {
                text = name + messages[2] + text;
            } else {
                text = name;
            }
        }

        // A cause appends messages[3] and the cause's own toString.
        if (super.getCause() != null) {
            text = text + messages[3] + super.getCause().toString();
        }

        return text;
    }

    @Override
    public void printStackTrace() {
        // Holding the System.err lock keeps these trace lines from interleaving with other writers
        // that synchronize on System.err.
        synchronized (System.err) {
            super.printStackTrace(System.err);
        }
    }

    /**
     * While the shared array is non-null, a cause that is not an Exception yields null; with a
     * null array the cause is cast directly.
     */
    public Exception getCauseException() {
        XmlElement[] arr = getParsers();

        Throwable t;
        if (arr != null) {
            if (getCause() instanceof Exception) {
                t = getCause();
            } else {
                return null;
            }
        } else {
            t = getCause();
        }

        return (Exception) t;
    }

    /**
     * Affects both exception classes; passing null moves them all onto their null-array branches.
     */
    public static void setParsers(XmlElement[] parsers) {
        XmlException.parsers = parsers;
    }

    public static XmlElement[] getParsers() {
        return parsers;
    }

}
