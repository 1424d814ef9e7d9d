package pl.com.galmelix.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.implementations.CanonicalizerBase;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_OmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer11_WithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclOmitComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315ExclWithComments;
import org.apache.xml.security.c14n.implementations.Canonicalizer20010315OmitComments;
import pl.com.galmelix.crypto.common.utils.DigestOutputStream;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCanonicalization;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class XmlUtils {

	private static DocumentBuilderFactory namespaceAwareFactory;
	private static DocumentBuilderFactory whitespaceFactory;
	private static DocumentBuilderFactory commentFactory;	
	
	private static final String[] TEXTS;
	
	private static int counter = 0;    

	static {
		String[] texts = new String[40];
		int count = unpackTexts( "", '>', 121, texts, 0 );
		unpackTexts( "", '\u0005', 24, texts, count );
		TEXTS = texts;
	}

	// splits a packed block into length-prefixed parts and decodes each of them
	private static int unpackTexts( String packed, int firstLength, int seed, String[] texts, int count ) {

		int length = firstLength;
		int pos = 0;

		while ( true ) {
			texts[count++] = decodeText( packed.substring( pos, pos + length ), seed );
			pos += length;

			if ( pos >= packed.length() )
				return count;

			length = packed.charAt( pos++ );
		}
	}

	private static String decodeText( String part, int seed ) {

		char[] chars = part.toCharArray();

		for ( int i = 0; i < chars.length; i++ ) {
			int mask;
			switch ( i % 7 ) {
			case 0: mask = 92; break;
			case 1: mask = 87; break;
			case 2: mask = 20; break;
			case 3: mask = 48; break;
			case 4: mask = 7; break;
			case 5: mask = 68; break;
			default: mask = 121; break;
			}
			chars[i] = (char) ( chars[i] ^ ( seed ^ mask ) );
		}
		return new String( chars ).intern();
	}

	public static synchronized DocumentBuilderFactory getFactory() {

		if ( namespaceAwareFactory == null ) { 

			namespaceAwareFactory = DocumentBuilderFactory.newInstance();

			try {
				namespaceAwareFactory.setNamespaceAware( true );
				namespaceAwareFactory.setValidating( false );
				configureFactory( namespaceAwareFactory );

			} catch ( ParserConfigurationException e ) {
				System.err.println( e.getLocalizedMessage() );
			}

		}
		return namespaceAwareFactory;
	}


	public static synchronized DocumentBuilderFactory getWhitespaceFactory() {

		if ( whitespaceFactory == null ) { 

			whitespaceFactory = DocumentBuilderFactory.newInstance();

			try {

				whitespaceFactory.setNamespaceAware( true );
				whitespaceFactory.setValidating( false );
				whitespaceFactory.setIgnoringElementContentWhitespace( false );
				configureFactory( whitespaceFactory );


			} catch ( ParserConfigurationException e ) {
				System.err.println( e.getLocalizedMessage() );
			}

		}
		return whitespaceFactory;
	}

	public static synchronized DocumentBuilderFactory getCommentFactory() {

		if ( commentFactory == null ) { 

			commentFactory = DocumentBuilderFactory.newInstance();
			commentFactory.setNamespaceAware( true );
			commentFactory.setValidating( false );
			commentFactory.setIgnoringElementContentWhitespace( false );
			commentFactory.setIgnoringComments( false );

			try {
				configureFactory( commentFactory );

			} catch ( ParserConfigurationException e ) {
				System.err.println( e.getLocalizedMessage() );
			}

		}
		return commentFactory;
	}



	public static void configureFactory( DocumentBuilderFactory dbf )
			throws ParserConfigurationException {

		dbf.setFeature( TEXTS[39], false );
		dbf.setFeature( TEXTS[24], false );
		dbf.setFeature( TEXTS[14], false );
		dbf.setFeature( TEXTS[31], false );
	}


	public static SAXParserFactory createSaxParserFactory()
			throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		configureSaxFactory( factory );
		return factory;
	}


	public static void configureSaxFactory( SAXParserFactory factory )
			throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {

		factory.setFeature( TEXTS[13], false );
		factory.setFeature( TEXTS[21], false );
		factory.setFeature( TEXTS[36], true );
	}

	public static void configureReader( XMLReader reader ) throws SAXNotRecognizedException, SAXNotSupportedException {
		reader.setFeature( TEXTS[36], true );
		reader.setFeature( TEXTS[0], false );
		reader.setFeature( TEXTS[13], false );
		reader.setFeature( TEXTS[21], false );
	}

	public synchronized static TransformerFactory createTransformerFactory() {
	
		TransformerFactory tf = TransformerFactory.newInstance();

		configureTransformerFactory( tf );
		return tf;
	}

	public static void configureTransformerFactory( TransformerFactory tf ) {

	    tf.setAttribute( TEXTS[3], "" );

	    tf.setAttribute( TEXTS[7], "" );
	}


	public static Node findNodeByAttribute( String id, Node parent ) {

		NamedNodeMap attributes = parent.getAttributes();

		if ( attributes == null )
			return null;

		Node idAttr =  attributes.getNamedItem( TEXTS[26] );

		if ( idAttr == null )
			idAttr = attributes.getNamedItem( TEXTS[9] );

		if ( idAttr == null )
			idAttr = attributes.getNamedItem( TEXTS[32] );

		if ( idAttr != null ) {

			idAttr = attributes.getNamedItem( TEXTS[4] );

			if ( idAttr == null )
				idAttr = attributes.getNamedItem( TEXTS[2] );

			if ( idAttr == null )
				idAttr = attributes.getNamedItem( TEXTS[33] );

			String nodeID = idAttr.getNodeValue();

			if ( nodeID.equals( id ) )
				return parent;
		}

		NodeList nl = parent.getChildNodes();

		if ( nl != null ) {

			for ( int i = 0; i < nl.getLength(); i++ ) {

				Node anode = nl.item( i );
				Node result = findNodeByAttribute( id, anode );

				if ( result != null ) {
					return result;
				}
			}
		}

		return null;
	}

    /**
     * This method looks for the XML node/subtree specified by <i>nodeID</i>
     * starting at the <i>parent</i> node. The method recurses through all
     * children nodes and finds the one with the specified 'id' attribute
     * value.
     * 
     * @param nodeID id value to look for
     * @param parent node whose descendants should be searched.
     * @return The matching id attribute, or null, if none is found.
     * @exception IOException if more than one match is found
     */
    public static Node findNodeByAttributeValue(
        String nodeID, Node parent) throws IOException {
    	Node myIdNode = null;
        NamedNodeMap attributes = parent.getAttributes();

        if( attributes == null )
        	return null;

        // check to see if the parent has an ID attribute...
        Node idAtt =  attributes.getNamedItem( TEXTS[4] );
        if( idAtt == null )idAtt = attributes.getNamedItem( TEXTS[2] );
        if( idAtt == null )idAtt = attributes.getNamedItem( TEXTS[33] );

        if( idAtt != null ) {
            String s = idAtt.getNodeValue();
            if( s.equals( nodeID ) )
            	myIdNode = idAtt;
        }

        // check recursively as necessary...
        NodeList nl = parent.getChildNodes();
        if ( nl != null ){
            for (int i = 0; i < nl.getLength(); i++) {
            	Node anode = nl.item(i);
            	Node result = findNodeByAttributeValue(nodeID, anode );
            	if ( result == null ) {
            		continue;
            	}else {
            		if( myIdNode != null )throw( new IOException( TEXTS[27] ));
            		myIdNode = result;
               		}
               }
            }
        return myIdNode;
    }

	/** This method looks for the XML node/subtree specified by <i>nodeName</i> starting at the <i>parent</i> node. The method
	 * recurses through all children nodes and finds the one with the specified local name.
	 * @param nodeName
	 * @param parent
	 * @return The first matching node, or null, if none is found.
	 */
	public static Node findNodeByLocalName( String nodeName, Node parent ) {

		String localName = parent.getLocalName();

		if ( localName != null ){

			if ( localName.equals( nodeName ) )
				return parent;
		}

		NodeList nl = parent.getChildNodes();
		if ( nl != null ) {
			for ( int i = 0; i < nl.getLength(); i++ ) {
				Node anode = nl.item( i );
				Node result = findNodeByLocalName( nodeName, anode );

				if ( result != null ) {
					return result;
				}
			}
		}
		return null;
	}

	/**
	 * This method looks for the XML node/subtree specified by <i>id</i> starting at the root of a document  
	* @param id
	* @param doc 
	 * @return The first matching node, or null, if none is found.
	 */
	public static Node findNodeInDocument( String id, Document doc ) {

		Node child = doc.getFirstChild();

		while ( child.getNodeType()== Node.PROCESSING_INSTRUCTION_NODE
				|| child.getNodeType()== Node.COMMENT_NODE )
			child = child.getNextSibling();

		Node result = findNodeByAttribute(id, child);

		return result;
	}

	/**
	 * This method searches the document for the node specified by <i>id</i> and rejects duplicate ids  
	* @param id See method: findNodeByAttributeValue(String nodeID, Node parent)
	* @param doc 
	 * @return always false
	* @throws EngineException if there are multiple matches encountered
	 */
	public static boolean containsNode( String id, Document doc ) throws EngineException {
		Node result= null;
		Node child = doc.getFirstChild();

		while ( child.getNodeType()== Node.PROCESSING_INSTRUCTION_NODE
				|| child.getNodeType()== Node.COMMENT_NODE )
			child = child.getNextSibling();
		
		try {
			result = findNodeByAttributeValue(id, child);
			}
		catch (IOException e ) // more than one is encountered
			{
			throw (new EngineException(MessageFormat.format( MessageManager.getMessage( TEXTS[12] ), new Object[]{id} ), 1044 ));
			}

		return false;
	}

	/**  This function returns the top element ( root node of a document )
	 * @param doc
	 * @return top Node 
	 */
	public static Node getRootElement( Document doc ) {

		Node child = doc.getFirstChild();
		while ( child.getNodeType()!= Node.ELEMENT_NODE ) 
		child = child.getNextSibling();

		return child;
	}
	

	/**  This function returns the first Element child
	 * @param doc
	 * @return top Node 
	 */
	public static Node getFirstElement( Document doc ) {

		Node child = doc.getFirstChild();
		while ( child.getNodeType()!= Node.ELEMENT_NODE ) 
		child = child.getNextSibling();

		return child;
	}
	
	
	// parsers
	

	public static Node parseNodeFromBytes( String idValue, byte[] xml )
	throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

		Node node = null;
		InputStream is = null;
		try{
		is = new ByteArrayInputStream( xml ); 	
		node =parseNode(  idValue,  is );
		} finally {if( is != null ) is.close();}
		return node;
	}
	
	public static Node parseNode( String match, InputStream is ) 

	throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {
		Node node;
		DocumentBuilderFactory dbf = XmlUtils.getFactory();
		dbf.setNamespaceAware( true );
		dbf.setValidating( false );

		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse( is );
		Node result;

		Node child = doc.getFirstChild();

		for ( ; ; ) {
			if ( child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE ) {

				child = child.getNextSibling();
				continue;
			} 
			result = findNodeByAttribute(  match,  child );
			break;
		}

		node = result;

		if (node == null)
			throw new NoSuchFieldException( TEXTS[23] + match +"");

		return node;
	}



	public static Node parseNamedNode(  String match, InputStream is, String name ) 

	throws NoSuchFieldException, ParserConfigurationException, SAXException, IOException {

		Node node =null;

		try {
			node =parseNode(  match,  is );

			if ( !node.getLocalName().equals( name ) )
				node = null;

		} catch ( NoSuchFieldException e ) {
		}

		if (node == null)
			throw new NoSuchFieldException(
					TEXTS[37] +
					name + TEXTS[22] +
					match +"");

		return node;
	}

	
	public static String parseTextValue(String id, InputStream is) throws Exception {
		String result = null;
		try {
		DocumentBuilderFactory dbf = XmlUtils.getFactory();

		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse( is);

		Node e = findNodeInDocument(id, doc);
		
		if (e != null) {
			byte[] x = XmlSerializer.serializeNode(e);
			result = new String(x, TEXTS[38]);
			}
		}
		finally
		{
			if (is!= null) 	is.close();
		}
   		return result;
	}
	

	public static Document parseDocument( InputStream is ) 

	throws NoSuchFieldException, ParserConfigurationException, SAXException,
			IOException {
		DocumentBuilderFactory dbf = XmlUtils.getFactory();

		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse( is);

		return doc;
	}
	public static Document parseDocument( byte[] b ) 

	throws NoSuchFieldException, ParserConfigurationException, SAXException,
			IOException {
		return  parseDocument( new ByteArrayInputStream( b ) );
	}


	public static Node appendXmlBytes( Node node, byte[] xml )

	throws UnsupportedEncodingException, XmlException  {

		Document doc = null;
		Node child = null;
		XMLDecoder dec = new XMLDecoder();
		
		String namespace = node.getNamespaceURI();		

		String prefix = node.getPrefix();
		if (namespace != null) {

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try	{
			bout.write(( TEXTS[5] + prefix
					+ TEXTS[19] + namespace + TEXTS[17] ).getBytes( TEXTS[15] ));
			bout.write(xml);
			bout.write( TEXTS[20].getBytes() );
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			ByteArrayInputStream din = new ByteArrayInputStream(bout.toByteArray());

			doc = dec.decodeStream( din );

			child = doc.getFirstChild().getFirstChild();
			child = node.getOwnerDocument().importNode(
					child.cloneNode( true ), true );
			child = node.appendChild( child );

		} else {

			ByteArrayInputStream bis = new ByteArrayInputStream( xml );

			doc = dec.decodeStream( bis );

			child = doc.getFirstChild(); // assumes valid xml
			child = node.getOwnerDocument().importNode(
					child.cloneNode( true ), true );
			child = node.appendChild( child );
		}

		return child;
	}

	
	public static Node appendXmlString( Node node, String xml )
		throws UnsupportedEncodingException, XmlException  {

	String template = TEXTS[16] + xml + TEXTS[18];
	XMLDecoder dec = new XMLDecoder();
	Document doc = dec.decodeBytes(template.getBytes( TEXTS[15] ));

	Node child = doc.getFirstChild().getFirstChild();
	child = node.getOwnerDocument().importNode( child.cloneNode( true ), true );
	return node.appendChild( child );


}


	public static Node appendXmlWithPrefix( Node node, String xml )
	throws UnsupportedEncodingException, XmlException  {


	String template = TEXTS[1];
	String namespace = node.getNamespaceURI();
	String prefix = node.getPrefix();

	template= template + TEXTS[28] + prefix + TEXTS[35] + namespace + TEXTS[11] + xml + TEXTS[25] + TEXTS[20];

	XMLDecoder dec = new XMLDecoder();
	Document doc = dec.decodeBytes(template.getBytes( TEXTS[15] ));

	Node child = doc.getFirstChild().getFirstChild().getFirstChild();
	child = node.getOwnerDocument().importNode( child.cloneNode( true ), true );
	return node.appendChild( child );


}


	public static Node appendXmlFragment( Node node, byte[] xml ) 
	throws Exception {

		XMLDecoder dec = new XMLDecoder();

		Document doc = dec.decodeBytes( xml );
		Node child = doc.getFirstChild();
		child = node.getOwnerDocument().importNode(
				child.cloneNode( true ), true );
		child = node.appendChild( child );
		return child;

	}

	public static Node appendToDocument( Document tgt, byte[] xml ) 
	throws Exception {

		XMLDecoder dec = new XMLDecoder();

		Document doc = dec.decodeBytes( xml );
		Node child = doc.getFirstChild();
		child = tgt.importNode(
				child.cloneNode( true ), true );
		child = tgt.appendChild( child );
		return child;

	}

	
	public static Node appendCopy( Node tgt, Node src ) 
	throws Exception {

		tgt = tgt.appendChild( tgt.getOwnerDocument().importNode(
				src.cloneNode( true ), true ) );
			return tgt;
	}

	public static void removeNode( Node tgt, Node src ) 
	throws Exception {

		tgt.removeChild( src );
	
	}



	public static Document parseDocumentQuietly(byte[] publicKey) throws ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = XmlUtils.getFactory();

		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = null;
		try {
		doc = db.parse( new ByteArrayInputStream( publicKey) );
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return doc;
	}
	
	public static Document parseDocumentQuietly(ByteArrayInputStream is ) throws ParserConfigurationException, SAXException {

		DocumentBuilderFactory dbf = XmlUtils.getFactory();

		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = null;
		try {
		doc = db.parse( is);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return doc;
	}
	


	public static String generateId() {
		return appendUuid( TEXTS[30] );
	}

	public static String appendUuid(String s) {
		UUID uuid = UUID.randomUUID();
		String ret = s + uuid.toString();
		return ret;
	}


	public static boolean hasMatchingDescendant(Node root) {

		NodeList nl = root.getChildNodes();


		for (int i = 0; i < nl.getLength(); i++) {

			Node anode = nl.item(i);

			if (anode.hasChildNodes()) {

				if (hasMatchingDescendant(anode)) {

					return true;
				}
			}

			if (anode.getLocalName() != null && anode.getLocalName().equalsIgnoreCase( TEXTS[8] )) {
				return true;
			}
		}

		return false;
	}


	public static boolean isWellFormed( byte[] publicKey ) {

		Document doc =null;
		try {
		ByteArrayInputStream is = new ByteArrayInputStream( publicKey) ;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// external entities and DTDs are never loaded while checking the input
		dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		dbf.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );

		DocumentBuilder db = dbf.newDocumentBuilder();
		 doc = db.parse( is);
		is.close();
		} catch (Exception e)
		{
			return false;
		}
		
		return true;
	}



	
	public static CanonicalizerBase createEncoder( SupportedCanonicalization notation) {
	

		if (notation == null) return null;
		
		switch (notation) {
		case C14N:
			return new Canonicalizer20010315OmitComments();
		case C14N_WITH_COMMENTS:
			return new Canonicalizer20010315WithComments();
		case EXCLUSIVE_C14N:
			return new Canonicalizer20010315ExclOmitComments();
		case EXCLUSIVE_C14N_WITH_COMMENTS:
			return new Canonicalizer20010315ExclWithComments();
		case C14N_11:
			return new Canonicalizer11_OmitComments();
		case C14N_11_WITH_COMMENTS:
			return new Canonicalizer11_WithComments();
		default:
			return null;		
		} 
	}
	

	public static byte[] encodeNode( SupportedCanonicalization notation, Node xml ) 
	throws CanonicalizationException {

	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    CanonicalizerBase enc = createEncoder(notation);
	    if (enc != null) {
	    	enc.setWriter( bos );
	    	enc.engineCanonicalizeSubTree(xml);
	    }
	    return bos.toByteArray();
	}
	
	public static String encodeNodeToString( SupportedCanonicalization notation, Node xml ) 
		throws CanonicalizationException, UnsupportedEncodingException {

		byte[] bigEndian = encodeNode(notation,xml);
		return new String(bigEndian) ;
	}
	
	public static byte[] digestNode( SupportedCanonicalization notation, Node xml,  SupportedDigestAlgorithm algorithm  )
		throws NoSuchAlgorithmException, CanonicalizationException {
	
		MessageDigest md = MessageDigest.getInstance( algorithm.toString());
		try (DigestOutputStream digestStream = new DigestOutputStream(md)) {
		
			CanonicalizerBase enc = createEncoder(notation);
			enc.setWriter( digestStream );
			enc.engineCanonicalizeSubTree(xml);
		    digestStream.flush();
		    return digestStream.computeDigest();
		} 
	}

	public static byte[] readBinaryValue( pl.com.galmelix.xml.algorithm.XmlElement el) throws ProviderException

	{
		String key = null;
		// the note tells whether this is raw or base64 encoded BER
		key = el.getNote();
		if (key != null)
			{
			if ( (el.getNote().equals( TEXTS[10] )) )
				{ return el.getData(); }
			return new PublicProvider().b64ToBin(el.getData());
			}
		
		// find whether this is  a certificate
		key =  el.getKey();
		if (key == null) { PublicProvider prov = new PublicProvider();
							try {
							XmlUtils.parseDocument(el.getData());
							return el.getData();
							}
							catch (Exception e)
							{
								return prov.b64ToBin(el.getData());
								}
				}
		String s = el.getKey();
		if ((s.equals( TEXTS[34] )))
				return new PublicProvider().b64ToBin(el.getData());
			
		return el.getData();
	}

	public static byte[] readRawValue( pl.com.galmelix.xml.algorithm.XmlElement el) throws ProviderException

	{
		return el.getData();
	}
	
	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
		{
		DocumentBuilderFactory dbf = XmlUtils.getFactory();

		DocumentBuilder db;
			db = dbf.newDocumentBuilder();
		return db;
		}
		
	public static Document copyDocument(Document doc) {
		
		DOMResult domResult = new DOMResult();
		try {

			TransformerFactory tf = TransformerFactory.newInstance();

			Transformer transformer = tf.newTransformer();
			DOMSource domSource = new DOMSource(doc);

			transformer.transform(domSource, domResult);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return (Document) domResult.getNode();
	}


	public static byte[] serializeDocument(Document signedApp) {
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    Result result = new StreamResult(os);
		try {
			TransformerFactory tFactory =
					TransformerFactory.newInstance();

					Transformer transformer = tFactory.newTransformer();

					DOMSource source = new DOMSource(signedApp);
		    transformer.transform(source, result);
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return os.toByteArray();	
	}
	
	public static byte[] extractSection(byte[] data)  {
			byte[] b = null;
			try {

			String s =  new String (data);
			int start = s.indexOf( TEXTS[6] );
			int end = s.indexOf( TEXTS[29] ) + 2;
	
			if (start < 0) return b;
			if (end > 2) {
				b = s.substring(start, end).getBytes();
			}
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return b;
		}

	
    public static  Node resolveFragment(Node node, URI uri)   {
        String id;
        if( node.getOwnerDocument() == null )
        { //The referenced element is not inside a XML document, so the only possible link is
          //a plain id
            if( uri.toString().isEmpty() || uri.getFragment() == null )
                return node;
            id = uri.getFragment();
            return findNodeByAttribute(id,node);
        }
        else
        {
            if( uri.toString().isEmpty() || uri.getFragment() == null )
                return node.getOwnerDocument();
            return findNodeInDocument(uri.getFragment(),node.getOwnerDocument());

        }
    }	

}
