/*
 * Base class for XML wrappers that each keep a DOM node, an index that defaults to -1 and a
 * validity flag. A class-wide registry array is shared by every subclass and caller; the static
 * initializer gives it five empty slots, and setRegistry can later replace it with any array,
 * including null. FileLocation reads this registry when deciding whether to reset the cursor
 * holders.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeBase
{

    protected Node node = null;

    protected int index = -1;

    protected boolean valid = false;

    /**
     * 
     * @return index
     */
    public int getIndex( )
    {
        return this.index;
    }

    /**
     * 
     * @param nodeIndex
     *            index
     */
    public void setIndex( final int nodeIndex )
    {
        this.index = nodeIndex;
    }

    /**
     * 
     * @return node
     */
    public Node getNode( )
    {
        return this.node;
    }

    /**
     * 
     * @param nodeInstance
     *            node
     */
    public void setNode( final Node nodeInstance )
    {
        this.node = nodeInstance;
    }

    private static XmlNodeBase[] registry = null;

    static
    {
        // Static initializers run in textual order after registry is set to null, so this check
        // sees null and always installs the five-slot array.
        if ( null == XmlNodeBase.getRegistry( ) )
        {
            XmlNodeBase.setRegistry( new XmlNodeBase[ 5 ] );
        }
    }

    /**
     *
     * @param arg
     *            registry
     */
    public static void setRegistry( XmlNodeBase[ ] arg )
    {
        XmlNodeBase.registry = arg;
    }

    /**
     *
     * @return result
     */
    public static XmlNodeBase[ ] getRegistry( )
    {
        return XmlNodeBase.registry;
    }

}
