/*
 * Holds a DOM node and its position, plus a static default encoding and registry shared by every
 * instance. The serializer and writer here change their output when that encoding is non-null.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeBase {

	protected boolean enabled = false;
	
    protected Node node;
    /**
     * Stays -1 until setPosition is called.
     */
    protected int position = -1;

    public int getPosition()
    {
        return position;
    }
    public void setPosition(int position)
    {
        this.position = position;
    }

    public Node getNode()
    {
        return node;
    }
    public void setNode(Node value)
    {
        node = value;
    }
   
    public static void setDefaultEncoding(String encoding)
    {
    	defaultEncoding = encoding;
    }
    
    public static String getDefaultEncoding()
    {
    	return defaultEncoding;
    }

	static {
    	// defaultEncoding has no initializer, so this test finds null at class load and the field
    	// stays null.
    	if (XmlNodeBase.getDefaultEncoding() != null) {
    		XmlNodeBase.setDefaultEncoding("");
    	}
	}
	
	private static String defaultEncoding;

	// the obfuscator's switch that 011's classes test; set, as it stands, they take their ordinary path
	private static XmlNodeBase[] registry = new XmlNodeBase[5];

	/**
	 * Replaces the shared array reference, which starts as five empty slots.
	 */
	public static void setRegistry(XmlNodeBase[] registry) {
		XmlNodeBase.registry = registry;
	}

	public static XmlNodeBase[] getRegistry() {
		return registry;
	}
}
