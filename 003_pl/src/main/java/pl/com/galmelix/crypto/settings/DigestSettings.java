/*
 * Holds the canonicalization method and digest algorithm used by the crypto code, reads them from
 * the child elements of a DOM node and writes them back as XML bytes. Tag names come from a static
 * table built once at class load, and the constructor copies two of them into instance fields that
 * both fromNode and toXml match or emit. fromNode starts from the constructor's defaults and
 * overwrites only the values it finds, so a missing child keeps its default. What is parsed and
 * written depends on flags read from Settings on each call.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element3.AbstractEncryptor;

public class DigestSettings extends XmlNodeHolder {
    public static final String ROOT_TAG;

	private CanonicalizationMethods canonicalization;
	private SupportedDigestAlgorithm digestAlgorithm;
    private String c14nTag;
	private String digestTag;

    // decodes the tag names; the second block uses another key
    static {
        String[] decoded = new String[4];
        int idx = 0;
        String temp = "";
        int len = temp.length();
        char size = 15;
        int pos = -1;
        int key = 117;
        boolean last = false;
        for (;;) {
            // pos is pre-incremented to step past the length character before each chunk; after
            // decoding, the char at the new pos becomes the next chunk's size.
            char[] array = temp.substring(++pos, pos + size).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask repeats every seven characters, so index 7 uses the same mask as index
                // 0, and each character is XORed with key^mask.
                switch (i % 7) {
                    case 0: mask = 71; break;
                    case 1: mask = 28; break;
                    case 2: mask = 83; break;
                    case 3: mask = 30; break;
                    case 4: mask = 43; break;
                    case 5: mask = 71; break;
                    default: mask = 117; break;
                }
                array[i] = (char) (array[i] ^ (key ^ mask));
                i++;
            } while (i < array.length);
            decoded[idx++] = new String(array).intern();
            if ((pos += size) < len) {
                size = temp.charAt(pos);
                continue;
            }
            // When the first string runs out, state is reset for a second string with its own key
            // and first size; last makes the second run-out end the loop, so TAGS fills in order
            // across both passes.
            if (last) {
                break;
            }
            temp = "";
            len = temp.length();
            size = 10;
            pos = -1;
            key = 82;
            last = true;
        }
        TAGS = decoded;
        ROOT_TAG = decoded[2];
    }

	/**
	 * These defaults are what fromNode returns for any value whose child element is absent.
	 */
	public DigestSettings() {
	    c14nTag = TAGS[1];
	    digestTag = TAGS[0];
		canonicalization = CanonicalizationMethods.C14N_OMMIT_COMMENTS;
		digestAlgorithm = SupportedDigestAlgorithm.getDefault();
	}

    public static DigestSettings fromNode(Node node) {
        DigestSettings settings = new DigestSettings();
        // With the flow flag on, every child is scanned; with it off, the loop stops after the
        // first child.
        int w = Settings.isFlowEnabled() ? 1 : 0;

        NodeList nl = node.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            String localName = nl.item(i).getLocalName();

            if (w != 0) {
                // getLocalName is null for text, comment and other non-element children, so these
                // are skipped before equals is called.
                if (localName == null) {
                    continue;
                }
                localName = nl.item(i).getLocalName();
            }

            boolean b = localName.equals(settings.c14nTag);

            if (w != 0) {
                if (b) {
                    // The value is taken from the matched element's first child node through
                    // readNodeValue.
                    node = nl.item(i).getChildNodes().item(0);
                    settings.setCanonicalization(CanonicalizationMethods.fromAlgorithm(AbstractEncryptor.readNodeValue(node)));
                    continue;
                }

                b = nl.item(i).getLocalName().equals(settings.digestTag);
            }

            if (b) {
                node = nl.item(i).getChildNodes().item(0);
                // valueOf pairs with name() in toXml, so a written algorithm reads back to the
                // same constant.
                settings.setDigestAlgorithm(SupportedDigestAlgorithm.valueOf(AbstractEncryptor.readNodeValue(node)));
            }

            if (w == 0) {
                break;
            }
        }

        return settings;
    }

	public void setCanonicalization(CanonicalizationMethods canonicalization) {
		this.canonicalization = canonicalization;
	}

	public CanonicalizationMethods getCanonicalization() {
		return canonicalization;
	}

	public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public byte[] toXml(String prefix, String element) {
		XmlWriter xml = new XmlWriter(prefix, element);
		// With the flag set the canonicalization element is left out; the digest algorithm is
		// written either way whenever it is non-null.
		int w = Settings.getFlag() ? 1 : 0;

		xml.writePrefixed(TAGS[3], true);

		if(w == 0 && canonicalization != null) {
	        xml.writePrefixed(c14nTag, false);
			// toString() here pairs with fromAlgorithm in fromNode.
			xml.write(canonicalization.toString());
			xml.writeComment(c14nTag);
		}

		if (digestAlgorithm != null) {
			xml.writePrefixed(digestTag, false);
			xml.write(digestAlgorithm.name());
			xml.writeComment(digestTag);
		}

		xml.writeComment(TAGS[2]);

		return xml.getOutput();
	}

    /**
     * Assigned once by the static block above; Java lets that block assign this field before its
     * declaration.
     */
    private static final String[] TAGS;
}
