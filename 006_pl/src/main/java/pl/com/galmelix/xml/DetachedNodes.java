package pl.com.galmelix.xml;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper class used to hold NodeList in such a way that it can be
 * reattached back later
 */
public class DetachedNodes
{
	public Vector nodes   = new Vector();
	public Vector parents = new Vector();
	
	public void detach(NodeList list) {
		for(int i=0; i<list.getLength(); i++) {
			nodes.add(list.item(i));
			parents.add(list.item(i).getParentNode());
		}
		for(int i=0; i<nodes.size(); i++) {
			((Node)parents.get(i)).removeChild((Node)nodes.get(i));
		}
	}
	
	public void reattach() {
		for(int i=0; i<nodes.size(); i++) {
			((Node)parents.get(i)).appendChild((Node)nodes.get(i));
		}
	}
}
