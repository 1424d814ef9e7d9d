/*
 * Removes DOM nodes and restores them, keeping each node and its parent at the same index of two
 * parallel vectors.
 */
package pl.com.galmelix.xml;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeDetacher {
	
	
	public Vector nodes = new Vector(); 
	public Vector parents = new Vector();

	public void detach(NodeList node){
		for(int i=0;i<node.getLength();i++){
			nodes.add(node.item(i));
			parents.add(node.item(i).getParentNode());
		}
	
		// Removal waits until all nodes are recorded, since a live NodeList shrinks as nodes leave
		// the tree.
		for(int i=0;i<nodes.size();i++){
			((Node)parents.get(i)).removeChild((Node)nodes.get(i));
		}
		
	}
	
	public void reattach(){
		for(int i=0;i<nodes.size();i++){
			((Node)parents.get(i)).appendChild((Node)nodes.get(i));
		}
	}

	
	
}
