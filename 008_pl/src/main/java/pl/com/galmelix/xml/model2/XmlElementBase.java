/*
 * Base for DOM-backed elements that hold one optional text value and render it as bytes through
 * XmlWriter. Both builders write the name with writePrefixed. Only while the static active switch
 * is on do they also write the escaped value and call writeOpenTag with the same name. The switch
 * is shared by every subclass and by XmlEncryptedBlob and XmlEncryptedValue, so setActive changes
 * behaviour for all of them at once.
 */
package pl.com.galmelix.xml.model2;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.AbstractXmlNode;
import pl.com.galmelix.xml.XmlWriter;

public abstract class XmlElementBase extends AbstractXmlNode {

    protected String value = null;
    boolean flag = false;

    public String getValue() {
        return value;
    }

    public void setValue( String value ) {
        this.value = value;
    }

    protected byte[] buildSignedElement( String elementName, String prefix, String otherPrefix ) {
    	boolean active = isNotActive();
    	XmlWriter writer = new XmlWriter( prefix, otherPrefix );
    	writer.writePrefixed( elementName, dirty );
    	if ( !active ) {
	    	if ( value != null )
			    writer.writeEscaped( value );
	    	writer.writeOpenTag( elementName );
    	}

    	return writer.getOutput();
    }

	/**
	 * The element name is encoding concatenated with string, so "a" and "b" give "ab". That name
	 * is used for both writePrefixed and writeOpenTag, while the writer is built from elementName
	 * and otherEncoding.
	 */
	protected byte[] buildElement( String encoding, String string, String elementName, String otherEncoding ) {
		XmlWriter writer = new XmlWriter( elementName, otherEncoding );
		boolean xmlnsActive = isNotActive();
		writer.writePrefixed( encoding + string, dirty );
		if ( !xmlnsActive ) {
			if ( value != null )
				writer.writeEscaped( value );
			writer.writeOpenTag( encoding + string );
		}
		return writer.getOutput();
	}

	public static String getNodeValueOrEmpty( Node node ) {
		boolean xmlnsActive = isNotActive();
		if ( !xmlnsActive ) {
			if ( node == null )
	            return "";
		}
        return node.getNodeValue();
    }
	
	public static void setActive(boolean attribute) {
		active = attribute;
	}

	public static boolean isActive() {
		return active;
	}

	public static boolean isNotActive() {
    	return !isActive();
	}

	private static boolean active = false;

	static {
    	// This block runs after the false initialiser below it, so once the class is loaded the
    	// switch reads true until setActive(false) is called.
    	if (!isActive())
        	setActive( true );
	}
}
