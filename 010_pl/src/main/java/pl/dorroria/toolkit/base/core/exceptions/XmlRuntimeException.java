/*
 * Unchecked counterpart of XmlException, with the same message-key constructors built on I18n
 * lookup plus a six-slot table of fixed strings filled at class load from two packed sources. It
 * holds no parser array of its own: getMessageKey, toString and getCauseException branch on
 * XmlException's shared array. Two paths also write shared state: the Exception-wrapping
 * constructor calls XmlNodeBase.setStrings when that array is null, and toString installs a
 * one-slot array in XmlException when XmlNodeBase.getRegistry returns null.
 */
package pl.dorroria.toolkit.base.core.exceptions;

import java.text.MessageFormat;

import org.apache.xml.security.utils.I18n;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlElement;

public class XmlRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private static final String[] messages;

    // Decodes the message strings from two packed sources.
    static {
        // count runs on across both sources, so the first source's chunks take the low slots and
        // the second's follow them.
        String[] decoded = new String[6];
        int count = 0;
        String encryptedString = "";
        int length = encryptedString.length();
        int chunkLength = 136;
        int key = 96;
        boolean secondPart = false;
        int index = -1;

        // The char after each chunk gives the next chunk's length; when the first source runs out,
        // the loop restarts once on the second source with its own start length and key.
        while (true) {
            index++;

            char[] chars = encryptedString.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;

                switch (pos % 7) {
                    case 0:
                        mask = 32;
                        break;

                    case 1:
                        mask = 25;
                        break;

                    case 2:
                        mask = 2;
                        break;

                    case 3:
                        mask = 49;
                        break;

                    case 4:
                        mask = 79;
                        break;

                    case 5:
                        mask = 32;
                        break;

                    default:
                        mask = 77;
                        break;
                }

                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();

            index += chunkLength;
            if (index < length) {
                chunkLength = encryptedString.charAt(index);
                continue;
            }

            if (secondPart) {
                break;
            }

            encryptedString = "";
            length = encryptedString.length();
            chunkLength = 22;
            key = 99;
            secondPart = true;
            index = -1;
        }

        messages = decoded;
    }

    /**
     * Messages key
     */
    protected String messageKey;

    /**
     * No key is stored, so getMessageKey answers messages[1] while XmlException's shared array is
     * non-null.
     */
    public XmlRuntimeException() {
        super(messages[4]);
        messageKey = null;
    }

    public XmlRuntimeException(final String messageKey) {
        super(I18n.getExceptionMessage(messageKey));
        this.messageKey = messageKey;
    }

    public XmlRuntimeException(final String messageKey, final Object[] messageArgs) {
        super(MessageFormat.format(I18n.getExceptionMessage(messageKey), messageArgs));
        this.messageKey = messageKey;
    }

    /**
     * The message joins messages[0], the wrapped class name, messages[2] and e's message;
     * messageKey stays null.
     */
    public XmlRuntimeException(final Exception e) {
        super(messages[0] + e.getClass().getName() + messages[2] + e.getMessage(), e);
        // This constructor touches XmlNodeBase only while XmlException's shared array is null.
        if (XmlException.getParsers() == null) {
            XmlNodeBase.setStrings(new String[2]);
        }
    }

    public XmlRuntimeException(final String messageKey, final Exception e) {
        super(I18n.getExceptionMessage(messageKey, e), e);
        this.messageKey = messageKey;
    }

    public XmlRuntimeException(final String messageKey, final Object[] messageArgs, final Exception e) {
        super(MessageFormat.format(I18n.getExceptionMessage(messageKey), messageArgs), e);
        this.messageKey = messageKey;
    }

    /**
     * Same rule as XmlException.getMessageKey, but a null key maps to messages[1] instead.
     */
    public String getMessageKey() {

        XmlElement[] arr = XmlException.getParsers();

        if (arr != null) {
            if (messageKey == null) {
                return messages[1];
            }
            return messageKey;
        }

        return messageKey;
    }

    @Override
    public String toString() {
        XmlElement[] arr = XmlException.getParsers();

        String name = getClass().getName();
        String text = super.getLocalizedMessage();

        // The class name and messages[5] are prefixed only with a non-null shared array; otherwise
        // the bare localized message is kept.
        if (arr != null) {
            if (text != null) {
                text = name + messages[5] + text;
            } else {
                text = name;
            }
        }

        // A cause appends messages[3] and the cause's own toString.
        if (getCause() != null) {
            text = text + messages[3] + getCause().toString();
        }

        // Formatting has a side effect: a null registry makes XmlException's array a new non-null
        // one-slot array, so later calls in both classes take the non-null branches.
        if (XmlNodeBase.getRegistry() == null) {
            XmlException.setParsers(new XmlElement[1]);
        }
        return text;
    }

    /**
     * Keyed on XmlException's array: a cause that is not an Exception gives null only while that
     * array is non-null.
     */
    public Exception getCauseException() {
        XmlElement[] arr = XmlException.getParsers();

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
}
