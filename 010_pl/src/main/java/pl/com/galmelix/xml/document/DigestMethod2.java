/*
 * Builds and parses one XML element that names a digest method, and computes digests and canonical
 * bytes of DOM subtrees. The two build overloads write the element through an XmlWriter, using tag
 * and attribute names taken from a static name table filled once at class load. The
 * canonicalization method is chosen from getValue(). digest streams the canonical bytes of a node
 * into a MessageDigest, and canonicalize collects the same bytes into an array.
 */
package pl.com.galmelix.xml.document;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.MessageDigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class DigestMethod2 extends XmlCrypto {

/**
 * Four tag and attribute names shared by both build overloads; they are filled once by the static
 * block below and only read afterwards.
 */
private static final String[] names2;
// Decodes the encoded string table.
static {
    String[] _names2 = new String[4];
    int _i2 = 0;
    String _name2 = "";
    int _name2_len = _name2.length();
    char _name2_delim = '\t';
    int _name2_offset = -1;
    int _type2 = 39;
    boolean _last2 = false;
    while (true) {
        _name2_offset++;
        char[] _encrypted2_a = _name2.substring(_name2_offset, _name2_offset + _name2_delim).toCharArray();
        int _clear2_a_index = 0;
        do {
            int _seed2_2;
            switch (_clear2_a_index % 7) {
            case 0: _seed2_2 = 9;
                break;

            case 1: _seed2_2 = 106;
                break;

            case 2: _seed2_2 = 19;
                break;

            case 3: _seed2_2 = 112;
                break;

            case 4: _seed2_2 = 113;
                break;

            case 5: _seed2_2 = 116;
                break;

            default: _seed2_2 = 63;
                break;
            }
            _encrypted2_a[_clear2_a_index] = (char) (_encrypted2_a[_clear2_a_index] ^ (_type2 ^ _seed2_2));
            _clear2_a_index++;
        } while (_clear2_a_index < _encrypted2_a.length);
        _names2[_i2++] = new String(_encrypted2_a).intern();
        // Each segment's length is read from the char that follows it; once the source runs out,
        // one second pass runs with a new key, and then the loop ends.
        _name2_offset += _name2_delim;
        if (_name2_offset < _name2_len) {
            _name2_delim = _name2.charAt(_name2_offset);
            continue;
        }
        if (_last2) {
            break;
        }
        _name2 = "";
        _name2_len = _name2.length();
        _name2_delim = '\t';
        _name2_offset = -1;
        _type2 = 87;
        _last2 = true;
    }
    names2 = _names2;
}

@Override 
public byte[] build(String xml, String encoding) {
    XmlWriter xmlWriter = new XmlWriter(xml, encoding);
    xmlWriter.writeIndented(Defaults.getPrefix() + names2[1]);
        if (value != null)
        xmlWriter.writeAttribute(names2[2], value);
    xmlWriter.writeBlankLine(active);
    xmlWriter.writeOpenTag(Defaults.getPrefix() + names2[1]);
    return xmlWriter.getOutput();
}

@Override
public byte[] build(String symetricKey, String xml, String encoding) {
    XmlWriter xmlWriter = new XmlWriter(xml, encoding);
    xmlWriter.writeIndented(symetricKey + names2[0]);
        if (value != null)
        xmlWriter.writeAttribute(names2[3], value);
    xmlWriter.writeCloseLine();
    return xmlWriter.getOutput();
}

public byte[] digest(Node node, SupportedDigestAlgorithm supportedDigest)
    throws NoSuchAlgorithmException,
    CanonicalizationException {
    // The JCA algorithm name comes from the enum's toString, so an unknown name throws
    // NoSuchAlgorithmException before any canonicalization.
    MessageDigest digest = MessageDigest.getInstance(supportedDigest.toString());
    MessageDigestOutputStream digestWriter = new MessageDigestOutputStream(digest);
    CanonicalizerBase xmlSerializer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getValue()));
    // If the canonicalizer or the node is null, nothing is written and the digest of empty input
    // is returned rather than null.
    if (xmlSerializer != null && node != null) {
        xmlSerializer.setWriter(digestWriter);
        xmlSerializer.engineCanonicalizeSubTree(node);
        // Flushing before close makes sure buffered canonical bytes reach the digest before
        // getDigest reads it.
        digestWriter.flush();
        digestWriter.close();
    }
     return digestWriter.getDigest();
}

public byte[] canonicalize(Node node) throws NoSuchAlgorithmException, CanonicalizationException {
    if (node == null)
        return null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    CanonicalizerBase xmlSerializer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getValue()));
    // When getValue() maps to no canonicalizer, an empty array is returned, unlike the null
    // returned for a null node.
    if (xmlSerializer != null) {
        xmlSerializer.setWriter(bos);
        xmlSerializer.engineCanonicalizeSubTree(node);
    }
    return bos.toByteArray();
}
}
