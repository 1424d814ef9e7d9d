/*
 * Base for XML node wrappers: it holds a DOM node, a position index that stays -1 until set, and a
 * valid flag, plus one static context string that all instances share.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public abstract class XmlNodeBase{
    protected boolean valid = false;
    protected Node node;
    protected int index = -1;
    private static String context;

    static{
    	if(getContext() == null)
    		setContext("");
    }

    public int getIndex(){
        return index;
    }

    public void setIndex(int argValue){
        index = argValue;
    }

    public Node getNode(){
        return node;
    }

    public void setNode(Node argValue){
        node = argValue;
    }

    public static void setContext(String argValue){
        context = argValue;
    }

    public static String getContext(){
        return context;
    }
}
