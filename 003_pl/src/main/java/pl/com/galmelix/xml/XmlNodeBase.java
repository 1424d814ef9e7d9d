package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeBase {

	protected boolean enabled = false;
	
    protected Node node;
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
    	if (XmlNodeBase.getDefaultEncoding() != null) {
    		XmlNodeBase.setDefaultEncoding("");
    	}
	}
	
	private static String defaultEncoding;
	
}
