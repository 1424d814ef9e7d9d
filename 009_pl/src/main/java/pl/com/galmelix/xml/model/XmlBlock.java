package pl.com.galmelix.xml.model;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.AbstractXmlNode;

/**
 * The information of a trust service in a trusted list (ETSI TS 119 612): its type, name,
 * digital identity, status and the time that status started, its supply points and extensions.
 * A service's history instance ({@link GroupItem}) holds the same children.
 */
public class XmlBlock extends AbstractXmlNode {

	private TextValue type;
	private Body3 name;
	private DigitalIdentity digitalIdentity;
	private TextValue status;
	private TextValue startDate;
	private ItemGroup3 supplyPoints;
	/**
	 * Starts empty and only grows, so getExtensions never returns null.
	 */
	private ArrayList<Document4> extensions = new ArrayList<Document4>();

	public TextValue getType() {
		return type;
	}

	public Body3 getName() {
		return name;
	}

	public DigitalIdentity getDigitalIdentity() {
		return digitalIdentity;
	}

	public TextValue getStatus() {
		return status;
	}

	public TextValue getStartDate() {
		return startDate;
	}

	public ItemGroup3 getSupplyPoints() {
		return supplyPoints;
	}

	public ArrayList<Document4> getExtensions() {
		return extensions;
	}

	/**
	 * Reads a plain service; subclasses call read with their own instance instead.
	 */
	public static XmlBlock parse(Node node) throws Exception {
		return read(node, new XmlBlock());
	}

	/** Reads the service's children into {@code block}; children of other names are skipped. */
	static <T extends XmlBlock> T read(Node node, T target) throws Exception {
		// Fields are set through an XmlBlock reference because a type variable does not expose the
		// private fields of its bound.
		XmlBlock block = target;
		block.setNode(node);
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String localName = child.getLocalName();
			// Text and comment nodes have no local name.
			if (localName == null) {
				continue;
			}
			// A repeated child replaces the earlier value; extensions, by contrast, accumulate
			// across several extension containers.
			if (localName.equals("ServiceTypeIdentifier")) {
				block.type = TextValue.parse(child);
			} else if (localName.equals("ServiceName")) {
				block.name = Body3.parse(child);
			} else if (localName.equals("ServiceDigitalIdentity")) {
				block.digitalIdentity = DigitalIdentity.parseSettings(child);
			} else if (localName.equals("ServiceStatus")) {
				block.status = TextValue.parse(child);
			} else if (localName.equals("StatusStartingTime")) {
				block.startDate = TextValue.parse(child);
			} else if (localName.equals("ServiceSupplyPoints")) {
				block.supplyPoints = ItemGroup3.parse(child);
			} else if (localName.equals("ServiceInformationExtensions")) {
				NodeList extensionNodes = child.getChildNodes();
				for (int j = 0; j < extensionNodes.getLength(); j++) {
					// Only element children become Document4; whitespace text between them is
					// skipped.
					if (extensionNodes.item(j).getLocalName() != null) {
						block.extensions.add(Document4.parse(extensionNodes.item(j)));
					}
				}
			}
		}
		// Returns target, not block, so the caller keeps its subclass type.
		return target;
	}
}
