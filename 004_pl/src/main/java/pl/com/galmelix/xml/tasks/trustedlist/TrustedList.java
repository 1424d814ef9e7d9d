package pl.com.galmelix.xml.tasks.trustedlist;

import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlWriter;

/**
 * The trusted list a verification result's trust anchor was found in (TrustAnchor): its
 * location and the name of the trust service, written as TrustedList (Location, ServiceName).
 * The verifier fills it; 004's TrustedListInformation carries the same data with the TSL
 * wrappers, which are not in the build.
 */
public class TrustedList extends NodeHolder {

	public static final String elementName = "TrustedList";

	private String location = null;

	private String serviceName = null;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public byte[] encode(String prefix, String encoding) {
		XmlWriter writer = new XmlWriter(prefix, encoding);
		writer.writePrefixed(elementName, modified);
		// Location is always written before ServiceName. A null value leaves out only its own
		// child, so with both null only the outer element's two writer calls run.
		for (String[] child : new String[][] { { "Location", location }, { "ServiceName", serviceName } }) {
			if (child[1] == null)
				continue;
			// Each child is built in its own writer with the same prefix and encoding. Its bytes
			// are then copied into the outer writer between the outer element's two calls.
			XmlWriter item = new XmlWriter(prefix + "", encoding);
			item.writePrefixed(child[0], false);
			item.writeEscaped(child[1]);
			item.writeOpenTag(child[0]);
			writer.writeRawBytes(item.getOutput());
		}
		writer.writeOpenTag(elementName);
		return writer.getOutput();
	}
}
