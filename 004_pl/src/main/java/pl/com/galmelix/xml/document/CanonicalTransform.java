/*
 * Represents a canonicalization transform whose algorithm identifier is the inherited value, and
 * uses that value both to emit transform markup and to process DOM subtrees. The two build
 * overloads write the element through an XmlWriter, one under the default signature prefix and one
 * under a caller-supplied prefix. The digest method streams a subtree's canonical form into a
 * message digest, and canonicalize streams it into a byte buffer; both pick the canonicalizer for
 * the same algorithm. The builders and canonicalize read TransformBase's shared static default
 * key, and the builders write attributes and closing output only when it is null.
 */
package pl.com.galmelix.xml.document;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.MessageDigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;

public class CanonicalTransform extends XmlCrypto {
    /**
     * Filled once by the static initializer below; the builders read fixed slots by index.
     */
    private static final String[] strings;

    static {
        // decodes the string table from two sources of length-prefixed chunks
        final String[] decoded = new String[4];
        // Cycled by index % 7 and combined with the current key, so a character's decoding depends
        // on both its source and its position in the chunk.
        final int[] mask = {100, 64, 104, 13, 98, 19, 34};
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        // Only the first chunk's length is fixed here; every later length is read from the
        // character that follows the previous chunk.
        int chunkLength = '\t';
        // Starts at -1 so the increment at the loop top lands on 0, and on later passes steps over
        // the length character.
        int position = -1;
        int key = 4;
        boolean secondSource = false;
        while (true) {
            position++;
            final char[] chars = source.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                // XOR with key ^ mask[index % 7] is its own inverse, so the same expression
                // encodes and decodes.
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            // Interned so equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            // After the second source is exhausted the loop ends; otherwise it restarts on the
            // second source with its own first length and key.
            if (secondSource) {
                break;
            }
            secondSource = true;
            source = "";
            sourceLength = source.length();
            chunkLength = '\t';
            position = -1;
            key = 36;
        }
        strings = decoded;
    }

    @Override
    public byte[] build(final String newline, final String indent) {
        // A non-null default key shortens the output to the indented start text alone.
        final String defaultKey = TransformBase.getDefaultKey();
        final XmlWriter writer = new XmlWriter(newline, indent);
        writer.writeIndented(Defaults.getPrefix() + CanonicalTransform.strings[3]);
        if (defaultKey == null) {
            // The attribute is omitted while no algorithm has been set.
            if (value != null) {
                writer.writeAttribute(CanonicalTransform.strings[1], value);
            }
            writer.writeBlankLine(active);
            writer.writeOpenTag(Defaults.getPrefix() + CanonicalTransform.strings[0]);
        }
        return writer.getOutput();
    }
    
    @Override
    public byte[] build(final String prefix, final String newline, final String indent) {
        final XmlWriter writer = new XmlWriter(newline, indent);
        final String defaultKey = TransformBase.getDefaultKey();
        // The caller's prefix is prepended as given, so it must already carry any separator.
        writer.writeIndented(prefix + CanonicalTransform.strings[0]);
        if (defaultKey == null) {
            if (value != null) {
                writer.writeAttribute(CanonicalTransform.strings[2], value);
            }
            writer.writeCloseLine();
        }
        return writer.getOutput();
    }
    
    public byte[] digest(final Node node, final SupportedDigestAlgorithm supportedDigestAlgorithm) throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException {
        // The algorithm name comes from the enum's toString; an unknown name throws
        // NoSuchAlgorithmException before anything else runs.
        final MessageDigestOutputStream messageDigestOutputStream = new MessageDigestOutputStream(MessageDigest.getInstance(supportedDigestAlgorithm.toString()));
        final CanonicalizerBase canonicalizer = XMLUtils.getCanonicalizer(CanonicalizationMethods.fromAlgorithm(getValue()));
        // With no canonicalizer or no node, the stream receives no bytes before its digest is
        // read.
        if (canonicalizer != null && node != null) {
            canonicalizer.setWriter(messageDigestOutputStream);
            canonicalizer.engineCanonicalizeSubTree(node);
            // Flushed and closed so every canonical byte reaches the digest before getDigest runs.
            messageDigestOutputStream.flush();
            messageDigestOutputStream.close();
        }
        return messageDigestOutputStream.getDigest();
    }
    
    public byte[] canonicalize(final Node node) throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException {
        final String defaultKey = TransformBase.getDefaultKey();
        // Unlike digest, a null node yields null rather than a digest of no input.
        if (node == null) {
            return null;
        }
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final CanonicalizerBase canonicalizer = XMLUtils.getCanonicalizer(CanonicalizationMethods.fromAlgorithm(getValue()));
        if (defaultKey == null) {
            // An algorithm with no matching canonicalizer gives an empty array.
            if (canonicalizer == null) {
                return byteArrayOutputStream.toByteArray();
            }
            canonicalizer.setWriter(byteArrayOutputStream);
        }
        canonicalizer.engineCanonicalizeSubTree(node);
        return byteArrayOutputStream.toByteArray();
    }
}
