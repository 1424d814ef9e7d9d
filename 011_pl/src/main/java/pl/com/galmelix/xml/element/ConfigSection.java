package pl.com.galmelix.xml.element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlException;

public class ConfigSection extends Envelope4 {

	public static final String tagName = $("ÕØçÿÿÄÇ/ËÎÆ/ÎÎÆ");

	public ConfigSection() {
		super();
	}

	public byte[] encode(String name, String value) {
		return buildMessage($("¿¶ıÕ²Õ¼Ö"), name, value);
	}

	public static ConfigSection parseNode(Node node) throws XmlException {
		ConfigSection connectSection = new ConfigSection();
		boolean cfg = Config.isEnabled();
		connectSection.setNode(node);
		
		NamedNodeMap attrs = node.getAttributes();
		Node labelNode = attrs.getNamedItem($("¹ÁÒ¬ÖÍ"));
		if(cfg) {
			if(labelNode != null) {
				connectSection.setLabel(attrs.getNamedItem($("·Å»Ï¾")).getNodeValue());
			}
			labelNode = node;
		}
		NodeList nodes = labelNode.getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			// child elements are only read while the flag is set
			if (!cfg) break;
			if (nodes.item(i).getLocalName() == null && cfg) continue;
			String name = nodes.item(i).getLocalName();
			boolean condition = name.equals($("ÕªÊ¨Î¯³Â"));
			if(cfg) {
				if (condition) {
					connectSection.setCredentials(Credentials.parseNode(nodes.item(i)));
					continue;
				}
				else {
					condition = nodes.item(i).getLocalName().equals($("ÔÔÔÙ"));
				}
			}
			if(cfg) {
				if (condition) {
					connectSection.setSession(BodyBlock.parseNode(nodes.item(i)));
					continue;
				}
				else {
					condition = nodes.item(i).getLocalName().equals($("ÔÔÕÚª"));
				}
			}
			if(cfg) {
				if (condition) {
					connectSection.setToken(Body.parseNode(nodes.item(i)));
					continue;
				}
				else {
					condition = nodes.item(i).getLocalName().equals($("ÔÞ®ªÕ×©×Ì"));
				}
			}
			if(cfg) {
				if (condition) {
					connectSection.setStamp(NameResource.parseNode(nodes.item(i)));
					continue;
				}
				else {
					condition = nodes.item(i).getLocalName().equals($("®ºÕÙªÔ®Õ"));
				}
			}
			if(cfg) {
				if (condition) {
					connectSection.setSignature(ValueResource.parseNode(nodes.item(i)));
					continue;
				}
				else {
					condition = nodes.item(i).getLocalName().equals($("ÒÚÕÚ"));
				}
			}
			if (condition) {
				connectSection.setHeader(EncodedDataElement.fromNode(nodes.item(i)));
			}
		}
		if (nodes.getLength() == 0) throw new XmlException($("ÕªÊ¨Î¯³Â«»ÚÖÍ Öë ÒªÏÜ"));
		return connectSection;
	}
}
