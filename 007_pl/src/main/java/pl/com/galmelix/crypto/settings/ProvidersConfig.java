/*
 * Collects hardware and software provider settings from the children of one XML element, writes
 * them back as XML bytes, and turns them into a ProvidersDescription. parse appends to the two
 * lists in document order through the private add methods, which append to whichever lists the
 * setters last installed. toXml and parse read Settings.isFlowEnabled(), and buildDescription
 * reads Settings.isFlowBypassed(), each at call time, so the same data can yield different
 * results.
 */
package pl.com.galmelix.crypto.settings;

import java.net.URISyntaxException;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.SoftwareProvider;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

public class ProvidersConfig extends XmlNodeBase {
	/**
	 * Both lists start empty rather than null, so a fresh instance can be serialized or described;
	 * a list given to a setter must not be null.
	 */
	private ArrayList<HardwareProviderSetting> hardwareProviders = new ArrayList<>();
	private ArrayList<SoftwareProviderSetting> softwareProviders = new ArrayList<>();
	public static String TAGS;
	static {
		// decodes the element name
		char[] cArr = "".toCharArray();
		int length = cArr.length;
		int index = 0;
		do {
			int key;
			switch (index % 7) {
			case 0: {
				key = 95;
				break;
			}
			case 1: {
				key = 48;
				break;
			}
			case 2: {
				key = 32;
				break;
			}
			case 3: {
				key = 105;
				break;
			}
			case 4: {
				key = 66;
				break;
			}
			case 5: {
				key = 30;
				break;
			}
			default:
				key = 98;
			}
			// Each character is XORed with 124 ^ key, the key chosen by index mod 7; at index 0
			// the key is 95 and the mask is 124 ^ 95 = 35.
			cArr[index] = (char) (cArr[index] ^ (124 ^ key));
			index++;
		} while (index < length);
		TAGS = new String(cArr).intern();
	}

	public ArrayList<HardwareProviderSetting> getHardwareProviders() {
		return this.hardwareProviders;
	}

	public void setHardwareProviders(
			ArrayList<HardwareProviderSetting> hardwareProviders) {
		this.hardwareProviders = hardwareProviders;
	}

	public ArrayList<SoftwareProviderSetting> getSoftwareProviders() {
		return this.softwareProviders;
	}

	public void setSoftwareProviders(
			ArrayList<SoftwareProviderSetting> softwareProviders) {
		this.softwareProviders = softwareProviders;
	}

	public HardwareProviderSetting[] getHardwareProviderArray() {
		HardwareProviderSetting[] result = new HardwareProviderSetting[hardwareProviders.size()];
		return this.hardwareProviders.toArray(result);
	}

	public SoftwareProviderSetting[] getSoftwareProviderArray() {
		SoftwareProviderSetting[] result = new SoftwareProviderSetting[softwareProviders
				.size()];
		return this.softwareProviders.toArray(result);
	}

	private void addSoftwareProvider(SoftwareProviderSetting softwareProvider) {
		this.getSoftwareProviders().add(softwareProvider);
	}

	private void addHardwareProvider(HardwareProviderSetting hardwareProvider) {
		this.getHardwareProviders().add(hardwareProvider);
	}

	/**
	 * With the flag set, every hardware entry and then every software entry is written between the
	 * TAGS calls. Without it no hardware entry is written and providerS keeps the hardware count:
	 * 0 hardware and 3 software entries give only the two TAGS calls, while 2 hardware and 1
	 * software entry write that software entry and return.
	 */
	public byte[] toXml(String nsPrefix) {
		boolean z = Settings.isFlowEnabled();
		XmlWriter writer = new XmlWriter("", nsPrefix);
		writer.writePrefixed(TAGS, true);
		int providerS = this.hardwareProviders.size();
		if (z) {
			if (providerS > 0) {
				HardwareProviderSetting[] adapter = this
						.getHardwareProviderArray();
				for (int i = 0; i < adapter.length; i++) {
					writer.writeRawBytes(adapter[i].toXml("", nsPrefix));
				}
			}
			providerS = this.softwareProviders.size();
		}
		if (providerS <= 0) {
			writer.writeOpenTag(TAGS);
			return writer.getOutput();
		}
		SoftwareProviderSetting[] adapters = this
				.getSoftwareProviderArray();
		for (int i = 0; i < adapters.length; i++) {
			writer.writeRawBytes(adapters[i].toXml("", nsPrefix));
			if (!z) {
				// without the flag the element is left open after one entry
				return writer.getOutput();
			}
		}
		writer.writeOpenTag(TAGS);
		return writer.getOutput();
	}

	/**
	 * With the flag set, unnamed children are skipped, and children matching either TAG are parsed
	 * and appended in document order, while others are ignored. Without it, a first child matching
	 * SoftwareProviderSetting.TAG is parsed as a HardwareProviderSetting.
	 */
	public static ProvidersConfig parse(Node node) throws XmlException {
		boolean z = Settings.isFlowEnabled();
		ProvidersConfig config = new ProvidersConfig();
		config.setNode(node);
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String str = nodes.item(i).getLocalName();
			if (!z) {
				// without the flag only the first child is examined
				if (str.equals(SoftwareProviderSetting.TAG)) {
					config.addHardwareProvider(HardwareProviderSetting
							.parse(nodes.item(i)));
				}
				break;
			}
			if (str == null) {
				continue;
			}
			if (str.equals(SoftwareProviderSetting.TAG)) {
				SoftwareProviderSetting provider = SoftwareProviderSetting
						.parse(nodes.item(i));
				config.addSoftwareProvider(provider);
			} else if (str.equals(HardwareProviderSetting.TAG)) {
				HardwareProviderSetting provider = HardwareProviderSetting
						.parse(nodes.item(i));

				config.addHardwareProvider(provider);
			}
		}
		return config;
	}

	/**
	 * Each setting's provider name, and each hardware setting's key buffer, must be non-null; a
	 * URISyntaxException from any toUri call propagates and the partial description is lost.
	 */
	public ProvidersDescription buildDescription() throws URISyntaxException {
		boolean z = Settings.isFlowBypassed();
		ProvidersDescription description = new ProvidersDescription();

		// The provider is built before the bypass check, so with the bypass set the first hardware
		// setting's URI is still converted, and then the loop ends with no hardware provider
		// added.
		for (HardwareProviderSetting prov : this.getHardwareProviderArray()) {
			HardwareProvider provider = new HardwareProvider(prov
					.getProviderName().getValue(), prov.getKeyBuffer().toUri());
			if (z) {
				break;
			}
			if (prov.getSlot() != null) {
				provider.setSlot(prov.getSlot().getValue());
			}
			description.addProvider(provider);
		}

		for (SoftwareProviderSetting prov : this.getSoftwareProviderArray()) {
			SoftwareProvider provider = new SoftwareProvider(prov
					.getProviderName().getValue());
			// Under the bypass, a null key buffer array adds the provider with no keys, while an
			// empty one returns without adding it.
			if (z) {
				// with the flag only the first entry is handled, without key material
				while (prov.getKeyBuffers() != null) {
					if (prov.getKeyBuffers().length == 0) {
						return description;
					}
					provider = new SoftwareProvider(prov.getProviderName()
							.getValue());
				}
				description.addProvider(provider);
				return description;
			}
			// Key file URIs are added, then key buffer URIs, each in array order; a null array is
			// skipped and the provider is still added.
			if (prov.getKeyFiles() != null) {
				for (int i = 0; i < prov.getKeyFiles().length; i++) {
					provider.addKeyFile(prov.getKeyFiles()[i].toUri());
				}
			}
			if (prov.getKeyBuffers() != null) {
				for (int i = 0; i < prov.getKeyBuffers().length; i++) {
					provider.addKeyBuffer(prov.getKeyBuffers()[i].toUri());
				}
			}
			description.addProvider(provider);
		}
		return description;
	}

}
