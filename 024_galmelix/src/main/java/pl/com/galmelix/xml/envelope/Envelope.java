/*
 * Models an envelope made of algorithm, key-derivation, IV, entry, parameter, digest, MAC,
 * signature and header child elements. An envelope is built either by parse from a DOM node or by
 * fromCertificate from a CertificateInfo, and serialize writes it out with its children in a fixed
 * order. All three paths read the static dependencies array, which every instance shares. While
 * that array is non-null, parse inspects only the first child and the entry and parameter loops
 * stop after one write. fromCertificate can install the array itself, so one call to it changes
 * how later parse and serialize calls behave.
 */
package pl.com.galmelix.xml.envelope;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.certificate.CertificateInfo;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope
        extends XmlNodeBase {
    /**
     * Set to the third decoded string. serialize also passes this string to writeOpenTag as its
     * final write.
     */
    public static final String DEFAULT_NAME;
    private Algorithm algorithm;
    private KeyDerivation keyDerivation;
    private Iv iv;
    private ArrayList entries;
    private ArrayList parameters;
    private Digest digest;
    private Mac mac;
    private Signature2 signature;
    private BinaryElement header;
    /**
     * Shared by every Envelope and only ever null-checked, never indexed. Null selects full
     * processing, and any non-null array switches parse, serialize and fromCertificate to their
     * one-item paths.
     */
    private static XmlNodeBase[] dependencies;
    private static final String[] decodedNames;

    // Decodes the string table, stored in two parts with different XOR factors.
    static {
        // Thirteen slots are filled in order across both encoded parts. More chunks than that
        // would throw ArrayIndexOutOfBoundsException.
        String[] strings = new String[13];
        int stringIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first part starts with chunk length 14 and XOR factor 80. The second part, set up
        // once the first runs out, starts with length 11 and factor 51.
        char chunkSize = 14;
        dependencies = null;
        int factor = 80;
        boolean lastPart = false;
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = encoded.substring(pos, (pos + chunkSize)).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 36;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 32;
                        break;
                    case 4:
                        key = 127;
                        break;
                    case 5:
                        key = 31;
                        break;
                    default:
                        key = 49;
                }
                // For example, in the first part index 3 gives key 32 and mask 80 ^ 32 = 112. In
                // the second part index 0 gives key 76 and mask 51 ^ 76 = 127.
                chars[index] = (char) (chars[index] ^ (factor ^ key));
                index++;
            } while (index < chars.length);

            strings[stringIndex++] = new String(chars).intern();
            if ((pos += chunkSize) < encodedLength) {
                chunkSize = encoded.charAt(pos);
                continue;
            }
            // Running out of the first part switches to the second instead of stopping. Only
            // running out of the second part ends the loop.
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkSize = 11;
            pos = -1;
            factor = 51;
            lastPart = true;
        }
        decodedNames = strings;
        DEFAULT_NAME = decodedNames[2];
    }

    /**
     * Each call copies the list into a fresh array, so serialize, which calls this on every loop
     * check, builds a new array each time.
     */
    public Entry[] getEntries() {
        Entry[] array = new Entry[entries.size()];
        return ((Entry[]) entries.toArray(array));
    }

    public Parameter[] getParameters() {
        Parameter[] array = new Parameter[parameters.size()];
        return ((Parameter[]) parameters.toArray(array));
    }

    public BinaryElement getHeader() {
        return header;
    }

    public void setHeader(BinaryElement header) {
        this.header = header;
    }

    /**
     * Returns the live list, so changes made through it alter what serialize writes. getParameters
     * returns a copy instead.
     */
    public ArrayList getParameterList() {
        return parameters;
    }

    public Iv getIv() {
        return iv;
    }

    public void setIv(Iv iv) {
        this.iv = iv;
    }

    /**
     * Returns the live list, unlike the copy from getEntries.
     */
    public ArrayList getEntryList() {
        return entries;
    }

    public Digest getDigest() {
        return digest;
    }

    public void setDigest(Digest digest) {
        this.digest = digest;
    }

    public Mac getMac() {
        return mac;
    }

    public void setMac(Mac mac) {
        this.mac = mac;
    }

    public Signature2 getSignature() {
        return signature;
    }

    public void setSignature(Signature2 signature) {
        this.signature = signature;
    }

    public KeyDerivation getKeyDerivation() {
        return keyDerivation;
    }

    public void setKeyDerivation(KeyDerivation keyDerivation) {
        this.keyDerivation = keyDerivation;
    }

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    {
        // Every new envelope starts with empty lists and no single elements. serialize
        // dereferences all seven single elements without checks, so each must be set first or
        // serialize throws NullPointerException.
        algorithm = null;
        keyDerivation = null;
        iv = null;
        entries = new ArrayList();
        parameters = new ArrayList();
        digest = null;
        mac = null;
        signature = null;
        header = null;
    }

    public byte[] serialize(String tab, String prefix) {
        XmlWriter writer = new XmlWriter(tab, prefix);
        writer.writeText(StringUtil.replace(decodedNames[10], decodedNames[7], prefix), true);
        XmlNodeBase[] arrayOfXmlNodeBase = getDependencies();
        writer.writePrefixed(decodedNames[8], valid);
        // Each child is written through its own serialize and spliced in as raw bytes. The order
        // is algorithm, key derivation and IV, then entries and parameters, and this order holds
        // regardless of the order parse met the children in.
        writer.writeRawBytes(algorithm.serialize(tab + "", prefix));
        writer.writeRawBytes(keyDerivation.serialize(tab + "", prefix));
        writer.writeRawBytes(iv.serialize(tab + "", prefix));
        // Entries are written in list order. With dependencies non-null, the loop stops after its
        // first write.
        int i = 0;
        while (true) {
            if (i < getEntries().length) {
                writer.writeRawBytes(getEntries()[i].serialize(tab + "", prefix));
                i++;
                if (arrayOfXmlNodeBase != null) {
                    break;
                }
                continue;
            }
            i = 0;
            break;
        }
        while (true) {
            if (i < getParameters().length) {
                writer.writeRawBytes(getParameters()[i].serialize(tab + "", prefix));
                i++;
                if (arrayOfXmlNodeBase != null) {
                    break;
                }
                continue;
            }
            // Reached only when the parameter loop runs out of items. Digest, MAC, signature and
            // header follow in this order, and writeOpenTag with the DEFAULT_NAME string is the
            // final write.
            writer.writeRawBytes(digest.serialize(tab + "", prefix));
            writer.writeRawBytes(mac.serialize(tab + "", prefix));
            writer.writeRawBytes(signature.serialize(tab + "", prefix));
            writer.writeRawBytes(header.serialize(tab + "", prefix));
            writer.writeOpenTag(decodedNames[2]);
            break;
        }
        return writer.getOutput();
    }

    public static Envelope parse(Node node) throws XmlException {
        Envelope envelope = new Envelope();
        XmlNodeBase[] arrayOfXmlNodeBase = getDependencies();
        envelope.setNode(node);
        NodeList childNodes = node.getChildNodes();
        int i = 0;

        // Children are matched by local name in one else-if chain. A later element of a single
        // kind replaces an earlier one, while entries and parameters accumulate in document order.
        while (i < childNodes.getLength()) {
            String nodeName = childNodes.item(i).getLocalName();

            // With dependencies set only the first child is examined.
            if (arrayOfXmlNodeBase != null) {
                // If that first child's name matches decodedNames[4], it is parsed as the header.
                // Nothing else is set on this path.
                if (nodeName.equals(decodedNames[4]))
                    envelope.setHeader(BinaryElement.parse(childNodes.item(i)));
                break;
            }
            // Nodes without a local name, such as text and comment nodes between elements, are
            // skipped.
            if (nodeName != null) {
                if (nodeName.equals(decodedNames[4])) {
                    Algorithm alg = Algorithm.parse(childNodes.item(i));
                    envelope.setAlgorithm(alg);
                } else if (childNodes.item(i).getLocalName().equals(decodedNames[9])) {
                    KeyDerivation keyDer = KeyDerivation.parse(childNodes.item(i));
                    envelope.setKeyDerivation(keyDer);
                } else if (childNodes.item(i).getLocalName().equals(decodedNames[6])) {
                    Iv ivValue = Iv.parse(childNodes.item(i));
                    envelope.setIv(ivValue);
                } else if (childNodes.item(i).getLocalName().equals(decodedNames[12])) {
                    Entry entry = Entry.parse(childNodes.item(i));
                    envelope.addEntry(entry);
                } else if (childNodes.item(i).getLocalName().equals(decodedNames[0])) {
                    Parameter parameter = Parameter.parse(childNodes.item(i));
                    envelope.addParameter(parameter);
                } else if (childNodes.item(i).getLocalName().equals(decodedNames[1])) {
                    Digest digest = Digest.parse(childNodes.item(i));
                    envelope.setDigest(digest);
                } else if (childNodes.item(i).getLocalName().equals(decodedNames[11])) {
                    Mac mac = Mac.parse(childNodes.item(i));
                    envelope.setMac(mac);
                } else if (childNodes.item(i).getLocalName().equals(decodedNames[3])) {
                    Signature2 signature = Signature2.parse(childNodes.item(i));
                    envelope.setSignature(signature);
                } else if (childNodes.item(i).getLocalName().equals(decodedNames[5]))
                    envelope.setHeader(BinaryElement.parse(childNodes.item(i)));
            }

            i++;
        }
        // Kinds missing from the node stay null, and serialize needs all of them set before it can
        // run.
        return envelope;
    }

    private void addEntry(Entry entry) {
        entries.add(entry);
    }

    private void addParameter(Parameter parameter) {
        parameters.add(parameter);
    }

    /**
     * Each certificate field becomes one child element whose header is that field's toString()
     * value. The date is the exception and goes through DateUtils.formatDate instead.
     */
    public static Envelope fromCertificate(CertificateInfo certificate) {
        Envelope envelope = new Envelope();
        Algorithm algorithm = new Algorithm();
        // Calling toString() on each getter's result means any null certificate field throws
        // NullPointerException here.
        algorithm.setHeader(certificate.getAlgorithm().toString());
        envelope.setAlgorithm(algorithm);

        KeyDerivation keyDer = new KeyDerivation();
        keyDer.setHeader(certificate.getKeyDerivation().toString());
        envelope.setKeyDerivation(keyDer);
        XmlNodeBase[] dependencies = getDependencies();
        Iv ivValue = new Iv();
        ivValue.setHeader(certificate.getIv().toString());
        envelope.setIv(ivValue);
        int i = 0;
        while (true) {
            // Entries and parameters are copied in array order. Only one of each is copied while
            // dependencies are non-null.
            if (i < certificate.getEntries().length) {
                Entry entry = new Entry();
                entry.setHeader(certificate.getEntries()[i].toString());
                envelope.addEntry(entry);
                i++;
                if (dependencies != null) {
                    break;
                }
                continue;
            }
            i = 0;
            break;
        }
        while (i < certificate.getParameters().length) {
            Parameter parameter = new Parameter();
            parameter.setHeader(certificate.getParameters()[i].toString());
            envelope.addParameter(parameter);
            i++;
            if (dependencies != null) {
                break;
            }
        }
        Digest digest = new Digest();
        digest.setHeader(certificate.getDigest().toString());
        envelope.setDigest(digest);

        Mac mac = new Mac();
        mac.setHeader(certificate.getMac().toString());
        envelope.setMac(mac);
        Signature2 signature = new Signature2();
        signature.setHeader(certificate.getSignature().toString());
        envelope.setSignature(signature);
        BinaryElement header = new BinaryElement();
        header.setHeader(DateUtils.formatDate(certificate.getDate().getValue()));
        envelope.setHeader(header);
        // When getTable() returns null, a new two-slot array becomes the shared dependencies.
        // Later parse, serialize and fromCertificate calls on any Envelope then take their
        // one-item paths, but the envelope returned here was filled before the switch.
        if (getTable() == null) {
            setDependencies(new XmlNodeBase[2]);
        }
        return envelope;
    }

    /**
     * Replaces the array shared by all envelopes. Passing null restores the full parse and
     * serialize paths.
     */
    public static void setDependencies(XmlNodeBase[] dependencies) {
        Envelope.dependencies = dependencies;
    }

    public static XmlNodeBase[] getDependencies() {
        return dependencies;
    }
}
