/*
 * Reads and writes an XML element with two optional children, an issuer name kept as summary and
 * an integer kept as details. The names table supplies the element names, and a flag from
 * AbstractRequest gates both directions. In parse, a set flag lets it read at most one of the two
 * children. In encode, the flag decides whether summary is written, while details is written
 * whenever present.
 */
package pl.com.galmelix.xml.elements;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class Report2 extends XmlNodeHolder
{
    public static final String label;
    /**
     * Written by encode only when the flag is set, even if it is non-null.
     */
    private BerIssuerName summary;
    private BerInteger details;
    private static final String[] names;
    
    // Decodes the string table: each blob holds length-prefixed segments,
    // XOR-masked with a per-blob key and a rotating mask.
    static {
        final String[] parts = new String[5];
        int count = 0;
        final String[] blobs = { "", "" };
        final int[] keys = { 98, 35 };
        final int[] firstLengths = { 42, 13 };
        final int[] masks = { 113, 73, 91, 98, 88, 33, 127 };
        for (int pass = 0; pass < blobs.length; pass++) {
            final String blob = blobs[pass];
            int ofs = 0;
            int len = firstLengths[pass];
            while (true) {
                final char[] chars = blob.substring(ofs, ofs + len).toCharArray();
                int i = 0;
                do {
                    chars[i] ^= (char) (keys[pass] ^ masks[i % 7]);
                    i++;
                } while (i < chars.length);
                parts[count++] = new String(chars).intern();
                ofs += len;
                if (ofs >= blob.length()) {
                    break;
                }
                len = blob.charAt(ofs);
                ofs++;
            }
        }
        names = parts;
        // Reused as the final tag in encode.
        label = Report2.names[3];
    }
    
    public BerIssuerName getSummary() {
        return this.summary;
    }
    
    public void setSummary(final BerIssuerName summary) {
        this.summary = summary;
    }
    
    public BerInteger getDetails() {
        return this.details;
    }
    
    public void setDetails(final BerInteger details) {
        this.details = details;
    }
    
    public static Report2 parse(final Node xmlNode) throws XmlException {
        final Report2 resp = new Report2();
        // Read once; its value holds for the whole loop.
        final int position = AbstractRequest.getFlag();
        resp.setNode(xmlNode);
        final NodeList children = xmlNode.getChildNodes();
        // Child elements are only read while the flag is set; reading stops at the first recognized child.
        for (int i = 0; position != 0 && i < children.getLength(); i++) {
            final String name = children.item(i).getLocalName();
            if (name == null) {
                continue;
            }
            if (name.equals(Report2.names[1])) {
                final BerIssuerName child = BerIssuerName.fromNode(children.item(i));
                resp.setSummary(child);
                break;
            }
            if (name.equals(Report2.names[4])) {
                final BerInteger child2 = BerInteger.fromNode(children.item(i));
                resp.setDetails(child2);
                break;
            }
        }
        // Any child node, text included, avoids the exception; with the flag clear, a non-empty
        // node yields a Report2 with both fields null.
        if (children.getLength() == 0) {
            throw new XmlException(Report2.names[0]);
        }
        return resp;
    }
    
	public byte[] encode(final String level, final String cons) {
        final int action = AbstractRequest.getFlag();
        final XmlWriter writer = new XmlWriter(level, cons);
        writer.writePrefixed(Report2.names[2], active);
        // Summary depends on the flag, details on nothing but being non-null, so the output can
        // hold details without summary.
        if (action != 0 && this.summary != null) {
            // level + "" keeps the same text, except that a null level becomes the string "null".
            writer.writeRawBytes(this.summary.encode(level + "", cons));
        }
        if (this.details != null) {
            writer.writeRawBytes(this.details.encode(level + "", cons));
        }
        writer.writeOpenTag(Report2.names[3]);
        return writer.getOutput();
    }
}
