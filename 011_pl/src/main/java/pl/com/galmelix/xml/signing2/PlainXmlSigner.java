/*
 * Wraps an XML string as a signer element. fromNode builds an instance from a DOM node after
 * checking its local name against strings[2], serializing the node to UTF-8 text. sign reparses
 * that text and writes it, serialized by a Transformer, inside a wrapper element emitted through
 * XmlWriter. encodeNode separately applies the Transform described by getNode() to a subject node
 * and returns the resulting bytes, while signWithKey returns null.
 */
package pl.com.galmelix.xml.signing2;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.XmlWriter;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transform;

public class PlainXmlSigner extends Signer {

	private String xmlContent="";
	
	public String getXml() {
		return xmlContent;
	}

	public static String getFormName() {
		return strings[10];
	}
	
	public PlainXmlSigner(String xml) {
		xmlContent = xml;
	}

    public byte[] encodeNode(Node subject) throws EngineException {
    	try
	    {
    		// The default algorithms are registered before the Transform is built so its algorithm
    		// URI can resolve; getNode() must be an Element, or the cast fails and is wrapped in
    		// EngineException.
    		Transform.registerDefaultAlgorithms();
    		Transform context = new Transform((Element) this.getNode(), "");
            XMLSignatureInput input=new XMLSignatureInput(subject);
            // The input is treated as a node set, with comments excluded, before the transform
            // runs.
            input.setExcludeComments(true);
            input.setNodeSet(true);
	    	
			return context.performTransform(input).getBytes();
	    }
		    catch (Exception e)
		    {
		    	throw new EngineException(strings[0], e);
		    }
	}
	
	 public static Signer fromNode(Node node) throws XmlException {
	    	// A wrong local name throws, but a serialization failure is only printed, so callers
	    	// can get null back.
	    	if (!node.getLocalName().equals(strings[2])) throw new XmlException(strings[6]);
	    	PlainXmlSigner sign=null;
	        try {
	        	String xml=new String(XmlSerializer.serializeNode(node), StandardCharsets.UTF_8);
	       		sign=new PlainXmlSigner(xml);
	        } catch (Exception e) {
	        	e.printStackTrace();
			}
	    	
	        return sign;
	    }
	
	@Override
	public byte[] sign(String packageName, String formName) {
		XmlWriter ret=new XmlWriter(packageName, formName);
		String ss=NamespacePrefix.get()+strings[4];
		ret.writeIndented(ss);
		boolean testMode=SignatureBase.isTestMode();
		ss=strings[1];
		String prefix=NamespacePrefix.get();
		// Outside test mode the passphrase attribute is written whenever a prefix exists, even if
		// passphrase is null.
		if (!testMode)
		{
			if (prefix!=null)
			{
				ret.writeAttribute(strings[8],  this.passphrase);
			}
			ret.writeBlankLine(true);
		}
		else
		{
			// In test mode the attribute name is strings[1] followed by the prefix minus its last
			// character, so a prefix of "ds:" appends "ds"; an empty prefix leaves the name
			// unchanged.
			if (prefix.length()>0)
			{
				// attribute name gets the prefix without its last character
				ss=ss+NamespacePrefix.get().substring(0, NamespacePrefix.get().length()-1);
			}
			ret.writeAttribute(ss, strings[3]);
			if (this.passphrase!=null)
			{
				ret.writeAttribute(strings[8],  this.passphrase);
			}
			ret.writeBlankLine(true);
		}
			
		try
		{
			DocumentBuilder builder = XmlUtils.getIgnoreWhitespaceFactory().newDocumentBuilder();
			// The stored text is parsed again on every call, using the factory that XmlUtils
			// provides for ignoring whitespace.
			Document doc =  builder.parse(new ByteArrayInputStream(this.xmlContent.getBytes()));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(strings[7], strings[5]);
			StringWriter stringWriterOutput = new StringWriter();
			
			// Only doc.getFirstChild() is written, which is the first top-level node and is the
			// root element only when nothing precedes it.
			t.transform(new DOMSource(doc.getFirstChild()), new StreamResult(stringWriterOutput));
			
			ret.writeRaw(stringWriterOutput.toString());
		}
		catch (Exception e)
		{
		   // Parse or transform errors are printed and skipped, so the final tag is still written
		   // around an empty body.
		   e.printStackTrace();
		}
			
		ret.writeOpenTag(NamespacePrefix.get()+strings[9]);
		
		return ret.getOutput();
	}

	@Override
	public byte[] signWithKey(String prefix, String packageName, String formName) {
		// No key-based output exists for this signer, so callers must handle null.
		return null;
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
		int key = 26;
		boolean last = false;
		while (true)
		{
			id++;
			char[] rc = sd.substring(id, id + iq).toCharArray();
			int i = 0;
			do
			{
				// Same scheme as the other string tables: each char is XORed with an i%7 mask
				// cycle combined with the segment key.
				rc[i] = (char)(rc[i]^((i%7==0 ? 0x6A : (i%7==1 ? 0x1C : (i%7==2 ? 0x46 : (i%7==3 ? 0x55 : (i%7==4 ? 0x15 : (i%7==5 ? 0x7B : 0x58)))))) ^ key));
				i++;
			}
			while (i < rc.length);
			String tb = (new String(rc)).intern();
			tmp[si++] = tb;
			id += iq;
			if (id < ln)
			{
				// The char after each chunk sets the next chunk's length, and the loop's id++
				// skips over it.
				iq = sd.charAt(id);
				continue;
			}
			if (last)
			{
				break;
			}
			// After the first segment, decoding switches to the second with a new key and length;
			// last stops the loop at its end.
			sd = "";
			ln = sd.length();
			iq = 9;
			id = -1;
			key = 108;
			last = true;
		}
		strings = tmp;
	}
}
