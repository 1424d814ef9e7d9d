package pl.talrolor.xml.codec.core.transform.steps;

import java.io.OutputStream;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.XPathAPI;
import org.apache.xml.security.utils.XPathFactory;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.TransformSpi;
import org.apache.xml.security.transforms.Transform;
import org.apache.xml.security.transforms.TransformationException;

public class TextNodeTransform extends TransformSpi {
	public static final String name;
	private static boolean debug;
	private static final String[] strings;
	
	public static void setDebug(boolean value)
	{
		debug = value;
	}
	
	public static boolean getDebug()
	{
		return debug;
	}
	
	public static boolean isNotDebug()
	{
		return !getDebug();
	}
	
	static
	{
		setDebug(true);
	}
	
	// the texts are kept encoded in two blocks of length-prefixed segments and decoded once on class load
	static
	{
		String[] decoded = new String[9];
		int count = 0;
		String block = "";
		int blockLength = "".length();
		int segmentLength = '\u0005';
		int pos = -1;
		boolean secondBlock = false;
		
		while(true)
		{
			pos++;
			decoded[count++] = decode(block.substring(pos, pos + segmentLength), secondBlock ? 123 : 98);
			pos += segmentLength;
			
			if(pos < blockLength)
				segmentLength = block.charAt(pos);
			else if(!secondBlock)
			{
				block = "";
				blockLength = "".length();
				segmentLength = '\u0018';
				pos = -1;
				secondBlock = true;
			}
			else
				break;
		}
		
		strings = decoded;
		name = strings[2];
	}
	
	private static String decode(String segment, int seed)
	{
		char[] chars = segment.toCharArray();
		int index = 0;
		
		do
		{
			int key;
			switch(index % 7)
			{
				case 0: key = 76; break;
				case 1: key = 26; break;
				case 2: key = 45; break;
				case 3: key = 87; break;
				case 4: key = 61; break;
				case 5: key = 104; break;
				default: key = 18; break;
			}
			chars[index] = (char)(chars[index] ^ (seed ^ key));
			index++;
		}
		while(index < chars.length);
		
		return new String(chars).intern();
	}
	
	@Override
	protected XMLSignatureInput enginePerformTransform(XMLSignatureInput payload, OutputStream sink, Transform outContext) throws TransformationException {
		boolean notDebug = isNotDebug();

		try
		{
			Element e=XMLUtils.selectDsNode(outContext.getElement().getFirstChild(), strings[8], 0);
			Node t;
			if(notDebug)
				t = e;
			else
			{
				if(e == null)
					throw new TransformationException(strings[4], new Object[] { strings[6], strings[1] });
				t = e.getFirstChild();
			}
			String text = XMLUtils.getStrFromNode(t);
		
			payload.setNeedsToBeExpanded(containsMarker(text));
			
			if(t == null)
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, strings[7]);
		
			XPathAPI xpathApi = XPathFactory.newInstance().newXPathAPI();
			payload.addNodeFilter(new pl.b.a.a.a.d.a.ElementWrapper(e, t, text, xpathApi));
			payload.setNodeSet(true);
		} 
		catch (DOMException ex) 
		{
			throw new TransformationException(strings[0], ex);
		}
		return payload;
	}

	private boolean containsMarker(String text) {
		boolean notDebug = isNotDebug();
		
		int pos = text.indexOf(strings[3]);
		if(notDebug)
			return (pos & 1) != 0;
		
		if(pos != -1)
			return true;
		
		pos = text.indexOf(strings[5]);
		return pos != -1;
	}

	@Override
	protected String engineGetURI() {
		return name;
	}
}
