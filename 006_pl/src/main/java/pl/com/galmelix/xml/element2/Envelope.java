/*
 * Models an envelope element with optional header, body and footer children. The static parse
 * method builds it from a DOM node, and sign writes it back as bytes. A static debug flag, cleared
 * when the class loads, picks branches in the getters, in sign and in parse. The element names
 * that parse and sign compare against come from a string table filled once in the static
 * initializer.
 */
package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends XmlNodeBase {
	static {
		Envelope.setDebug( false );
		// the strings are kept xor-masked in two packed tables of length-prefixed chunks
		String[] aux = new String[6];
		int n = 0;
		String packed = "";
		// Each char is XORed with salt ^ mask, where the mask repeats every seven positions; for
		// example, position 0 of the first table uses 111 ^ 58 = 85.
		int salt = 111;
		int chunkLength = 14;
		int pos = 0;
		boolean lastTable = false;
		while ( true ) {
			char[] cs = packed.substring( pos, pos + chunkLength ).toCharArray();
			int k = 0;
			do {
				int mask;
				switch ( k % 7 ) {
					case 0:
						mask = 58;
						break;
					case 1:
						mask = 127;
						break;
					case 2:
						mask = 110;
						break;
					case 3:
						mask = 118;
						break;
					case 4:
						mask = 51;
						break;
					case 5:
						mask = 118;
						break;
					default:
						mask = 11;
						break;
				}
				cs[k] = (char)( cs[k] ^ ( salt ^ mask ) );
				k++;
			} while ( k < cs.length );
			aux[n++] = new String( cs ).intern();
			pos += chunkLength;
			if ( pos < packed.length() ) {
				// Every chunk after the first is preceded by one char that gives its length.
				chunkLength = packed.charAt( pos );
				pos++;
			} else if ( !lastTable ) {
				packed = "";
				salt = 40;
				chunkLength = 43;
				pos = 0;
				lastTable = true;
			} else {
				break;
			}
		}
		strings = aux;
		// NAMESPACE is the same entry that sign uses as its final tag.
		NAMESPACE = aux[3];
	}
	public static final String NAMESPACE;
	
	public String getHeader() {
		boolean x = Envelope.isProduction();
		// While debug is off, isProduction is true, so a missing header yields the empty string.
		if ( ( x ? header != null : true ) ) {
			return header.getText();
		}
		return "";
	}
	
	public void setHeader( Header h ) {
		this.header = h;
	}
	
	public String getFooter() {
		boolean x = Envelope.isDebug();
		// While debug is off, the null check applies and an unset footer gives the empty string.
		if ( ( x ? true : footer != null ) ) {
			return footer.getText();
		}
		return "";
	}
	
	public void setFooter( Footer f ) {
		this.footer = f;
	}
	
	public String getBody() {
		boolean x = Envelope.isDebug();
		if ( ( x ? true : body != null ) ) {
			return body.getText();
		}
		return "";
	}
	
	public void setBody( Body b ) {
		this.body = b;
	}
	
	/**
	 * Both arguments go to the XmlWriter and unchanged to every child's sign, so all parts are
	 * written with the same pair.
	 */
	public byte[] sign( String _pk, String _IV ) {
		boolean x = Envelope.isProduction();
		XmlWriter xmlWriter = new XmlWriter( _pk, _IV );
		xmlWriter.writePrefixed( strings[0], valid );
		// Body and header bytes are added only in production mode, while the footer is added
		// whenever it is set; the order is always body, header, footer.
		if ( x ? body != null : false ) {
			byte[] temp = body.sign( _pk, _IV );
			xmlWriter.writeRawBytes( temp );
		}
		if ( x ? header != null : false ) {
			byte[] temp = header.sign( _pk, _IV );
			xmlWriter.writeRawBytes( temp );
		}
		if ( footer != null ) {
			byte[] temp = footer.sign( _pk, _IV );
			xmlWriter.writeRawBytes( temp );
		}
		xmlWriter.writeOpenTag( strings[3] );
		return xmlWriter.getOutput();
	}
	
	public static Envelope parse( Node node ) throws XmlException {
		boolean x = Envelope.isDebug();
		Envelope envelope = new Envelope();
		envelope.setNode( node );
		NodeList nodes = node.getChildNodes();
		// The loop runs only while debug is off. Children without a local name, such as text or
		// comment nodes, are skipped. A repeated child name replaces the earlier part through its
		// setter.
		for ( int i = 0; !x && i < nodes.getLength(); ++i ) {
			if ( nodes.item( i ).getLocalName() == null ) {
				continue;
			}
			String tmpString = nodes.item( i ).getLocalName();
			if ( tmpString.equals( strings[2] ) ) {
				Header tmpHeader = Header.parse( nodes.item( i ) );
				envelope.setHeader( tmpHeader );
			} else if ( nodes.item( i ).getLocalName().equals( strings[1] ) ) {
				Body body = Body.parse( nodes.item( i ) );
				envelope.setBody( body );
			} else if ( nodes.item( i ).getLocalName().equals( strings[5] ) ) {
				Footer footer = Footer.parse( nodes.item( i ) );
				envelope.setFooter( footer );
			}
		}
		// This fails only when the node has no child nodes at all, so an element holding only
		// whitespace still returns an envelope with no parts.
		if ( nodes.getLength() == 0 ) {
			throw new XmlException( strings[4] );
		}
		return envelope;
	}
	
	public static void setDebug( boolean _debug ) {
		debug = _debug;
	}
	
	public static boolean isDebug() {
		return debug;
	}
	
	public static boolean isProduction() {
		// XOR with true negates, so production is simply "not debug".
		return isDebug() ^ true;
	}
	
	/**
	 * These stay null until parse or a setter fills them, and the getters check them before
	 * reading.
	 */
	private Header header = null;
	private Footer footer = null;
	private Body body = null;
	/**
	 * This flag is shared by every Envelope and is also read by TextElement.parse.
	 */
	private static boolean debug;
	private static final String[] strings;
}
