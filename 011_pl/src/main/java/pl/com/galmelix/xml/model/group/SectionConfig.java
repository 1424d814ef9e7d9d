/*
 * Turns a DOM element into a section model and writes it back out. The static block unpacks the
 * class's string table once, when the class loads, and those strings drive both parsing and
 * encoding. parseSection wraps the node and, unless the group registry is set, walks the node's
 * direct children. It hands each recognised local name to the matching spec parser and adds the
 * results in document order. encode passes one table entry, with the prefix and encoding, to
 * buildRequest.
 */
package pl.com.galmelix.xml.model.group;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.elements.AnySpec;
import pl.com.galmelix.xml.elements.ChoiceSpec;
import pl.com.galmelix.xml.elements.ElementBase;
import pl.com.galmelix.xml.elements.ElementSpec;
import pl.com.galmelix.xml.elements.GroupRef;
import pl.com.galmelix.xml.elements.RefSpec;
import pl.com.galmelix.xml.elements.SequenceSpec;

public class SectionConfig extends ElementBase {
    /**
     * Set only by the static block: entries 1 to 7 are the child names matched in parseSection, 8
     * is the message for an empty node and 9 is the name passed to buildRequest.
     */
    private static final String[] strings;
    public static final String sectionTag;
    
    static {
        // Decodes the string table: two packed blocks, each made of length-prefixed chunks
        final String[] decoded = new String[10];
        // Index of the next free slot in decoded, shared by both blocks, so the chunks fill the
        // table in the order they are read.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0012';
        int offset = -1;
        int seed = 48;
        boolean lastBlock = false;
        while (true) {
            // The pre-increment steps past the length character, so each chunk starts just after
            // its prefix; the first chunk's length comes from chunkLength instead.
            final char[] chars = packed.substring(++offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The key repeats every seven characters, and each character is XORed with seed ^
                // mask, so the same mask gives different results under each block's seed.
                switch (index % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, offset points at the next length prefix; while it is still inside the
            // block, that character becomes the next chunk length.
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to the second block, with its own first length and seed; lastBlock makes
            // the loop end after this block.
            packed = "";
            packedLength = "".length();
            chunkLength = '/';
            offset = -1;
            seed = 68;
            lastBlock = true;
        }
        strings = decoded;
        sectionTag = SectionConfig.strings[0];
    }
    
    public byte[] encode(final String prefix, final String encoding) {
        return this.buildRequest(SectionConfig.strings[9], prefix, encoding);
    }
    
    public static SectionConfig parseSection(final Node node) throws XmlException {
        final XmlNodeBase[] registry = GroupBase.getRegistry();
        final SectionConfig sectionConfig = new SectionConfig();
        sectionConfig.setNode(node);
        final NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); ++i) {
            // A registry being present skips reading the children
            if (registry != null) {
                break;
            }
            // getLocalName returns null for text and comment nodes and for nodes created without
            // namespace support, so those are skipped rather than compared.
            final String localName = childNodes.item(i).getLocalName();
            if (localName == null) {
                continue;
            }
            // Each matching child is added, so repeated names give repeated entries, and children
            // with unmatched names are dropped without error.
            if (localName.equals(SectionConfig.strings[4])) {
                final ElementSpec parse = ElementSpec.parse(childNodes.item(i));
                sectionConfig.add(parse);
            } else if (childNodes
                    .item(i)
                    .getLocalName().equals(SectionConfig.strings[2])) {
                final ChoiceSpec parse2 = ChoiceSpec.parse(childNodes.item(i));
                sectionConfig.add(parse2);
            } else if (childNodes
                    .item(i)
                    .getLocalName().equals(SectionConfig.strings[1])) {
                final SequenceSpec parse3 = SequenceSpec.parse(childNodes.item(i));
                sectionConfig.add(parse3);
            } else if (childNodes
                    .item(i)
                    .getLocalName().equals(SectionConfig.strings[5])) {
                final AnySpec parse4 = AnySpec.parse(childNodes.item(i));
                sectionConfig.add(parse4);
            } else if (childNodes
                    .item(i)
                    .getLocalName().equals(SectionConfig.strings[6])) {
                final GroupRef parse5 = GroupRef.parse(childNodes.item(i));
                sectionConfig.add(parse5);
            } else if (childNodes
                    .item(i)
                    .getLocalName().equals(SectionConfig.strings[3])) {
                final RefSpec parse6 = RefSpec.parse(childNodes.item(i));
                sectionConfig.add(parse6);
            } else if (childNodes
                    .item(i)
                    .getLocalName().equals(SectionConfig.strings[7])) {
                sectionConfig.add(Sentinel.parse(childNodes.item(i)));
            }
        }
        // The test counts every child node, whitespace text included, so an element holding only
        // whitespace passes. It also runs when the registry cut the loop short.
        if (childNodes.getLength() == 0) {
            throw new XmlException(SectionConfig.strings[8]);
        }
        return sectionConfig;
    }
}
