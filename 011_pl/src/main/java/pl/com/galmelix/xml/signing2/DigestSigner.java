/*
 * Produces digests and canonical bytes of DOM nodes, and writes signature XML fragments through
 * XmlWriter. Both node methods pick the canonicalizer by passing the passphrase field to
 * CanonicalizationMethods.fromAlgorithm, so passphrase must hold a value that lookup accepts. The
 * two writer methods branch on global SignatureBase mode flags. They take element and attribute
 * names from the static strings table, which the static initializer fills once at class load,
 * before any method can run.
 */
package pl.com.galmelix.xml.signing2;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;

public class DigestSigner extends Signer {

	/**
	 * Canonicalizes the node and returns its digest.
	 */
	public byte[] digestNode(Node node,SupportedDigestAlgorithm alg) throws NoSuchAlgorithmException, CanonicalizationException {
		// The digest name is alg.toString(), so an unknown name raises NoSuchAlgorithmException
		// before any canonicalization starts.
		MessageDigest md = MessageDigest.getInstance(alg.toString());
		
		DigestOutputStream dos = new DigestOutputStream(md);
		
		CanonicalizerBase td = XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(this.getPassphrase()));
		// When no canonicalizer is found or node is null, nothing is written, and computeDigest
		// runs over an empty stream instead of failing.
		if ((td != null)&&(node!=null)) {
			td.setWriter(dos);
			td.engineCanonicalizeSubTree(node);
			// Flushing before close lets any bytes the canonicalizer buffered reach the digest
			// before it is computed.
			dos.flush();
			dos.close();
		}
		
		return dos.computeDigest();
	}

	/**
	 * Returns the canonical form of the node, or null for a null node.
	 */
	public byte[] serializeNode(Node node) throws NoSuchAlgorithmException, CanonicalizationException {
		boolean testMode = SignatureBase.isTestMode();
		if (node == null)
		{
			return null;
		}
		ByteArrayOutputStream dos = new ByteArrayOutputStream();
		CanonicalizerBase td = pl.com.galmelix.xml.XmlUtils.createCanonicalizer(CanonicalizationMethods.fromAlgorithm(this.getPassphrase()));
		// The writer is attached only in test mode; in test mode a null canonicalizer makes the
		// method return an empty array at once.
		if (testMode)
		{
			if (td == null)
			{
				return dos.toByteArray();
			}
			td.setWriter(dos);
		}
		td.engineCanonicalizeSubTree(node);
		return dos.toByteArray();
	}	
	
	@Override
	public byte[] sign(String packageName, String formName) {
		boolean iop=SignatureBase.isProduction();
		XmlWriter ret=new XmlWriter(packageName, formName);
		ret.writeIndented(NamespacePrefix.get()+strings[3]);
		// In production only the indented element is written; otherwise the optional passphrase
		// attribute, a blank line and an inner opening tag follow it.
		if (!iop)
		{
			if (this.passphrase!=null)
			{
				ret.writeAttribute(strings[1],  this.passphrase);
			}
			ret.writeBlankLine(dirty);
			ret.writeOpenTag(NamespacePrefix.get()+strings[2]);
		}
		
		return ret.getOutput();
	}

	@Override
	public byte[] signWithKey(String prefix, String packageName, String formName) {
		boolean iop=SignatureBase.isTestMode();
		XmlWriter ret=new XmlWriter(packageName, formName);
		// Unlike sign, the element name uses the caller's prefix rather than NamespacePrefix, and
		// the branch depends on test mode rather than production.
		ret.writeIndented(prefix+strings[2]);
		if (iop)
		{
			if (this.passphrase!=null)
			{
				ret.writeAttribute(strings[0],  this.passphrase);
			}
			ret.writeCloseLine();
		}
		
		return ret.getOutput();
	}
	
	private static final String[] strings;
	// decodes the string table of this class from two encoded segments
	static
	{
		String[] tmp = new String[4];
		int si = 0;
		String sd = "";
		int ln = sd.length();
		int iq = 9;
		int id = -1;
		int key = 63;
		boolean last = false;
		while (true)
		{
			id++;
			char[] rc = sd.substring(id, id + iq).toCharArray();
			int i = 0;
			do
			{
				// Each char is XORed with a mask chosen by i%7 from a seven-value cycle, and that
				// mask is XORed with the segment key.
				rc[i] = (char)(rc[i]^((i%7==0 ? 0x4A : (i%7==1 ? 0x78 : (i%7==2 ? 0x7A : (i%7==3 ? 0x7C : (i%7==4 ? 0x79 : (i%7==5 ? 0x0F : 0x35)))))) ^ key));
				i++;
			}
			while (i < rc.length);
			String tb = (new String(rc)).intern();
			tmp[si++] = tb;
			id += iq;
			if (id < ln)
			{
				// The char right after each chunk gives the next chunk's length; id points at it
				// here, and the loop's id++ steps past it.
				iq = sd.charAt(id);
				continue;
			}
			if (last)
			{
				break;
			}
			// Once the first segment is used up, decoding switches to the second with its own key
			// and starting length, and last makes the end of that segment break the loop.
			sd = "";
			ln = sd.length();
			iq = 9;
			id = -1;
			key = 6;
			last = true;
		}
		strings = tmp;
	}
}
