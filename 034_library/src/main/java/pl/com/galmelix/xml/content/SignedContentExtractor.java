package pl.com.galmelix.xml.content;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.document.XadesSignature;

/**
 * The content an enveloped XML signature signs (in no part; written from the window controller's call):
 * the document that holds the signature, without the signature element, or, for a reference id, the
 * element of that document whose Id it is (a same-document reference "#id").
 */
public class SignedContentExtractor
{
	/** Returns the signed content, or null when the signature was not read from a document. */
	public static byte[] extract( XadesSignature signature, String referenceId ) throws TransformerException
	{
		Node signatureNode = signature.getNode();

		if( signatureNode == null || signatureNode.getOwnerDocument() == null )
			return null;

		Document document = signatureNode.getOwnerDocument();

		if( referenceId != null && !referenceId.isEmpty() )
		{
			Element referenced = findById( document.getDocumentElement(), referenceId.startsWith( "#" ) ? referenceId.substring( 1 ) : referenceId );

			return referenced == null ? null : serialize( referenced );
		}

		Node parent = signatureNode.getParentNode();
		Node next = signatureNode.getNextSibling();

		if( parent == null || parent == document )
			return null;

		parent.removeChild( signatureNode );

		try
		{
			return serialize( document );
		}
		finally
		{
			parent.insertBefore( signatureNode, next );
		}
	}

	private static Element findById( Element element, String id )
	{
		if( id.equals( element.getAttribute( "Id" ) ) || id.equals( element.getAttribute( "ID" ) ) || id.equals( element.getAttribute( "id" ) ) )
			return element;

		NodeList children = element.getChildNodes();

		for( int i = 0; i < children.getLength(); i++ )
		{
			if( children.item( i ) instanceof Element )
			{
				Element found = findById( (Element) children.item( i ), id );

				if( found != null )
					return found;
			}
		}

		return null;
	}

	private static byte[] serialize( Node node ) throws TransformerException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform( new DOMSource( node ), new StreamResult( out ) );
		return out.toByteArray();
	}
}
