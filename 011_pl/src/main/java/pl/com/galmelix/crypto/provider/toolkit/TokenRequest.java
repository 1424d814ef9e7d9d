/*
 * Mutable description of a hardware token that encode turns into XML bytes. It holds manufacturer,
 * model, label, version, an issuer, a count, and two TreeMaps keyed by Long: a subject name per
 * key and a list of KeyCertInfo per key. The map setters copy entries into the maps the object
 * already holds, so references from the getters stay live. encode writes the scalar fields in a
 * fixed order, then, if count is positive, one group per subject key in ascending order with the
 * certificates for that key. Element names come from a static string table.
 */
package pl.com.galmelix.crypto.provider.toolkit;

import pl.com.galmelix.encoding.NameStrings;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.HardwareProviderSetting;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlNodeHolder;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Certificate;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;

public class TokenRequest {
	private String manufacturer;
	private String model;
	
	/**
	 * label and version default to empty, unlike manufacturer, model and issuer, which start null;
	 * encode calls trim on label and toString on issuer.
	 */
	private String label = "";	
	private String version = "";
	private TokenObject issuer;
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
			
	private boolean active = true;
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Decides whether encode writes the certificate section at all, independently of how many
	 * entries the maps hold.
	 */
	private int count = 0;
	
	/**
	 * Both maps share keys: subjects gives the name for a key, certificates gives its list.
	 * TreeMap iterates keys in ascending order, which fixes the output order.
	 */
	private TreeMap<Long, List<KeyCertInfo>> certificates = new TreeMap<Long, List<KeyCertInfo>>();
	private TreeMap<Long, String> subjects = new TreeMap<Long, String>();
	
	public String getManufacturer() {
		return manufacturer;
	}
	
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public TokenObject getIssuer() {
		return issuer;
	}
	
	public void setIssuer(TokenObject issuer) {
		this.issuer = issuer;
	}
	
	/**
	 * Returns the live map, so changes made through it show up in later encode calls.
	 */
	public TreeMap<Long, List<KeyCertInfo>> getCertificates() {
		return certificates;
	}
	
	/**
	 * Clears and refills the existing map rather than replacing it; null leaves it empty. Only
	 * entry references are copied, so the lists stay shared with the caller.
	 */
	public void setCertificates(TreeMap<Long, List<KeyCertInfo>> certificates) {
		this.certificates.clear();
		if (certificates == null)
			return;
		this.certificates.putAll(certificates);
	}
	
	public TreeMap<Long, String> getSubjects() {
		return subjects;
	}
	
	/**
	 * Same clear-then-copy rule as setCertificates; null leaves the map empty.
	 */
	public void setSubjects(TreeMap<Long, String> subjects) {
		this.subjects.clear();
		if (subjects == null)
			return;
		
		this.subjects.putAll(subjects);
	}
	
	// Konstruktor XML
	public byte[] encode(String format, String resource) {		
		XmlWriter xwr = new XmlWriter("", strings[15]);
		xwr.writePrefixed(HardwareProviderSetting.TAG, true);
		// Scalar fields follow in fixed order: manufacturer, model, trimmed label, version, issuer
		// text, then count. Each uses a writePrefixed, write, writeOpenTag triple.
		xwr.writePrefixed(strings[3], false);
		xwr.write(manufacturer);
		xwr.writeOpenTag(strings[1]);
		xwr.writePrefixed(strings[10], false);
		xwr.write(model);
		xwr.writeOpenTag(strings[12]);
		xwr.writePrefixed(strings[0], false);
		xwr.write(label.trim());
		xwr.writeOpenTag(strings[17]);
		xwr.writePrefixed(strings[5], false);
		xwr.write(version);
		xwr.writeOpenTag(strings[6]);
		xwr.writePrefixed(strings[2], false);
		// issuer must be set before encode, since toString is called on it directly.
		xwr.write(issuer.toString());
		xwr.writeOpenTag(strings[7]);
		xwr.writePrefixed(strings[13], false);
        xwr.write(count + "");
        xwr.writeOpenTag(strings[18]);
		
        // With count 0 no subjects are written, even if the maps have entries. With count above 0
        // and no subjects, an empty group is still written.
        if (count > 0) {
			// Iteration follows subjects, so certificate lists whose key has no subject are never
			// written.
			Iterator<Long> iterator = subjects.keySet().iterator();
			xwr.writePrefixed(strings[14], true);
			
			while (iterator.hasNext()) {
				Long key = iterator.next();
				xwr.writeIndented(strings[11]);
				// The subject value is trimmed, so each key must map to a non-null name.
				xwr.writeAttribute(strings[8], subjects.get(key).trim());
				xwr.writeBlankLine(false);
				
				// A key with no certificate list still gets its group opened and closed, with no
				// certificate children.
				List<KeyCertInfo> certList = certificates.get(key);
				int j = 0;
				while ((certList != null) && (j < certList.size())) {
					KeyCertInfo certificate = certList.get(j);
					Certificate sb = new Certificate();
					
					// Each KeyCertInfo becomes a Certificate with textual issuer and subject names
					// from NameStrings.text and its serial. Its own XML bytes are appended raw.
					sb.setIssuer(new Issuer(NameStrings.text(certificate.getIssuerName())));
					sb.setSubject(new Subject(NameStrings.text(certificate.getSubjectName())));
					sb.setSerial(new Serial(certificate.getSerial()));
					xwr.writeRawBytes(sb.encodeXML("", strings[16]));

					j++;
				}
				xwr.writeOpenTag(strings[9]);
			}
			
			xwr.writeOpenTag(strings[4]);
        }
		xwr.writeOpenTag(HardwareProviderSetting.TAG);
		
		byte[] result = xwr.getOutput();		
		// Runs after the output has been captured, so it cannot change the returned bytes.
		if (XmlNodeHolder.get() == null)
			XmlNodeBase.setStrings(new String[4]);
				
		return result;
	}
	
	private static final String[] strings;
	
	// Decodes the string table from its two encoded blocks
	static {
		// Holds 19 entries, one per chunk across both blocks; encode uses indices 0 to 18.
		String[] table = new String[19];
		int index = 0;
		String data = "";
		int length = data.length();
		// Same chunk scheme as in PinDialog: the first length is 5, and later lengths are read
		// from the character after each chunk.
		char key = 5;
		int offset = -1;
		int seed = 57;
		boolean lastBlock = false;
		
		while (true) {
			offset++;
			char[] buffer = data.substring(offset, offset + key).toCharArray();
			int j = 0;
			do {
				char a;
				switch(j % 7) {
					case 0:  a = 64; break;
					case 1:  a = 44; break;
					case 2:  a = 52; break;
					case 3:  a = 19; break;
					case 4:  a = 93; break;
					case 5:  a = 126; break;
					default: a = 60; break;
				}
				// Each character is XORed with seed XOR a position constant cycling every seven
				// characters.
				buffer[j] = (char) (buffer[j] ^ (seed ^ a));
				j++;
			} while (j < buffer.length);
			
			table[index++] = new String(buffer).intern();
			// Past the end of the first block, the loop switches once to the second block; past
			// the second, it stops.
			if ((offset += key) < length) {
				key = data.charAt(offset);
				continue;
			}
			if (lastBlock)
				break;
			
			data = "";
			length = data.length();
			// The second block also starts with a length of 5 but uses seed 14.
			key = 5;
			offset = -1;
			seed = 14;
			lastBlock = true;
		}
		strings = table;
	}
}
