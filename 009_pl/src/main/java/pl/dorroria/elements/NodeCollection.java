package pl.dorroria.elements;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;

/** 
 * A collection of nodes implementing the {@code NodeList} interface.
 * <p>
 * In the strict mode, a node is accepted when adding to the collection only
 * if it has the same parent as the first node of the collection.
 */
public class NodeCollection implements NodeList
{
    /**
     * Package-private backing list; duplicates are kept, since add never checks for them.
     */
    List<Node>          nodes       = new ArrayList<Node>();
     /**
      * Set by the constructor; false accepts any node.
      */
     boolean       strict      = false;
    private static final String errorMessage;

    static
    {
        // decodes the stored message key
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 7)
            {
            case 0:
                key = 82;
                break;

            case 1:
                key = 103;
                break;

            case 2:
                key = 113;
                break;

            case 3:
                key = 122;
                break;

            case 4:
                key = 8;
                break;

            case 5:
                key = 9;
                break;

            default:
                key = 68;
                break;
            }
            chars[i] = (char)(chars[i] ^ (12 ^ key));
            i++;
        } while (i < chars.length);
        errorMessage = (new String(chars)).intern();
    }

    public NodeCollection()
    {
        this(false);
    }

    public NodeCollection(boolean strict)
    {
        this.strict = strict;
    }

    @Override
	public Node item(int i)
    {
        // An index outside 0 to getLength() - 1 throws IndexOutOfBoundsException from List.get.
        return nodes.get(i);
    }

    @Override
	public int getLength()
    {
        return nodes.size();
    }

    public void add(Node newnode) throws IllegalArgumentException
    {
        AbstractXmlNode flow[] = XmlNodeBase.checkInit();
        if (flow != null)
            return;
        if (strict)
        {
            // The first node is always accepted; later nodes are measured against it.
            if (getLength() > 0)
            {
                // Parents are compared by reference; if the first node has no parent, only other
                // parentless nodes pass. A null newnode throws NullPointerException here.
                if (item(0).getParentNode() != newnode.getParentNode())
                    throw new IllegalArgumentException(errorMessage);
            }
        }
        nodes.add(newnode);
    }

    public Document toDocument()
    {
        AbstractXmlNode flow[] = XmlNodeBase.checkInit();
        // An empty collection yields null only when checkInit() returned null; otherwise item(0)
        // is read.
        if (flow == null && getLength() == 0)
            return null;
        return DomUtil.documentOf(item(0));
    }
}
