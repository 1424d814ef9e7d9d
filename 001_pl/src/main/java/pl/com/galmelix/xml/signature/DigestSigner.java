/*
 * Writes the XML markup for a digest-style signature element, and computes either a digest or the
 * canonical bytes of a DOM subtree. Both `sign` overloads build output through an `XmlWriter` and
 * add the algorithm attribute only when `algorithmName` is set. `digest` and `canonicalize` choose
 * their canonicalizer from `getAlgorithmName()`, so the algorithm name must be set first;
 * `Signer.createSigner` does this. Element and attribute names come from a string table that the
 * static initializer fills.
 */
package pl.com.galmelix.xml.signature;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class DigestSigner extends Signer {

    public DigestSigner() {
    }

    @Override
    public byte[] sign(String namespaceIndent, String nodeIndent) {
        XmlWriter xmlWriter = new XmlWriter(namespaceIndent, nodeIndent);

        xmlWriter.writeIndented(String.valueOf(Defaults.prefix()) + STRINGS[0]);

        //Attributes
        if (algorithmName != null)
            xmlWriter.writeAttribute(STRINGS[2], algorithmName);
        xmlWriter.writeBlankLine(dirty);
        xmlWriter.writeOpenTag(String.valueOf(Defaults.prefix()) + STRINGS[1]);

        return xmlWriter.getOutput();
    }

    @Override
    public byte[] sign(String declarationXml, String namespaceIndent, String nodeIndent) {
        XmlWriter xmlWriter = new XmlWriter(namespaceIndent, nodeIndent);

        xmlWriter.writeIndented(String.valueOf(declarationXml) + STRINGS[1]);

        if (algorithmName != null)
            xmlWriter.writeAttribute(STRINGS[3], algorithmName);

        xmlWriter.writeCloseLine();

        return xmlWriter.getOutput();
    }

    /**
     * Streams the canonical form of the subtree straight into a `MessageDigest` wrapper, so
     * `ska.toString()` must be a JCA algorithm name or `getInstance` throws. If no canonicalizer
     * matches or the node is null, no bytes are written before `computeDigest` is called.
     */
    public byte[] digest(Node nodeToSign, SupportedDigestAlgorithm ska) throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException {

        MessageDigest md = MessageDigest.getInstance(ska.toString());
        DigestOutputStream digestOutputStream = new DigestOutputStream(md);
        CanonicalizerBase serializer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithmName()));

        if (serializer != null && nodeToSign != null) {
            serializer.setWriter(digestOutputStream);
            serializer.engineCanonicalizeSubTree(nodeToSign);
            // Flushing and closing come before `computeDigest`, so any output still held by the
            // writer reaches the stream before the digest is taken.
            digestOutputStream.flush();
            digestOutputStream.close();
        }
        return  digestOutputStream.computeDigest();
    }
    
    /**
     * Returns null for a null node. It returns an empty array when no canonicalizer matches the
     * algorithm name, and otherwise the canonical bytes of the subtree. Unlike `digest`, the node
     * is checked before anything is created.
     */
    public byte[] canonicalize(Node nodeToSign) throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException {
    	
		if(nodeToSign == null)
			return null;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	
    	CanonicalizerBase serializer = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithmName()));
    	
    	if(serializer!=null){
    		serializer.setWriter(bos);
    		serializer.engineCanonicalizeSubTree(nodeToSign);
    	}    	
    	
    	return bos.toByteArray();
    }
    
    /**
     * Indices 0 to 3 are used by the `sign` methods; all four slots are filled by the two
     * `decodeAll` calls below.
     */
    private static final String STRINGS[];

	static {
	     // the string table is stored encoded and decoded once when the class loads
	     String[] decoded = new String[4];
	     // The first call fills slots from 0 using key 38 and a first chunk of 9 characters (the
	     // tab character). It returns the next free slot, where the second call, with key 28,
	     // continues.
	     int count = decodeAll("", '\t', 38, decoded, 0);
	     decodeAll("", '\t', 28, decoded, count);
	     STRINGS = decoded;
	 }

	// each chunk is preceded by its length, except the first one
	private static int decodeAll(String data, int length, int key, String[] target, int count) {
	     int pos = 0;
	     while (true) {
	         target[count++] = decode(data.substring(pos, pos + length), key);
	         pos += length;
	         if (pos >= data.length())
	             return count;
	         length = data.charAt(pos++);
	     }
	 }

	/**
	 * XORs each character with `key ^ mask`, where `mask` cycles through seven fixed values by
	 * position. For key 38, position 0 uses 38 ^ 63 = 25 and position 7 uses the same value again.
	 * The do-while processes index 0 before checking the length. Results are interned.
	 */
	private static String decode(String chunk, int key) {
	     char[] chars = chunk.toCharArray();
	     int i = 0;
	     do {
	         int mask;
	         switch (i % 7) {
	             case 0:
	                 mask = 63;
	                 break;
	             case 1:
	                 mask = 122;
	                 break;
	             case 2:
	                 mask = 59;
	                 break;
	             case 3:
	                 mask = 75;
	                 break;
	             case 4:
	                 mask = 99;
	                 break;
	             case 5:
	                 mask = 110;
	                 break;
	             default:
	                 mask = 16;
	                 break;
	         }
	         // XOR undoes itself, so running the same key and mask sequence over the output
	         // restores the input chunk.
	         chars[i] = (char) (chars[i] ^ (key ^ mask));
	         i++;
	     } while (i < chars.length);
	     return new String(chars).intern();
	 }
	
}
