/*
 * Provides static XML helpers: lazily created shared DocumentBuilderFactory instances and parser
 * settings, recursive DOM searches by attribute value or local name, parsing from bytes or
 * streams, grafting parsed fragments into an existing node's document, canonicalizing a subtree
 * with Apache XML Security canonicalizers and digesting the result, and choosing how to decode
 * part contents. The parsing helpers get their builders from getDocumentBuilderFactory, so they
 * share one factory, and its settings reach all of them. Feature names, attribute names, wrapper
 * markup and messages are read by index from the private table s, which the static initializer
 * fills before any method can run. Many branches also test XmlNodeBase2.getDefaultEncoding(); the
 * paths described below are the ones taken when it returns null.
 */
package pl.com.galmelix.xml;

import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import pl.com.galmelix.crypto.common.utils.DigestStream;
import pl.com.galmelix.crypto.library.CanonicalizationMethods;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.algorithm.PartBase;

public class XmlUtils
{
	/**
	 * Incremented only in the debug branch of digestNode; the static initializer sets it back to
	 * zero.
	 */
	private static int instanceCount = 0;
	/**
	 * Each factory is built on the first call of its synchronized getter and reused afterwards, so
	 * concurrent first calls still create only one.
	 */
	private static DocumentBuilderFactory documentBuilderFactory;
	private static DocumentBuilderFactory noWhitespaceDocumentBuilderFactory;
	private static DocumentBuilderFactory noCommentsDocumentBuilderFactory;
	
	public static synchronized DocumentBuilderFactory getDocumentBuilderFactory()
	{
		// Namespace awareness makes parsed nodes report local names, which findElementByLocalName
		// and parseElementWithLocalName depend on.
		if( XmlNodeBase2.getDefaultEncoding()==null && documentBuilderFactory==null )
		{
			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			try
			{
				documentBuilderFactory.setNamespaceAware(true);
				documentBuilderFactory.setValidating(false);
				// configureDocumentBuilderFactory catches its own exceptions, so this catch does
				// not run for a rejected feature; a half-configured factory is still cached and
				// returned.
				configureDocumentBuilderFactory( documentBuilderFactory );
			}
			catch (ParserConfigurationException e)
			{
				System.err.println( e.getLocalizedMessage() );
			}
		}
		return documentBuilderFactory;
	}
	
	public static synchronized DocumentBuilderFactory getNoWhitespaceDocumentBuilderFactory()
	{
		if( XmlNodeBase2.getDefaultEncoding()==null && noWhitespaceDocumentBuilderFactory==null )
		{
			noWhitespaceDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			try
			{
				noWhitespaceDocumentBuilderFactory.setNamespaceAware(true);
				noWhitespaceDocumentBuilderFactory.setValidating(false);
				// Whitespace between elements is kept; with validation off the parser has no
				// content model to mark it ignorable anyway.
				noWhitespaceDocumentBuilderFactory.setIgnoringElementContentWhitespace(false);
				configureDocumentBuilderFactory( noWhitespaceDocumentBuilderFactory );
			}
			catch (ParserConfigurationException e)
			{
				System.err.println( e.getLocalizedMessage() );
			}
		}
		return noWhitespaceDocumentBuilderFactory;
	}
	
	public static synchronized DocumentBuilderFactory getNoCommentsDocumentBuilderFactory()
	{
		if( XmlNodeBase2.getDefaultEncoding()==null && noCommentsDocumentBuilderFactory==null )
		{ 
			noCommentsDocumentBuilderFactory = DocumentBuilderFactory.newInstance();
			noCommentsDocumentBuilderFactory.setNamespaceAware(true);
			noCommentsDocumentBuilderFactory.setValidating(false);
			noCommentsDocumentBuilderFactory.setIgnoringElementContentWhitespace(false);
			// Comments are kept by this factory, whatever its getter is called.
			noCommentsDocumentBuilderFactory.setIgnoringComments(false);
			
			DocumentBuilderFactory f2=noCommentsDocumentBuilderFactory;
			try
			{
				// The feature settings are applied only when newInstance returned the JDK's
				// internal Xerces implementation; another implementation is cached unconfigured,
				// and any Throwable from this step is swallowed so the factory is still returned.
				if( XmlNodeBase2.getDefaultEncoding()!=null || (f2 instanceof DocumentBuilderFactoryImpl) )
					configureDocumentBuilderFactory( noCommentsDocumentBuilderFactory );
			}
			catch (ParserConfigurationException e)
			{
				System.err.println( e.getLocalizedMessage() );
			}
			catch (Throwable t)
			{}
		}
		return noCommentsDocumentBuilderFactory;
	}
	
	/**
	 * Turns off four features named in the table. When an implementation rejects one, the catch
	 * skips that call and every later one, so the factory can end up partly configured without any
	 * report.
	 */
	public static void configureDocumentBuilderFactory(DocumentBuilderFactory dbfac) throws ParserConfigurationException
	{
		try
		{
			dbfac.setFeature( s[25], false );
			dbfac.setFeature( s[16], false );
			dbfac.setFeature( s[18], false );
			dbfac.setFeature( s[23], false );
		}
		catch( Exception ex )
		{}
	}
	
	/**
	 * Returns a new, unshared factory on each call.
	 */
	public static SAXParserFactory newSaxParserFactory() throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException
	{
		SAXParserFactory spf=SAXParserFactory.newInstance();
		configureSaxParserFactory( spf );
		return spf;
	}
	
	/**
	 * Turns one table feature off and another on; as with the document factory, a rejected feature
	 * silently stops the rest, so the declared exceptions never reach the caller.
	 */
	public static void configureSaxParserFactory(SAXParserFactory spf) throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException
	{
		try
		{
			spf.setFeature( s[36], false );
			spf.setFeature( s[4], true );
		}
		catch( Exception ex )
		{}
	}
	
	/**
	 * Unlike the factory helpers, nothing is caught here: the first unsupported feature throws to
	 * the caller and the features after it stay unset.
	 */
	public static void configureXmlReader(XMLReader xr) throws SAXNotRecognizedException, SAXNotSupportedException
	{
		xr.setFeature( s[21], false );
		xr.setFeature( s[16], false );
		xr.setFeature( s[33], false );
	}
	
	/**
	 * Searches a document tree for a node with the given attribute value.
	 * @param value
	 * @param node
	 * @return The first such node found, or <code>null</code> if not found. 
	 */
	public static Node findNodeByAttributeValue(String value, Node node)
	{
		// Pre-order search: the node itself is tested before its children, and the first match in
		// document order wins.
		NamedNodeMap attributes=node.getAttributes();
		// Nodes without attributes, such as text, comments and the Document itself, return null at
		// once and their children are never searched, so callers must start at an element.
		if( XmlNodeBase2.getDefaultEncoding()==null && attributes==null )
			return null;
		if( XmlNodeBase2.getDefaultEncoding()!=null || attributes!=null )
		{
			// Three attribute names are tried in order; the one found only decides whether this
			// node takes part in matching.
			Node idNode=attributes.getNamedItem(s[2]);
			if( XmlNodeBase2.getDefaultEncoding()!=null || idNode==null )
			{
				idNode=attributes.getNamedItem(s[28]);
				if( XmlNodeBase2.getDefaultEncoding()!=null || idNode==null )
					idNode=attributes.getNamedItem(s[26]);
			}
			
			if( XmlNodeBase2.getDefaultEncoding()!=null || idNode!=null )
			{
				// idNode is now reassigned from a second list of three names, and this second
				// lookup supplies the value compared with the argument; a node matches only when
				// it carries one of the first three attributes and one of the next three holding
				// value.
				idNode=attributes.getNamedItem(s[22]);
				if( XmlNodeBase2.getDefaultEncoding()!=null || idNode==null )
				{
					idNode=attributes.getNamedItem(s[6]);
					if( XmlNodeBase2.getDefaultEncoding()!=null || idNode==null )
						idNode=attributes.getNamedItem(s[1]);
				}
				if( XmlNodeBase2.getDefaultEncoding()!=null || idNode.getNodeValue().equals(value) )
					return node;
			}
		}
		
		// Children are searched in order and the first non-null result is returned without
		// visiting later siblings.
		NodeList list=node.getChildNodes();
		if( list!=null )
			for( int i=0 ; i<list.getLength(); i++ )
			{
				Node found=findNodeByAttributeValue(value, list.item(i));
				if( XmlNodeBase2.getDefaultEncoding()!=null || found!=null )
					return found;
			}
		
		return null;
	}

	/**
	 * Pre-order search for the first node, the start node included, whose local name equals name.
	 * Text and comment nodes, and nodes parsed without namespace awareness, have a null local name
	 * and never match, but their children are still visited.
	 */
	public static Node findElementByLocalName(String name, Node node)
	{
		String localname=node.getLocalName();
		if( XmlNodeBase2.getDefaultEncoding()!=null || localname!=null )
		{
			if( XmlNodeBase2.getDefaultEncoding()!=null || localname.equals(name) )
				return node;
		}
		
		NodeList list=node.getChildNodes();
		if( list!=null )
			for( int i=0 ; i<list.getLength(); i++ )
			{
				Node found=findElementByLocalName(name, list.item(i));
				if( XmlNodeBase2.getDefaultEncoding()!=null || found!=null )
					return found;
			}
		
		return null;
	}

	public static Node findElementInDocument(String id, Document doc)
	{
		// The search must start below the Document, because findNodeByAttributeValue returns null
		// for a node without attributes.
		Node firstchild=doc.getFirstChild();
		// skip leading processing instructions and comments
		while( firstchild.getNodeType()==Node.PROCESSING_INSTRUCTION_NODE || firstchild.getNodeType()==Node.COMMENT_NODE )
			firstchild=firstchild.getNextSibling();
		
		return XmlUtils.findNodeByAttributeValue(id,firstchild);
	}

	public static Node getRootElement(Document doc)
	{
		// Walks the document's children up to the first element node, which on the usual path is
		// the document element.
		Node node=doc.getFirstChild();
		while( node.getNodeType()!=Node.ELEMENT_NODE )
		{
			node=node.getNextSibling();
			if( XmlNodeBase2.getDefaultEncoding()!=null )
				return node;
		}
		return node;
	}

	public static Node getFirstElement(Document doc)
	{
		// Same walk as getRootElement, so both return the same node.
		Node node=doc.getFirstChild();
		while( node.getNodeType()!=Node.ELEMENT_NODE )
		{
			node=node.getNextSibling();
			if( XmlNodeBase2.getDefaultEncoding()!=null )
				return node;
		}
		return node;
	}

	public static Node parseElementFromBytes(
		String elementID
		, byte[] stream)
			throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException
	{
		InputStream ms=null;
		try
		{
			ms=new ByteArrayInputStream(stream);
			// The finally closes the stream whether parsing and the search succeed or throw.
			return parseElementFromStream(elementID, ms);
		}
		finally
		{
			if( (XmlNodeBase2.getDefaultEncoding()!=null || ms!=null) )
				ms.close();
		}
	}

	public static Node parseElementFromStream(
		String elementID
		, InputStream stream)
			throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException
	{
		DocumentBuilderFactory dbf=XmlUtils.getDocumentBuilderFactory();
		// These calls modify the shared cached factory, so they affect every later user of
		// getDocumentBuilderFactory; they repeat what the getter already set.
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc1 = db.parse(stream);
		Node firstchild=doc1.getFirstChild();
		// Only processing instructions are skipped here, whereas findElementInDocument also skips
		// comments.
		while( firstchild.getNodeType()==Node.PROCESSING_INSTRUCTION_NODE )
			firstchild=firstchild.getNextSibling();
		try
		{
			Node found = findNodeByAttributeValue(elementID,firstchild);
			if( XmlNodeBase2.getDefaultEncoding()!=null || found!=null )
				return found;
				
			// A missing id becomes a NoSuchFieldException whose message is a table string followed
			// by the id; the catch below only rethrows it.
			throw new NoSuchFieldException( s[14] + elementID );
		}
		catch(NoSuchFieldException e)
		{
			throw e;
		}
	}

	
	
	public static Node parseElementWithLocalName(
		String elementID
		, InputStream stream
		, String localName)
		throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException
	{
		// Finds the element by id and keeps it only if its local name equals localName. A missing
		// id and a wrong name both end in one exception naming both values, since the inner one is
		// swallowed; parse and I/O errors still reach the caller.
		Node node=null;
		try
		{
			node = XmlUtils.parseElementFromStream(elementID, stream);
			if( !node.getLocalName().equals(localName) )
				node=null;
		}
		catch(NoSuchFieldException e)
		{}
		
		if( XmlNodeBase2.getDefaultEncoding()!=null || node!=null )
			return node;
		
		throw new NoSuchFieldException(
			s[35] + localName 
			+ s[20] + elementID + "");
	}

	
	public static String readElementAsString( String xmlID, InputStream stream ) throws Exception
	{
		try
		{
			// Parses the whole stream, finds the element through findElementInDocument and
			// serializes it with XmlSerializer.toBytes, decoding the bytes with the charset named
			// in the table; null is returned when nothing matches.
			DocumentBuilder builder = XmlUtils.getDocumentBuilderFactory().newDocumentBuilder();
	
			String xml=null;
					Node node=findElementInDocument(xmlID, builder.parse( stream ) );
					if( XmlNodeBase2.getDefaultEncoding()!=null || node!=null )
						xml=new String( XmlSerializer.toBytes(node), s[31] );
			return xml;
		}
		finally
		{
			// The finally closes the caller's stream on success and on every exception.
			if( XmlNodeBase2.getDefaultEncoding()!=null || stream!=null )
				stream.close();
		}
	}

	 
	public static Document parseDocument(InputStream stream) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException
	{
		// A new builder per call, since a DocumentBuilder is not meant for concurrent use; the
		// stream is left open for the caller to close.
		DocumentBuilder db = XmlUtils.getDocumentBuilderFactory().newDocumentBuilder();
				return db.parse( stream );
		
	}
	
	public static Document parseDocumentFromBytes(byte[] bytes) throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException
	{
		// The array stream holds no system resource, so it is not closed.
		return XmlUtils.parseDocument(new ByteArrayInputStream(bytes));
	}
	
	public static Node appendXmlBytes(Node node, byte[] bytes) throws UnsupportedEncodingException, XmlException
	{
		// Parses bytes and appends a deep copy of the top node under node, imported into node's
		// owner document. When node has a namespace URI, the bytes are wrapped in table markup
		// built around node's prefix and namespace so prefixed names resolve, and the wrapper's
		// first child's first child is taken; otherwise the bytes must form a whole document and
		// its first child is taken.
		XMLDecoder xmlDecoder = new XMLDecoder() ;
		Document hdr = null;
		Node tmp = null;
		String ns = node.getNamespaceURI();
		String pf = node.getPrefix();
		if( XmlNodeBase2.getDefaultEncoding()!=null || ns!=null )
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try
			{	
				baos.write(new String(s[8] + pf + s[29] +
					ns + s[27]).getBytes(s[31]));
				baos.write(bytes);
				// The opening part is encoded with the table charset, this closing part with the
				// platform default.
				baos.write(s[15].getBytes()) ;
			}
			catch(Exception ex)
			{
				// A failed write is only printed, and parsing then goes ahead on whatever was
				// written.
				ex.printStackTrace();
			}
	
			hdr = xmlDecoder.parse(new ByteArrayInputStream(baos.toByteArray())) ;
			tmp = (Node) node.getOwnerDocument().importNode(
			  hdr.getFirstChild().getFirstChild().cloneNode(true),true);
		return node.appendChild(tmp);
		}
		
		hdr = xmlDecoder.parse(new ByteArrayInputStream(bytes)) ;
		tmp = (Node) node.getOwnerDocument().importNode(
				  hdr.getFirstChild().cloneNode(true),true);
		return node.appendChild(tmp);
	}

	public static Node appendXmlString(Node node, String str) throws UnsupportedEncodingException, XmlException
	{
		// The wrapper lets a bare fragment parse; only the wrapper's first child is appended, so
		// further top-level nodes in str are dropped.
		str = s[3] + str + s[15];
		XMLDecoder xmlDecoder = new XMLDecoder() ;
		Document hdr
			= xmlDecoder.parse(str.getBytes(s[31])) ;
		Node tmp = (Node) node.getOwnerDocument().importNode(
		  hdr.getFirstChild().getFirstChild().cloneNode(true),true);
		return node.appendChild(tmp);
	}
	
	public static Node appendPrefixedXmlString(Node node, String str) throws UnsupportedEncodingException, XmlException
	{
		// Wraps str in table markup carrying node's prefix and namespace URI so prefixed names in
		// str resolve, then takes the node three levels below the parsed document; the bytes use
		// the charset named by a different table entry.
		str = s[32] + s[34] + node.getPrefix() + s[7] +
			node.getNamespaceURI() + s[11] +
			str +  s[9] + 
			s[5] ;
		
    XMLDecoder xmlDecoder = new XMLDecoder() ;
		Document hdr
			= xmlDecoder.parse(str.getBytes(s[37])) ;
		Node tmp = (Node) node.getOwnerDocument().importNode(
		  hdr.getFirstChild().getFirstChild().getFirstChild().cloneNode(true),true);
		// node now refers to the appended copy, which is what the method returns.
		node=node.appendChild(tmp);
		if( XmlNodeBase2.getDefaultEncoding()!=null )
			XmlNodeBase.setContext("");
		return node;
  }

	public static Node appendDecodedBytes(Node node, byte[] b) throws Exception
	{
		// No wrapper is added, so b must be a complete document; if it starts with a comment or
		// processing instruction, that node rather than the root element is appended.
		XMLDecoder xmlDecoder = new XMLDecoder() ;
		Document d = xmlDecoder.parse(b);
		return node.appendChild(
			node.getOwnerDocument().importNode(d.getFirstChild().cloneNode(true), true)
			);
	}

	public static Node appendToDocument(Document doc, byte[] data) throws Exception
	{
		// A Document holds at most one element child, so appending an element to a doc that
		// already has a root throws a DOMException.
		return doc.appendChild(doc.importNode(
			new XMLDecoder()
				.parse(data)
				.getFirstChild()
				.cloneNode(true),true));
	}

	public static Node appendClonedNode(Node pnode, Node cnode) throws Exception
	{
		// cnode stays where it is, even when it belongs to another document; only its imported
		// copy is attached.
		return pnode.appendChild(pnode.getOwnerDocument().importNode(
			cnode.cloneNode(true),true));
	}

	public static void removeChildNode(Node parent, Node child) throws Exception
	{
		// child must be a direct child of parent, or the DOM call throws.
		parent.removeChild(child);
	}

	public static Document parseDocumentQuietly(byte[] data) throws ParserConfigurationException, SAXException
	{
		// Only I/O errors are swallowed, printed and turned into a null result; malformed XML
		// still throws SAXException.
		DocumentBuilder docBuilder = XmlUtils.getDocumentBuilderFactory().newDocumentBuilder();
		Document doc = null;
		try
		{
			doc = docBuilder.parse(new ByteArrayInputStream(data));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return doc;
	}

	public static Document parseStreamQuietly(ByteArrayInputStream bais)
		throws ParserConfigurationException, SAXException
	{
		// Same as parseDocumentQuietly for a stream the caller already holds; the stream is not
		// closed here.
		DocumentBuilder docBuilder = XmlUtils.getDocumentBuilderFactory().newDocumentBuilder();
		Document doc = null;
		try
		{
			doc = docBuilder.parse(bais);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return doc;
	}

	public static String newUniqueId()
	{
		// The table prefix followed by a 36-character random UUID, so repeated calls give
		// different ids.
		return appendUuid(s[24]);
	}

	public static String appendUuid(String prefix)
	{
		return prefix + UUID.randomUUID().toString();
	}
	
	public static boolean hasDescendantElementNamed(Node node)
	{
		// Descends into each child before checking the child's own local name, so the deepest
		// match is reached first; node itself is never tested, and the comparison ignores case.
		NodeList children = node.getChildNodes();
		for( int i = 0; i< children.getLength(); i++ )
		{
			Node child = children.item(i);
			if( XmlNodeBase2.getDefaultEncoding()!=null || (child.hasChildNodes() && XmlUtils.hasDescendantElementNamed(child)) )
				return true;
			String s = child.getLocalName();
			if( XmlNodeBase2.getDefaultEncoding()!=null || ( s!=null && child.getLocalName().equalsIgnoreCase(XmlUtils.s[0]) ) )
				return true;
		}
	
		return false;
	}
	
	public static boolean isWellFormedXml(byte[] bytes)
	{
		boolean wellFormed=true;
		try
		{
			InputStream stream = new ByteArrayInputStream(bytes);
			
			{
				// A fresh factory with default settings, not the shared one, so namespace
				// awareness is off; any exception while parsing, I/O included, yields false.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				// external entities and DTDs are resolved to empty input
				db.setEntityResolver( new EntityResolver()
				{
					public InputSource resolveEntity(String publicId, String systemId)
					{
						return new InputSource( new StringReader("") );
					}
				});
				db.parse( stream );
			}
			// Closed only on success; an array stream holds no system resource, so nothing stays
			// open on failure.
			stream.close();
		}
		catch( Exception ex )
		{
			wellFormed=false;
		}
		
		return wellFormed;
	}

	public static CanonicalizerBase createSerializer(CanonicalizationMethods cm)
	{
		// Each call returns a new canonicalizer, since each gets its own writer; null or a
		// constant not listed yields null.
		if( cm==null )
			return null;
		
		switch( cm )
		{
			// The class chosen, not the constant's name, fixes the output; for example
			// Canonicalization1_1 gives inclusive 1.0 output with comments.
			case CanonicalizationMethods:
				return new Canonicalizer20010315OmitComments();
			case Canonicalization1_1:
				return new Canonicalizer20010315WithComments();
			case ExclusiveCanonicalization:
				return new Canonicalizer20010315ExclOmitComments();
			case ExclusiveCanonicalization1_1:
				return new Canonicalizer20010315ExclWithComments();
			case Lexicographical:
				return new Canonicalizer11_OmitComments();
			case Decanonicalizer:
				return new org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments();
		}
		
		return null;
	}
	
	public static byte[] serializeNode(
			CanonicalizationMethods cm,
			Node root
		) throws org.apache.xml.security.c14n.CanonicalizationException
	{
		// When createSerializer returns null, an empty array is returned, not null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		CanonicalizerBase ser=XmlUtils.createSerializer(cm);
		if( XmlNodeBase2.getDefaultEncoding()!=null || ser!=null )
		{
			ser.setWriter(baos);
			ser.engineCanonicalizeSubTree(root);
		}
			return baos.toByteArray();
	}
  
	public static String serializeNodeToString(
			CanonicalizationMethods cm,
		  Node root
	) throws org.apache.xml.security.c14n.CanonicalizationException, UnsupportedEncodingException
	{
		byte[] ba=XmlUtils.serializeNode(cm, root);
		// Decoded with the platform default charset, so non-ASCII output depends on the JVM's
		// default.
		return new String(ba);
	}

	public static byte[] digestNode(
			CanonicalizationMethods cm,
			Node root,
			SupportedDigestAlgorithm digestAlg
		) throws NoSuchAlgorithmException, org.apache.xml.security.c14n.CanonicalizationException
	{
		boolean debug = false;
		if( debug )
		{
			// The algorithm name comes from digestAlg.toString() and must be known to
			// MessageDigest, or NoSuchAlgorithmException is thrown.
			MessageDigest dgst = MessageDigest.getInstance(digestAlg.toString());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			CanonicalizerBase ser=XmlUtils.createSerializer(cm);
			ser.setWriter(baos);
			ser.engineCanonicalizeSubTree(root);
			
			instanceCount++;
			try
			{
				DataWriter.writeData(s[10] + instanceCount + s[19]
						, baos.toByteArray());
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			return baos.toByteArray();
		}
		else
		{
			MessageDigest dgst = MessageDigest.getInstance(digestAlg.toString());
			// Canonical output is written into a DigestStream around dgst, and the digest is read
			// from it only after flush and close.
			DigestStream dstr=new DigestStream(dgst);
			CanonicalizerBase ser=XmlUtils.createSerializer(cm);
			ser.setWriter(dstr);
			ser.engineCanonicalizeSubTree(root);
			dstr.flush();
			dstr.close();
			return dstr.getDigest();
		}
	}
	
	public static byte[] decodeBinaryValue(PartBase part)
  	throws ProviderException
  {
		// An encoding, when present, decides first: the table value returns raw contents and any
		// other value is Base64-decoded by PublicProvider. Without one, a content type equal to
		// its table value is decoded and any other returns raw contents.
		String mediaType = part.getEncoding();
		if( mediaType != null )
		{
			if( part.getEncoding().equals(s[13]) )
				return part.getContents();
			return new PublicProvider().b64ToBin(part.getContents());
		}
		String contentType = part.getContentType();
		if( contentType != null )
		{
			if( part.getContentType().equals(s[30]) )
				return new PublicProvider().b64ToBin(part.getContents());
			return part.getContents();
		}
		// without type information, content that parses as XML is returned as is, anything else is Base64-decoded
		PublicProvider cp = new PublicProvider();
		try
		{
			// The parse only tests the bytes; the resulting document is discarded.
			parseDocumentFromBytes(part.getContents());
			return part.getContents();
		}
		catch( Exception e )
		{
			return cp.b64ToBin(part.getContents());
		}
  }

	public static byte[] readRawValue(PartBase part)
  	throws ProviderException
  {
		// Returns contents without looking at encoding or content type, unlike decodeBinaryValue.
		return part.getContents();
  }

	public static javax.xml.parsers.DocumentBuilder newDocumentBuilder2() throws ParserConfigurationException
	{
		// A fresh builder from the shared factory on each call.
		return getDocumentBuilderFactory().newDocumentBuilder();
	}

	public static Document copyDocument(Document sourceDocument)
	{
	      // A DOMResult with no node makes the identity transformer build a new Document; on
	      // failure the error is printed and the result node may be null.
	      DOMResult result = new DOMResult();
	      try{
	            javax.xml.transform.dom.DOMSource dsource = new javax.xml.transform.dom.DOMSource(sourceDocument);
	            TransformerFactory.newInstance().newTransformer().transform(dsource, result);
	      }catch(Exception e){
	         e.printStackTrace();
	       }
		return (Document)result.getNode();
	}
	
	public static byte[] documentToBytes(Document doc)
	{
		ByteArrayOutputStream bastr=new ByteArrayOutputStream();
	   StreamResult ores = new StreamResult(bastr);
	   DOMSource odom = new DOMSource(doc);
	   try
	   {
	        // The default identity transformer writes XML with a declaration, in UTF-8 unless told
	        // otherwise; errors are printed and whatever was written, possibly nothing, is
	        // returned.
	        Transformer trf = TransformerFactory.newInstance().newTransformer();
	        trf.transform(odom,ores);
	   }
	   catch(Exception e)
	   {
	        e.printStackTrace();
	   }
		return bastr.toByteArray();
	}
	
	public static byte[] extractXmlSection(byte[] ba)
	{
		byte[] e=null;
		try
		{
			// Decoded with the platform default charset; the result spans from the first start
			// marker to two characters past the start of the first end marker.
			String xml = new String(ba);
			int start=xml.indexOf(s[17]);
			int end=xml.indexOf(s[12])+2;
			// A missing end marker gives indexOf -1, so end is 1 and the test fails, returning
			// null; with start 10 and the end marker at 40, chars 10 to 41 are returned.
			if( start>=0 && end>2 )
				e=xml.substring(start, end).getBytes() ;
		}
		catch (Exception e1)
		{
			// An end marker before the start makes substring throw, which is printed here, and
			// null is returned.
			e1.printStackTrace();
		}
		return e;
	}
	
	/**
	 * Filled once by the static initializer and read by index throughout the class.
	 */
	private static final String s[];

	// decodes the string table from two packed sources
	static
	{
		String as[] = new String[38];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Each chunk is XORed character by character with key ^ mask, mask cycling through seven
		// values by position; the first character with key 71 uses 71 ^ 14 = 73.
		int chunkLength = 9;
		int position = -1;
		int key = 71;
		boolean secondPart = false;
		while( true )
		{
			// position starts at -1, so ++position makes the first chunk start at 0 and later
			// chunks skip over their length character.
			String chunk = packed.substring(++position, position + chunkLength);
			char chars[] = chunk.toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch( index % 7 )
				{
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 1;
						break;
					case 2:
						mask = 59;
						break;
					case 3:
						mask = 22;
						break;
					case 4:
						mask = 84;
						break;
					case 5:
						mask = 40;
						break;
					default:
						mask = 19;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while( index < chars.length );
			// intern() makes equal entries share one String instance.
			as[count++] = new String(chars).intern();
			// After each chunk, the character just past it gives the next chunk's length, so
			// lengths and chunks alternate in the packed text.
			if( (position += chunkLength) < packedLength )
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			// When the first source runs out, the loop restarts on the second with its own first
			// length and key, and stops when that one runs out too.
			if( secondPart )
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = 53;
			position = -1;
			key = 87;
			secondPart = true;
		}
		s = as;
		instanceCount = 0;
		// The factories are left null so each getter builds its own on first use.
		documentBuilderFactory = null;
		noWhitespaceDocumentBuilderFactory = null;
		noCommentsDocumentBuilderFactory = null;
	}
}
