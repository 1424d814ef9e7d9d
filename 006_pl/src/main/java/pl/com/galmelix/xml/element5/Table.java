package pl.com.galmelix.xml.element5;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Written from its one caller, {@link Root}, which picks the table child by its name and reads it
 * with {@link #parse(Node, int)}: the element as read, kept with its position. Nothing reads its
 * children, so none are parsed.
 */
public class Table extends XmlNodeBase {

	public static Table parse(Node node, int pos) {
		Table table = new Table();
		table.setNode(node);
		table.setIndex(pos);
		return table;
	}
}
