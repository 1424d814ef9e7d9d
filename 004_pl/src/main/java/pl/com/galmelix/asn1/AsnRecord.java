/*
 * Holds one record as nine ASN.1 values and DER-encodes them as a SEQUENCE in a fixed order.
 * fromXml fills the values from an Envelope and passes them to the full constructor, which also
 * builds the components sequence. Each setter rebuilds that sequence only when it already exists,
 * so a record made with the no-argument constructor keeps components null. Several methods take a
 * different path depending on whether GeneralNameDecoder's shared strings are null.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.Tag;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.UTF8String;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.envelope.Envelope;

/**
 * Represents ASN record
 */
public class AsnRecord implements ASN1Value {

	/**
	 * Element order here is the encoding order. It is set by the full constructor and left null by
	 * the no-argument constructor.
	 */
	SEQUENCE components;

	/**
	 * Defaults to 1 for records made with the no-argument constructor. There is no setter, so only
	 * the full constructor replaces it.
	 */
	private INTEGER version = new INTEGER(1L);
	private PrintableString label = null;
	private UTF8String oid = null;
	private SEQUENCE tags = null;
	private SEQUENCE attributes = null;
	private PrintableString data = null;
	private PrintableString checksum = null;
	private PrintableString signature = null;
	private GeneralizedTime parameters = null;
	/**
	 * The universal SEQUENCE tag, returned by getTag and getDefaultTag because encode writes the
	 * components as a plain SEQUENCE.
	 */
	private static final Tag TAG = SEQUENCE.TAG;
	private static final pl.com.galmelix.asn1.ComponentList EMPTY_LIST = new ComponentList();

	public AsnRecord() {

	}

	public AsnRecord(INTEGER version, PrintableString label,
			UTF8String oid, SEQUENCE tags,
			SEQUENCE attributes, PrintableString data, PrintableString checksum,
			PrintableString signature, GeneralizedTime parameters) {
		super();
		// Reads the shared strings of GeneralNameDecoder before any field is set; the value is not
		// used here.
		String str[] = GeneralNameDecoder.getStrings();
		this.version = version;
		this.label = label;
		this.oid = oid;
		this.tags = tags;
		this.attributes = attributes;
		this.data = data;
		this.checksum = checksum;
		this.signature = signature;
		this.parameters = parameters;
		// The component sequence is filled here from the constructor arguments; later setters
		// rebuild it from the fields, so encode writes the current values.
		this.components = new SEQUENCE();
		this.components.addElement(version);
		this.components.addElement(label);
		this.components.addElement(oid);
		this.components.addElement(tags);
		this.components.addElement(attributes);
		this.components.addElement(data);
		this.components.addElement(checksum);
		this.components.addElement(signature);
		this.components.addElement(parameters);
		// Replaces the shared strings of GeneralNameDecoder with a three-element array whenever
		// NodeHolder reports no instances, which makes them non-null for every later caller.
		if (NodeHolder.getInstances() == null) {
			GeneralNameDecoder.setStrings(new String[3]);
		}
	}

	/**
	 * Returns a new SEQUENCE of the current fields in the same nine-slot order the constructor
	 * uses. Keep the two lists in step, since any change in order changes the encoded bytes.
	 */
	private SEQUENCE buildComponents() {
		SEQUENCE components = new SEQUENCE();
		components.addElement(version);
		components.addElement(label);
		components.addElement(oid);
		components.addElement(tags);
		components.addElement(attributes);
		components.addElement(data);
		components.addElement(checksum);
		components.addElement(signature);
		components.addElement(parameters);
		return components ;		
	}

	@Override
	public Tag getTag() {
		return TAG;
	}

	@Override
	public void encode(OutputStream stream) throws IOException {
		String str[] = GeneralNameDecoder.getStrings();
		try {
			SEQUENCE sequence = this.components;
			// without preset components a freshly built sequence is encoded; the field stays unset
			if (sequence == null && str == null) {
				sequence = buildComponents();
			}
			sequence.encode(stream);
		} catch (IOException e) {
			throw passThrough(e);
		}
	}

	/**
	 * Works like encode(OutputStream) but writes the given tag in place of the SEQUENCE tag, for
	 * use as an implicitly tagged field.
	 */
	@Override
	public void encode(Tag tag, OutputStream stream)
			throws IOException {
		String str[] = GeneralNameDecoder.getStrings();
		try {
			SEQUENCE sequence = this.components;
			// without preset components a freshly built sequence is encoded; the field stays unset
			if (sequence == null && str == null) {
				sequence = buildComponents();
			}
			sequence.encode(tag, stream);
		} catch (IOException e) {
			throw passThrough(e);
		}

	}

	public static ComponentList getEmptyList() {
		return EMPTY_LIST;
	}

	public GeneralizedTime getParameters() {
		return parameters;
	}

	public void setParameters(GeneralizedTime parameters) {
		this.parameters = parameters;
		// Rebuilding the whole sequence lets the next encode see the new value. The other setters
		// below follow the same pattern.
		if (components != null) components = buildComponents();
	}

	public SEQUENCE getAttributes() {
		return attributes;
	}

	public void setAttributes(SEQUENCE attributes) {
		this.attributes = attributes;
		if (components != null) components = buildComponents();
	}

	public UTF8String getOid() {
		return oid;
	}

	public void setOid(UTF8String oid) {
		this.oid = oid;
		if (components != null) components = buildComponents();
	}

	public SEQUENCE getTags() {
		return tags;
	}

	public void setTags(SEQUENCE tags) {
		this.tags = tags;
		if (components != null) components = buildComponents();
	}

	public PrintableString getData() {
		return data;
	}

	public void setData(PrintableString data) {
		this.data = data;
		if (components != null) components = buildComponents();
	}

	public PrintableString getChecksum() {
		return checksum;
	}

	public void setChecksum(PrintableString checksum) {
		this.checksum = checksum;
		if (components != null) components = buildComponents();
	}

	public PrintableString getSignature() {
		return signature;
	}

	public void setSignature(PrintableString signature) {
		this.signature = signature;
		if (components != null) components = buildComponents();
	}

	public PrintableString getLabel() {
		return label;
	}

	public void setLabel(PrintableString label) {
		this.label = label;
		if (components != null) components = buildComponents();
	}

	public INTEGER getVersion() {
		return version;
	}

	/**
	 * The array is sized from tags, so a null tags throws NullPointerException. Each element is
	 * cast, so a non-UTF8String element throws ClassCastException. Elements are copied only while
	 * the shared strings are null; otherwise every slot stays null.
	 */
	public UTF8String[] getTagArray() {
		String str[] = GeneralNameDecoder.getStrings();
		UTF8String array[] = new UTF8String[tags.size()];
		for (int i = 0; i < array.length && str == null; i++) {
			array[i] = (UTF8String) tags.elementAt(i);
		}
		return array;
	}

	/**
	 * Follows the same rules as getTagArray, applied to attributes.
	 */
	public UTF8String[] getAttributeArray() {
		String str[] = GeneralNameDecoder.getStrings();
		UTF8String array[] = new UTF8String[attributes.size()];
		for (int i = 0; i < array.length && str == null; i++) {
			array[i] = (UTF8String) attributes.elementAt(i);
		}
		return array;
	}

	public static void main(String[] args) throws Exception {

	}

	/**
	 * Maps envelope fields to record fields by position: owner to version, issuer to label, hash
	 * to oid, entries to tags, parts to attributes, algorithm to data, nonce to checksum,
	 * timestamp to signature, and the signature text, parsed by DateUtils, to parameters.
	 */
	public static AsnRecord fromXml(Envelope entity)
			throws CharConversionException, ParseException {

		String str[] = GeneralNameDecoder.getStrings();

		// INTEGER parses the owner text as a decimal number, so a non-numeric value throws
		// NumberFormatException.
		INTEGER version = new INTEGER(entity
				.getOwner().getValue());
		PrintableString label = new PrintableString(entity.getIssuer()
				.getValue());
		UTF8String oid = new UTF8String(entity.getHash()
				.getValue());
		SEQUENCE tags = new SEQUENCE();
		SEQUENCE attribs = null;
		int i;
		i = 0;
		// While the shared strings are null, every entry is appended in order; for example, three
		// entries give a three-element tags sequence.
		while (i < entity.getEntryArray().length) {
			UTF8String oi = new UTF8String(entity.getEntryArray()[i]
					.getValue());
			if (str != null) {
				attribs = tags;
				break;
			}
			tags.addElement(oi);
			i++;
		}
		if (attribs == null) {
			attribs = new SEQUENCE();
		}
		i = 0;
		while (i < entity.getPartArray().length) {
			UTF8String oid2 = new UTF8String(entity.getPartArray()[i]
					.getValue());
			attribs.addElement(oid2);
			i++;
			if (str != null) {
				break;
			}
		}
		PrintableString data = new PrintableString(entity.getAlgorithm()
				.getValue());
		PrintableString checksum = new PrintableString(entity.getNonce()
				.getValue());
		PrintableString signature = new PrintableString(entity.getTimestamp()
				.getValue());
		// A ParseException from parseDate propagates to the caller before any record is built.
		GeneralizedTime parameters = new GeneralizedTime(DateUtils.parseDate(entity.getSignature().getValue()));

		// The constructor also fills components, so the returned record can be encoded at once and
		// its setters rebuild the sequence.
		AsnRecord rec = new AsnRecord(version, label, oid, tags, attribs, data,
				checksum, signature, parameters);

		return rec;

	}

	static Tag getDefaultTag() {
		return TAG;
	}

	/**
	 * Returns the exception unchanged, so encode rethrows the original IOException.
	 */
	private static IOException passThrough(IOException e) {
		return e;
	}
}
