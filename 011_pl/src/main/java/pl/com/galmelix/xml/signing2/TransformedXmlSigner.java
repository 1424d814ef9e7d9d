/*
 * Holds an XML string and turns it into a signer element, or applies the Transform described by
 * getNode() to other nodes. fromNode checks a DOM node's local name against strings[4] and
 * serializes the node into a new instance. sign reparses the stored text and writes it inside a
 * wrapper element through XmlWriter, choosing attributes by the production flag. encodeNode runs
 * createSigner's transform and returns the bytes; decodeNode then parses those bytes with
 * XMLDecoder back into a document element, and signWithKey returns null.
 */
package pl.com.galmelix.xml.signing2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.signature.PrefixNamespaceContext;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;

public class TransformedXmlSigner extends Signer {
	private String xmlContent="";

	public String getXml() {
		return xmlContent;
	}

	public TransformedXmlSigner(String xml) {
		this.xmlContent = xml;
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		
		xpath.setNamespaceContext(new PrefixNamespaceContext());
	}
	
	@Override
	public byte[] sign(String packageName, String formName) {
		XmlWriter ret=new XmlWriter(packageName, formName);
		String ss=NamespacePrefix.get()+strings[8];
		ret.writeIndented(ss);
		boolean production=SignatureBase.isProduction();
		ss=strings[9];
		String prefix=NamespacePrefix.get();
		// In production the passphrase attribute is written whenever a prefix exists, even if
		// passphrase is null; outside production an attribute named from strings[9] and the prefix
		// comes first.
		if (production)
		{
			if (prefix!=null)
			{
				ret.writeAttribute(strings[5],  this.passphrase);
			}
			ret.writeBlankLine(true);
		}
		else
		{
			// For example, a prefix of "ds:" appends "ds" to strings[9]; an empty prefix leaves
			// the name unchanged.
			if (prefix.length()>0)
			{
				// attribute name gets the prefix without its last character
				ss=ss+NamespacePrefix.get().substring(0, NamespacePrefix.get().length()-1);
			}
			ret.writeAttribute(ss, strings[7]);
			if (this.passphrase!=null)
			{
				ret.writeAttribute(strings[5],  this.passphrase);
			}
			ret.writeBlankLine(true);
		}
			
		try
		{
			DocumentBuilder builder = XmlUtils.getIgnoreWhitespaceFactory().newDocumentBuilder();
			// The stored text is parsed on every call; a parse failure is caught below rather than
			// propagated.
			Document doc =  builder.parse(new ByteArrayInputStream(this.xmlContent.getBytes()));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(strings[3], strings[1]);
			StringWriter stringWriterOutput = new StringWriter();
			
			// Only the first top-level node is serialized, which is the root element only when no
			// other node precedes it.
			t.transform(new DOMSource(doc.getFirstChild()), new StreamResult(stringWriterOutput));
			
			ret.writeRaw(stringWriterOutput.toString());
		}
		catch (Exception e)
		{
		   // Errors are printed and skipped, so the final tag below is still written and the
		   // output is returned without the body.
		   e.printStackTrace();
		}
			
		ret.writeOpenTag(NamespacePrefix.get()+strings[10]);
		
		return ret.getOutput();
	}

	@Override
	public byte[] signWithKey(String prefix, String packageName, String formName) {
		return null;
	}
	

    /**
     * The default algorithms are registered first so the Transform can resolve its URI; unlike
     * PlainXmlSigner.encodeNode, the input keeps XMLSignatureInput's default comment and node-set
     * settings.
     */
    private XMLSignatureInput createSigner(Node subject) throws XMLSecurityException, IOException {
        Transform.registerDefaultAlgorithms();
        return new Transform((Element) getNode(), "").performTransform(new XMLSignatureInput(subject));
    }

    public Node decodeNode(Node subject) throws EngineException {
        try {
			// Errors from encodeNode arrive already wrapped in EngineException and are wrapped
			// again here with another message, as are any decoding failures.
			byte[]h = this.encodeNode(subject);
			return XmlUtils.getDocumentElement(new XMLDecoder().decode(h));
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(strings[0], e);			
		}    	
    }

	public byte[] encodeNode(Node subject) throws EngineException {
        try {
			// Any failure, including a getNode() that is not an Element, is printed and rethrown
			// as EngineException.
			return this.createSigner(subject).getBytes();
		} catch (Exception e) {
			e.printStackTrace();
			throw new EngineException(strings[6], e);			
		}
	}
	
    public static Signer fromNode(Node node) throws XmlException {
    	// A wrong local name throws, but a serialization error is only printed, and the method
    	// then returns null.
    	if (!node.getLocalName().equals(strings[4])) throw new XmlException(strings[2]);
    	TransformedXmlSigner sign=null;
        try {
        	String xml=new String(XmlSerializer.serializeNode(node), StandardCharsets.UTF_8);
       		sign=new TransformedXmlSigner(xml);
        } catch (Exception e) {
        	e.printStackTrace();
		}
    	
        return sign;
    }
	
	private static final String[] strings;
	// decodes the string table of this class from two encoded segments
	static
	{
		String[] tmp = new String[11];
		int si = 0;
		String sd = "";
		int ln = sd.length();
		int iq = 23;
		int id = -1;
		int key = 89;
		boolean last = false;
		while (true)
		{
			id++;
			char[] rc = sd.substring(id, id + iq).toCharArray();
			int i = 0;
			do
			{
				// Each char is XORed with a mask chosen by i%7 from a seven-value cycle, combined
				// with the segment key.
				rc[i] = (char)(rc[i]^((i%7==0 ? 0x37 : (i%7==1 ? 0x0A : (i%7==2 ? 0x65 : (i%7==3 ? 0x1E : (i%7==4 ? 0x51 : (i%7==5 ? 0x6D : 0x15)))))) ^ key));
				i++;
			}
			while (i < rc.length);
			String tb = (new String(rc)).intern();
			tmp[si++] = tb;
			id += iq;
			if (id < ln)
			{
				// The char after each chunk gives the next chunk's length, and the loop's id++
				// skips over it.
				iq = sd.charAt(id);
				continue;
			}
			if (last)
			{
				break;
			}
			// After the first segment, decoding moves to the second with a new key and a starting
			// length of 5; last ends the loop after it.
			sd = "";
			ln = sd.length();
			iq = 5;
			id = -1;
			key = 51;
			last = true;
		}
		strings = tmp;
	}
}
