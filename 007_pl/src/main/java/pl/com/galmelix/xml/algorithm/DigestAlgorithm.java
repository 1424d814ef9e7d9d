/*
 * Writes the XML element for an algorithm reference, with its algorithm URI as an attribute, and
 * canonicalizes a DOM subtree using the canonicalization method that the same URI selects. The two
 * apply overloads build markup through XmlWriter from tag and attribute names held in constants2.
 * digest streams the canonical form straight into a MessageDigest, while canonicalBytes collects
 * it as raw bytes. Both look up the canonicalizer again on every call from getAlgorithmUri(), so
 * the URI must be set first, as Segment.create does.
 */
package pl.com.galmelix.xml.algorithm;

import pl.com.galmelix.xml.signature.Defaults;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import pl.com.galmelix.crypto.common.utils.DigestStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;

public class DigestAlgorithm extends Segment {
	
	public DigestAlgorithm(){}

	@Override
	public byte[] apply(String bufferId, String encoding) {
		XmlWriter writer = new XmlWriter(bufferId, encoding);
		// This overload always uses the shared prefix from Defaults, while the three-argument
		// overload takes the prefix from its caller.
		writer.writeIndented(Defaults.getPrefix() + constants2[0]);
		// The attribute is left out when no URI has been set, so the element is written bare
		// rather than with an empty value.
		if(algorithmUri != null)
			writer.writeAttribute(constants2[1], algorithmUri);
		// The inherited active flag decides what writeBlankLine emits before the nested opening
		// tag.
		writer.writeBlankLine(active);
		writer.writeOpenTag(Defaults.getPrefix() + constants2[2]);
			
		return writer.getOutput();
	}

	@Override
	public byte[] apply(String prefix, String bufferId, String encoding) {
		XmlWriter writer = new XmlWriter(bufferId, encoding);
		
		// This variant writes the element named by constants2[2] and uses constants2[3] as the
		// attribute name, not constants2[1].
		writer.writeIndented(prefix + constants2[2]);
		if(algorithmUri!=null)
			writer.writeAttribute(constants2[3], algorithmUri);
		writer.writeCloseLine();
		
		return writer.getOutput();
	}
	
	/**
	 * The name from digestAlgorithm.toString() must be one the JCA providers accept, or
	 * getInstance throws NoSuchAlgorithmException before any canonicalization runs.
	 */
	public byte[] digest(Node node, SupportedDigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException, CanonicalizationException {
		MessageDigest digest = MessageDigest.getInstance(digestAlgorithm.toString());
		DigestStream digestStream = new DigestStream(digest);
		
		CanonicalizerBase transform = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithmUri()));
		// If the URI maps to no canonicalizer or node is null, nothing is written, and the method
		// still returns whatever digestStream yields with no input.
		if(transform != null && node != null) {
			transform.setWriter(digestStream);
			transform.engineCanonicalizeSubTree(node);
			
			// The stream is flushed and closed so any buffered canonical output reaches the digest
			// before getDigest reads it.
			digestStream.flush();
			digestStream.close();
		}
		
		return digestStream.getDigest(); 
	}
	
	/**
	 * Unlike digest, a null node gives null here, and an unsupported method gives an empty array
	 * rather than an exception.
	 */
	public byte[] canonicalBytes(Node node) throws NoSuchAlgorithmException, CanonicalizationException {
		if(node == null)
			return null;
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		
		CanonicalizerBase transform = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(getAlgorithmUri()));
		if(transform != null) {
			transform.setWriter(outputStream);
			transform.engineCanonicalizeSubTree(node);
		}

		return outputStream.toByteArray();
	}
	
	/**
	 * Four names are used by the apply overloads by position, indexes 0 to 3, and are filled once
	 * in the static initializer below.
	 */
	private static final String[] constants2;
	
	static {
		// The strings are built in two passes. Each pass cuts packed into parts whose length is
		// read from the character that follows the previous part, and XORs every character with
		// the pass key combined with a seven-entry cycle. The block is then reset with a new key
		// for the final pass.
		String[] strings = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int partLength = '\t';
		int position = -1;
		int key = 32;
		boolean lastBlock = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			// each character is masked with the block key and a repeating seven-value table
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 1;
						break;
					case 1:
						mask = 48;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 48;
						break;
					default:
						mask = 2;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			partLength = '\t';
			position = -1;
			key = 49;
			lastBlock = true;
		}
		constants2 = strings;
	}
}
