/*
 * Holds the list of configured crypto providers, keeping hardware entries
 * (HardwareProviderSettings) and software entries (ProtectedSettings) in separate lists. fromXml
 * sorts child elements into the two lists by local name. toXml writes the lists back out.
 * toProvidersDescription turns every entry into a HardwareProvider or SoftwareProvider inside one
 * ProvidersDescription. Both lists start empty, so a node with no matching children gives empty
 * lists and an empty description.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.xml.NodeBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProvidersSettings extends NodeBase {
	public static String tagName;
	/**
	 * The getter returns this live list and the setter swaps the reference, so whatever a caller
	 * adds or installs is what toXml and toProvidersDescription later read.
	 */
	private ArrayList<HardwareProviderSettings> hardwareProviders = new ArrayList<HardwareProviderSettings>();
	private ArrayList<ProtectedSettings> softwareProviders = new ArrayList<ProtectedSettings>();
	static {
		// decodes the obfuscated tag name
		final char[] chars = "".toCharArray();
		int n = 0;
		do {
			int mask;
			switch (n % 7) {
				case 0:
					mask = 72;
					break;
				case 1:
					mask = 9;
					break;
				case 2:
					mask = 43;
					break;
				case 3:
					mask = 43;
					break;
				case 4:
					mask = 105;
					break;
				case 5:
					mask = 24;
					break;
				default:
					mask = 12;
					break;
			}
			chars[n] = (char) (chars[n] ^ (10 ^ mask));
			n++;
		} while (n < chars.length);
		tagName = new String(chars).intern();
	}
	
	public ArrayList<HardwareProviderSettings> getHardwareProviders() {
		return hardwareProviders;
	}
	public void setHardwareProviders(final ArrayList<HardwareProviderSettings> hardwareProviders) {
		this.hardwareProviders = hardwareProviders;
	}
	public ArrayList<ProtectedSettings> getSoftwareProviders() {
		return this.softwareProviders;
	}
	public void setSoftwareProviders(final ArrayList<ProtectedSettings> softwareProviders) {
		this.softwareProviders = softwareProviders;
	}
	
	/**
	 * Copies the list into an array of exactly its size, so an empty list gives a zero-length
	 * array.
	 */
	public HardwareProviderSettings[] getHardwareProviderArray() {
		final HardwareProviderSettings[] array = new HardwareProviderSettings[hardwareProviders.size()];
		return hardwareProviders.toArray(array);
	}
	
	public ProtectedSettings[] getSoftwareProviderArray() {
		final ProtectedSettings[] array = new ProtectedSettings[this.softwareProviders.size()];
		return this.softwareProviders.toArray(array);
	}
	
	/**
	 * Adds through the getters, so items go into whichever list a setter last installed rather
	 * than the original one.
	 */
	private void addSoftwareProvider(final ProtectedSettings item) {
		getSoftwareProviders().add(item);
	}
	private void addHardwareProvider(final HardwareProviderSettings item) {
		getHardwareProviders().add(item);
	}
	
	/**
	 * Writes every hardware entry first and every software entry second, whatever their order in
	 * the source XML. For example, one hardware and two software entries produce the opening tag,
	 * the hardware bytes, the first software bytes, the second software bytes and then the closing
	 * tagName. The size checks only skip loops that would run zero times.
	 */
	public byte[] toXml(final String rawMeta) {
		final XmlWriter xmlWriter = new XmlWriter("", rawMeta);
		xmlWriter.writePrefixed(tagName, true);
		if (this.hardwareProviders.size() > 0) {
			final HardwareProviderSettings[] hardwareProviderArray = this.getHardwareProviderArray();
			int i = 0;
			while (i < hardwareProviderArray.length) {
				xmlWriter.writeRawBytes(hardwareProviderArray[i].serialize("", rawMeta));
				i++;
			}
		}
		if (this.softwareProviders.size() > 0) {
			final ProtectedSettings[] softwareProviderArray = this.getSoftwareProviderArray();
			int n = 0;
			while (n < softwareProviderArray.length) {
				xmlWriter.writeRawBytes(softwareProviderArray[n].encrypt("", rawMeta));
				++n;
			}
		}
		// Writes tagName a second time after the children to end the element, the same pattern
		// serialize uses in HardwareProviderSettings.
		xmlWriter.writeOpenTag(tagName);
		return xmlWriter.getOutput();
	}
	
	/**
	 * Each matching child is appended, so duplicates are all kept in document order within their
	 * own list. Nodes without a local name, and elements with other names, are skipped.
	 */
	public static ProvidersSettings fromXml(final Node node) throws XmlException {
		final ProvidersSettings providersSettings = new ProvidersSettings();
		providersSettings.setNode(node);
		final NodeList childNodes = node.getChildNodes();
		int n = 0;
		while (n < childNodes.getLength()) {
			final String localName = childNodes.item(n).getLocalName();
			if (localName != null) {
				if (localName.equals(ProtectedSettings.rootTag)) {
					final ProtectedSettings protectedSettings = ProtectedSettings.parse(childNodes.item(n));
					providersSettings.addSoftwareProvider(protectedSettings);
				}
				else if (childNodes.item(n).getLocalName().equals(HardwareProviderSettings.tagName)) {
					providersSettings.addHardwareProvider(HardwareProviderSettings.fromXml(childNodes.item(n)));
				}
			}
			++n;
		}
		return providersSettings;
	}
	
	/**
	 * Hardware providers are added before software providers. A key file or header that cannot be
	 * turned into a URI raises URISyntaxException to the caller.
	 */
	public ProvidersDescription toProvidersDescription() throws URISyntaxException {
		final ProvidersDescription providersDescription = new ProvidersDescription();
		final HardwareProviderSettings[] hardwareProviderArray = this.getHardwareProviderArray();
		int i = 0;
		while (i < hardwareProviderArray.length) {
			// Every hardware entry needs both name and keyFile here, because neither is
			// null-checked.
			final HardwareProvider projectedObject = new HardwareProvider(hardwareProviderArray[i].getName().getValue(), hardwareProviderArray[i].getKeyFile().toUri());
			// The slot is optional: when it is absent, setSlot is never called and the provider
			// keeps whatever its constructor set.
			if (hardwareProviderArray[i].getSlot() != null) {
				projectedObject.setSlot(hardwareProviderArray[i].getSlot().getValue());
			}
			providersDescription.addProvider(projectedObject);
			++i;
		}
		final ProtectedSettings[] softwareProviderArray = this.getSoftwareProviderArray();
		int n = 0;
		while (n < softwareProviderArray.length) {
			final SoftwareProvider projectedObject2 = new SoftwareProvider(softwareProviderArray[n].getCipher().getValue());
			int keyIndex = 0;
			// A null keys array means no key files are added. The null check runs before each
			// iteration, so two keys give two addKeyFile calls in array order.
			while (softwareProviderArray[n].getKeys() != null && keyIndex < softwareProviderArray[n].getKeys().length) {
				projectedObject2.addKeyFile(softwareProviderArray[n].getKeys()[keyIndex].toUri());
				++keyIndex;
			}
			int headerIndex = 0;
			// Each header's raw data becomes a key buffer, in array order, and a null headers
			// array adds none.
			while (softwareProviderArray[n].getHeaders() != null && headerIndex < softwareProviderArray[n].getHeaders().length) {
				projectedObject2.addKeyBuffer(softwareProviderArray[n].getHeaders()[headerIndex].getData());
				++headerIndex;
			}
			providersDescription.addProvider(projectedObject2);
			++n;
		}
		return providersDescription;
	}
}
