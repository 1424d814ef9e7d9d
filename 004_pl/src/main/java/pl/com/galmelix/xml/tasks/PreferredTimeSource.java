/*
 * Holds the SystemTime, UserTime, SigningTime and TimeStampTime children of one XML element,
 * keeping the order they appeared in. decode walks the child nodes, decodes each recognised child
 * with its own class, and stores it both in its typed field and in the next slot of ordering.
 * encodeXML writes the slots back in that order between a prefixed labels[6] part and a labels[1]
 * tag. Only ordering drives output, so values given through the setters alone are not written.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class PreferredTimeSource extends NodeHolder {

    public static final String tagName;
    private SystemTime systemTime = null;
    private UserTime userTime = null;
    private SigningTime signingTime = null;
    private TimeStampTime timeStampTime = null;
    /**
     * Slot order mirrors the order decode met recognised children. A repeated kind takes two slots
     * while its typed field keeps only the last one, and a fifth recognised child makes decode
     * throw ArrayIndexOutOfBoundsException.
     */
    private Object[] ordering = new Object[4];

    private static final String[] labels;

    /**
     * Returns the live array, so a caller's changes alter what encodeXML writes.
     */
    public Object[] getOrdering() {
        return ordering;
    }

    /**
     * @return SigningTime
     */
    public SigningTime getSigningTime() {
        return signingTime;
    }

    /**
     * Sets the signingTime.
     *
     * @param signingTime The signingTime to set
     */
    public void setSigningTime(SigningTime signingTime) {
        this.signingTime = signingTime;
    }

    /**
     * @return SystemTime
     */
    public SystemTime getSystemTime() {
        return systemTime;
    }

    /**
     * Sets the systemTime.
     *
     * @param systemTime The systemTime to set
     */
    public void setSystemTime(SystemTime systemTime) {
        this.systemTime = systemTime;
    }

    /**
     * @return TimeStampTime
     */
    public TimeStampTime getTimeStampTime() {
        return timeStampTime;
    }

    /**
     * Sets the timeStampTime.
     *
     * @param timeStampTime The timeStampTime to set
     */
    public void setTimeStampTime(TimeStampTime timeStampTime) {
        this.timeStampTime = timeStampTime;
    }

    /**
     * @return UserTime
     */
    public UserTime getUserTime() {
        return userTime;
    }

    /**
     * Sets the userTime.
     *
     * @param userTime The userTime to set
     */
    public void setUserTime(UserTime userTime) {
        this.userTime = userTime;
    }

    public byte[] encodeXML(String role, String artifactId) {
        XmlWriter writer = new XmlWriter(role, artifactId);
        boolean flagA = DataObject.isEnabled();

        // Receives labels[6] and the inherited modified field before any child is written.
        writer.writePrefixed(labels[6], modified);

        for (int i = 0; i < ordering.length; i++) {
            // When DataObject.isEnabled() is false, the loop returns at its first pass with only
            // the prefixed part, skipping the final writeOpenTag too.
            if (!flagA) {
                return writer.getOutput();
            }

            Object current = ordering[i];

            // Null slots, such as the trailing two after decoding two children, are skipped.
            if (current != null) {
                Object item = ordering[i];

                // Class names must match exactly, so an instance of a subclass matches no branch
                // and is not written.
                if (item.getClass().getName().equals(SystemTime.class.getName())) {
                    writer.writeRawBytes(((SystemTime) ordering[i]).encodeXML(role, artifactId));
                } else if (current.getClass().getName().equals(UserTime.class.getName())) {
                    writer.writeRawBytes(((UserTime) ordering[i]).encodeXML(role, artifactId));
                } else if (current.getClass().getName().equals(SigningTime.class.getName())) {
                    writer.writeRawBytes(((SigningTime) ordering[i]).encodeXML(role, artifactId));
                } else if (current.getClass().getName().equals(TimeStampTime.class.getName())) {
                    writer.writeRawBytes(((TimeStampTime) ordering[i]).encodeXML(role, artifactId));
                }
            }
        }

        // Written after every child; tagName holds this same string.
        writer.writeOpenTag(labels[1]);

        return writer.getOutput();
    }

    public static PreferredTimeSource decode(Node node) throws XmlException {
        PreferredTimeSource preferredTimeSource = new PreferredTimeSource();
        preferredTimeSource.setNode(node);
        boolean flagA = DataObject.isEnabled();
        NodeList children = node.getChildNodes();
        int index = 0;

        for (int i = 0; i < children.getLength(); i++) {
            // With flagA false the loop stops at once, leaving every field null. The element is
            // still returned if it has any child nodes.
            if (!flagA) {
                break;
            }

            String n = children.item(i).getLocalName();

            // Text and comment nodes have no local name in DOM and are skipped. Each remaining
            // name is tested in turn against labels[3], labels[5], labels[2] and labels[4].
            if (n == null) {
                continue;
            } else {
                n = children.item(i).getLocalName();
            }

            boolean flagB = n.equals(labels[3]);

            if (flagB) {
                Object signingTime = null;
                signingTime = SigningTime.decode(children.item(i));
                preferredTimeSource.setSigningTime((SigningTime) signingTime);
                // index advances only on a match, so children signing, text, user give slots
                // [SigningTime, UserTime, null, null].
                preferredTimeSource.ordering[index++] = signingTime;
                continue;
            } else {
                flagB = children.item(i).getLocalName().equals(labels[5]);
            }

            if (flagB) {
                Object timeStampTime = null;
                timeStampTime = TimeStampTime.decode(children.item(i));
                preferredTimeSource.setTimeStampTime((TimeStampTime) timeStampTime);
                preferredTimeSource.ordering[index++] = timeStampTime;
                continue;
            } else {
                flagB = children.item(i).getLocalName().equals(labels[2]);
            }

            if (flagB) {
                Object userTime = null;
                userTime = UserTime.decode(children.item(i));
                preferredTimeSource.setUserTime((UserTime) userTime);
                preferredTimeSource.ordering[index++] = userTime;
                continue;
            } else {
                flagB = children.item(i).getLocalName().equals(labels[4]);
            }

            if (flagB) {
                Object systemTime = null;
                systemTime = SystemTime.decode(children.item(i));
                preferredTimeSource.setSystemTime((SystemTime) systemTime);
                // An unrecognised element name falls through without taking a slot.
                preferredTimeSource.ordering[index++] = systemTime;
            }
        }

        // Checked after the loop on the raw child count. An element holding only whitespace text
        // therefore passes and yields an object with all fields null, and only a childless element
        // throws with labels[0].
        if (children.getLength() == 0) {
            throw new XmlException(labels[0]);
        }

        return preferredTimeSource;
    }

    static {
        // The seven labels come from two blobs that share the position-based key table but use
        // different magic values, 31 for the first and 46 for the second.
        String[] items = new String[7];
        int count = 0;

        String raw = "";
        int rawLen = raw.length();
        char step = 48;
        int offset = -1;
        int magic = 31;
        boolean secondPart = false;

        // the strings are XOR-encoded segments in two blobs, each with its own key;
        // every segment after the first of a blob is preceded by its length
        while (true) {
            offset++;
            char[] seg = raw.substring(offset, offset + step).toCharArray();
            int k = 0;

            do {
                // At position 0 the key is 31 ^ 50 = 45 in the first blob and 46 ^ 50 = 28 in the
                // second.
                seg[k] = (char) (seg[k] ^ (magic ^ (k % 7 == 0 ? 50
                        : (k % 7 == 1 ? 126 : (k % 7 == 2 ? 48
                        : (k % 7 == 3 ? 32 : (k % 7 == 4 ? 41
                        : (k % 7 == 5 ? 24 : 22))))))));
                k++;
            } while (k < seg.length);

            items[count++] = new String(seg).intern();

            offset += step;
            // While chars remain, the char just past the segment gives the next length, so a first
            // segment of 48 chars puts that length at index 48 and the next segment at 49.
            if (offset < rawLen) {
                step = raw.charAt(offset);
                continue;
            }

            if (secondPart) {
                break;
            }

            // Once the first blob runs out, the loop restarts on the second with a first length of
            // 13 and offset -1, so the next increment begins at index 0. secondPart makes the next
            // exhaustion end the loop.
            raw = "";
            rawLen = raw.length();
            step = 13;
            offset = -1;
            magic = 46;
            secondPart = true;
        }

        labels = items;
        // Reads labels[1], so it must follow the labels assignment; encodeXML writes this same
        // string last.
        tagName = labels[1];
    }
}
