/*
 * A NodeList backed by an ArrayList, with nodes appended in order and read back by index. In
 * siblings-only mode, addNode accepts a node only when the collection is empty or the node's
 * parent is the same object as the first node's parent. getDocument returns the first node's owner
 * document, or null when empty.
 */
package pl.zendato.core.common.internal.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.apache.xml.security.utils.XMLUtils;

public class NodeCollection implements NodeList {

	List<Node> nodes = new ArrayList<Node>();
	// when set, all added nodes must share the parent of the first one
	boolean siblingsOnly = false;
	
	public NodeCollection(){
		this(false);
	}
	
	public NodeCollection(boolean siblingsOnly){
		this.siblingsOnly = siblingsOnly;
	}
	
	@Override
	public Node item(int index) {
		return nodes.get(index);
	}

	@Override
	public int getLength() {
		return nodes.size();
	}

	/**
	 * Only the first node is compared, and that is enough for every node to share one parent. Two
	 * parentless nodes also pass, since null equals null.
	 */
	public void addNode(Node n) throws IllegalArgumentException{
		boolean ret = siblingsOnly==false || getLength()<=0 ||
				this.item(0).getParentNode()==n.getParentNode()
				;
		
		if(ret==false)
			throw new IllegalArgumentException(errorMessage);
		else
		{
			// Nothing checks for duplicates, so the same node can be added more than once.
			nodes.add(n);
		}
	}
	
	public Document getDocument(){
		return getLength()==0 ? null : XMLUtils.getOwnerDocument(this.item(0));
	}
	private static final String errorMessage = new String(new char[] {
			
			}).intern();
	
}
