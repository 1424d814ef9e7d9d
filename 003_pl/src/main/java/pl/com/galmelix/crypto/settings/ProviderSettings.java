/*
 * Holds provider settings as two ordered lists: hardware entries as ProviderConfig and software
 * entries as SoftwareConfig. parse fills the lists from the child elements of a root node.
 * serialize writes the root tag around all hardware entries followed by all software entries, and
 * toProvidersDescription turns the same lists into HardwareProvider and SoftwareProvider objects.
 * Hardware entries are recognized by ProviderConfig.entryTag, so that class's decoded tag names
 * must match the documents read here.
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
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderSettings extends XmlNodeHolder {
	/**
	 * Decoded once when the class initializes, with this class's own key table, and written both
	 * before and after the provider entries.
	 */
	public static String rootTag = decode("");

	/**
	 * The getters return these live lists, so the private add methods and any caller that modifies
	 * them change this object; the setters replace the lists by reference.
	 */
	private ArrayList<ProviderConfig> hardwareProviders = new ArrayList<ProviderConfig>();
	private ArrayList<SoftwareConfig> softwareProviders = new ArrayList<SoftwareConfig>();

	// XOR-decodes an encoded string literal; at least the first character is always processed.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;

		do {
			int key;

			switch (i % 7) {
				case 0:
					key = 55;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 98;
					break;
				case 3:
					key = 40;
					break;
				case 4:
					key = 5;
					break;
				case 5:
					key = 121;
					break;
				default:
					key = 78;
					break;
			}

			chars[i] = (char) (chars[i] ^ (126 ^ key));
			i++;
		} while (i < chars.length);

		return new String(chars).intern();
	}

	public ArrayList<ProviderConfig> getHardwareProviders() {
		return hardwareProviders;
	}

	public void setHardwareProviders(ArrayList<ProviderConfig> hardwareProviders) {
		this.hardwareProviders = hardwareProviders;
	}

	public ArrayList<SoftwareConfig> getSoftwareProviders() {
		return softwareProviders;
	}

	public void setSoftwareProviders(ArrayList<SoftwareConfig> softwareProviders) {
		this.softwareProviders = softwareProviders;
	}

	/**
	 * The array passed has the list's exact size, so toArray fills and returns that same array; an
	 * empty list yields a zero-length array.
	 */
	public ProviderConfig[] getHardwareProviderArray() {
		ProviderConfig[] ret = new ProviderConfig[hardwareProviders.size()];

		return hardwareProviders.toArray(ret);
	}

	public SoftwareConfig[] getSoftwareProviderArray() {
		SoftwareConfig[] ret = new SoftwareConfig[softwareProviders.size()];

		return softwareProviders.toArray(ret);
	}

	private void addSoftwareProvider(SoftwareConfig software) {
		this.getSoftwareProviders().add(software);
	}

	private void addHardwareProvider(ProviderConfig hardware) {
		this.getHardwareProviders().add(hardware);
	}

	/**
	 * Every entry is written with an empty prefix, and hardware entries always come before
	 * software ones, whatever their order in the parsed source.
	 */
	public byte[] serialize (String lineSeparator) {
		XmlWriter xw = new XmlWriter("", lineSeparator);

		xw.writeLine(rootTag, true);

		if (this.hardwareProviders.size() > 0) {
			ProviderConfig[] hardwareProviders = this.getHardwareProviderArray();

			for (int i = 0; i < hardwareProviders.length; i++) {
				xw.writeRawBytes(hardwareProviders[i].serialize("", lineSeparator));
			}
		}

		if (this.softwareProviders.size() > 0) {
			SoftwareConfig[] softwareProviders = this.getSoftwareProviderArray();

			for (int i = 0; i < softwareProviders.length; i++) {
				xw.writeRawBytes(softwareProviders[i].serialize("", lineSeparator));
			}
		}

		xw.writeStatement(rootTag);

		return xw.toByteArray();
	}

	/**
	 * Document order is kept within each list, but the interleaving of software and hardware
	 * elements is lost; nodes without a local name and unknown elements are skipped.
	 */
	public static ProviderSettings parse(Node node) throws XmlException {
		final ProviderSettings settings = new ProviderSettings();

		settings.setNode(node);

		NodeList nodeList = node.getChildNodes();

		for(int i = 0; i < nodeList.getLength(); i++) {
			if(nodeList.item(i).getLocalName() == null) {
				continue;
			} else if (nodeList.item(i).getLocalName().equals(SoftwareConfig.ELEMENT_NAME)) {
				final SoftwareConfig software = SoftwareConfig.parse(nodeList.item(i));

				settings.addSoftwareProvider(software);
			} else if (nodeList.item(i).getLocalName().equals(ProviderConfig.entryTag)) {
				final ProviderConfig provider = ProviderConfig.parse(nodeList.item(i));

				settings.addHardwareProvider(provider);
			}
		}

		return settings;
	}

	/**
	 * Every hardware entry must have name and key configs because both are dereferenced, while the
	 * slot is optional. A URISyntaxException from converting a key location propagates out, and no
	 * description is returned.
	 */
	public ProvidersDescription toProvidersDescription() throws URISyntaxException {
		ProvidersDescription ret = new ProvidersDescription();
		ProviderConfig[] hardwareProviders = this.getHardwareProviderArray();

		for (int i = 0; i < hardwareProviders.length; i++) {
			HardwareProvider hp = new HardwareProvider(hardwareProviders[i].getNameConfig().getValue(), hardwareProviders[i].getKeyConfig().toUri());
			
			if (hardwareProviders[i].getSlotConfig() != null) {
				hp.setSlot(hardwareProviders[i].getSlotConfig().getValue());
			}

			ret.addProvider(hp);
		}

		SoftwareConfig[] softwareProviders = this.getSoftwareProviderArray();

		for (int i = 0; i < softwareProviders.length; i++) {
			SoftwareProvider sp = new SoftwareProvider(softwareProviders[i].getNameConfig().getValue());

			int j = 0;

			// A null key file or key buffer array is treated as having no keys; otherwise each
			// entry is added in array order.
			if (softwareProviders[i].getKeyFileArray() != null) {
				for (j = 0; j < softwareProviders[i].getKeyFileArray().length; j++) {
					sp.addKeyFile(softwareProviders[i].getKeyFileArray()[j].toUri());
				}
			}

			j = 0;

			if (softwareProviders[i].getKeyBufferArray() != null) {
				for (j = 0; j < softwareProviders[i].getKeyBufferArray().length; j++) {
					sp.addKeyBuffer(softwareProviders[i].getKeyBufferArray()[j].toUri());
				}
			}

			// Hardware providers are added before software providers, the same order serialize
			// uses.
			ret.addProvider(sp);
		}

		return ret;
	}
}
