/*
 * Writes a start tag for a named element in two layouts, and turns DOM subtrees into canonical
 * bytes or their digest. Tag and attribute names come from the keys table, which the static block
 * fills once. Both sign methods read the static mode in BaseEngine and add the algorithm attribute
 * and the tag ending only when it is 0. digest and serialize pick a canonicalizer from
 * getAlgorithmName, so the algorithm set on this signer decides the canonical form. The digest
 * algorithm is passed in separately.
 */
package pl.com.galmelix.xml.elements2;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.Defaults;
import pl.com.galmelix.xml.signature.Signer;

public class DigestingEngine extends Signer
{

    private static final String keys[];

    // Decodes the obfuscated string table
    static
    {
        String table[] = new String[4];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\t';
        int pos = -1;
        int key = 16;
        boolean last = false;
        while(true)
        {
            pos++;
            // Each chunk starts just after pos and is chunkLength chars long; the char right after
            // it gives the next chunk's length.
            char chars[] = encoded.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 33;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 94;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 106;
                    break;
                }
                // Each char is XORed with key ^ mask, where the mask repeats every seven chars.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            table[count++] = (new String(chars)).intern();
            pos += chunkLength;
            if(pos < length)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            // Once the first source is used up, one more pass runs with a new key and chunk
            // length, and last makes the loop end after that pass.
            if(last)
                break;
            encoded = "";
            length = "".length();
            chunkLength = '\t';
            pos = -1;
            key = 69;
            last = true;
        }
        keys = table;
    }

    public DigestingEngine()
    {
    }

    @Override
    public byte[] sign(String indentation, String encoding)
    {
        int currentMode = BaseEngine.getMode();
        XmlWriter xmlwriter = new XmlWriter(indentation, encoding);
        // The tag name is the default prefix plus keys[0]; in mode 0 the same name is passed again
        // to writeOpenTag after the attributes.
        xmlwriter.writeIndented((new StringBuilder(String.valueOf(Defaults.getPrefix()))).append(keys[0]).toString());
        if(currentMode == 0)
        {
            if(algorithmName != null)
                xmlwriter.writeAttribute(keys[2], algorithmName);
            // dirty is inherited from Signer and is passed straight to the writer.
            xmlwriter.writeBlankLine(dirty);
            xmlwriter.writeOpenTag((new StringBuilder(String.valueOf(Defaults.getPrefix()))).append(keys[0]).toString());
        }
        return xmlwriter.getOutput();
    }

    @Override
    public byte[] sign(String prefix, String indentation, String encoding)
    {
        int offset = BaseEngine.modeOffset();
        XmlWriter xmlwriter = new XmlWriter(indentation, encoding);
        // Unlike the other sign, this one uses the caller's prefix instead of Defaults.getPrefix,
        // with keys[1] and keys[3] naming the tag and the attribute.
        xmlwriter.writeIndented((new StringBuilder(String.valueOf(prefix))).append(keys[1]).toString());
        if(offset != 0)
        {
            if(algorithmName != null)
                xmlwriter.writeAttribute(keys[3], algorithmName);
            xmlwriter.writeCloseLine();
        }
        return xmlwriter.getOutput();
    }

    public byte[] digest(Node node, SupportedDigestAlgorithm algorithm)
        throws NoSuchAlgorithmException, CanonicalizationException
    {
        // algorithm.toString must be a name MessageDigest knows, or NoSuchAlgorithmException is
        // thrown before any canonicalization.
        MessageDigest messagedigest = MessageDigest.getInstance(algorithm.toString());
        DigestOutputStream digestoutputstream = new DigestOutputStream(messagedigest);
        CanonicalizerBase serializer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithmName()));
        // With no canonicalizer or a null node nothing is written, and computeDigest is then
        // called on an untouched stream.
        if(serializer != null && node != null)
        {
            serializer.setWriter(digestoutputstream);
            serializer.engineCanonicalizeSubTree(node);
            // Flush and close come before computeDigest so that every byte the canonicalizer wrote
            // has passed through the stream first.
            digestoutputstream.flush();
            digestoutputstream.close();
        }
        return digestoutputstream.computeDigest();
    }

    public byte[] serialize(Node node)
        throws NoSuchAlgorithmException, CanonicalizationException
    {
        int offset = BaseEngine.modeOffset();
        // A null node gives null here, not an empty array.
        if(node == null)
            return null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        CanonicalizerBase serializer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithmName()));
        if(offset != 0)
        {
            // In mode 0 a missing canonicalizer gives an empty array instead of an exception.
            if(serializer == null)
                return bytearrayoutputstream.toByteArray();
            serializer.setWriter(bytearrayoutputstream);
        }
        serializer.engineCanonicalizeSubTree(node);
        return bytearrayoutputstream.toByteArray();
    }
}
