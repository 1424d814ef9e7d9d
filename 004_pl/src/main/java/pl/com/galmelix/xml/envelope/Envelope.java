package pl.com.galmelix.xml.envelope;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.Asn1Envelope;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class Envelope extends NodeHolder {

	public static final String ROOT_NAME;

	private DetailsElement owner = null;
	private Body2 issuer = null;
	private Options hash = null;
	private ArrayList entries = new ArrayList ();
	private ArrayList parts = new ArrayList ();
	private AlgorithmElement algorithm = null;
	private NonceElement nonce = null;
	private TimestampElement timestamp = null;
	private Signature2 signature = null;

	private static final String [] STRINGS;

	// decodes the string table from two encoded blocks
	static {
		String [] strings = new String[13];
		int count = 0;
		String blob = "";
		int blobLength = blob.length ();
		char chunkLength = '\b';
		int position = -1;
		int key = 3;
		boolean secondBlock = false;

		while (true) {
			position++;
			char [] chars = blob.substring (position, position + chunkLength).toCharArray ();
			int index = 0;

			do {
				int mask;

				switch (index % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 31;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 12;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 30;
					break;
				default:
					mask = 53;
					break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			strings[count++] = new String (chars).intern ();
			position += chunkLength;

			if (position < blobLength) {
				chunkLength = blob.charAt (position);
			}
			else
			if (secondBlock) {
				break;
			}
			else {
				blob = "";
				blobLength = blob.length ();
				chunkLength = '\u000f';
				position = -1;
				key = 30;
				secondBlock = true;
			}
		}

		STRINGS = strings;
		ROOT_NAME = STRINGS[0];
	}

	public Entry [] getEntryArray () {
		Entry [] _entries = new Entry [entries.size()];
		return (Entry []) entries.toArray (_entries);
	}

	public Part [] getPartArray () {
		Part [] _parts = new Part [parts.size()];
		return (Part []) parts.toArray (_parts);
	}

	public Signature2 getSignature () {
		return signature;
	}

	public void setSignature (Signature2 signature) {
		this.signature = signature;
	}

	public ArrayList getParts () {
		return parts;
	}

	public Options getHash () {
		return hash;
	}

	public void setHash (Options hash) {
		this.hash = hash;
	}

	public ArrayList getEntries () {
		return entries;
	}

	public AlgorithmElement getAlgorithm () {
		return algorithm;
	}

	public void setAlgorithm (AlgorithmElement algorithm) {
		this.algorithm = algorithm;
	}

	public NonceElement getNonce () {
		return nonce;
	}

	public void setNonce (NonceElement nonce) {
		this.nonce = nonce;
	}

	public TimestampElement getTimestamp () {
		return timestamp;
	}

	public void setTimestamp (TimestampElement timestamp) {
		this.timestamp = timestamp;
	}

	public Body2 getIssuer () {
		return issuer;
	}

	public void setIssuer (Body2 issuer) {
		this.issuer = issuer;
	}

	public DetailsElement getOwner () {
		return owner;
	}

	public void setOwner (DetailsElement owner) {
		this.owner = owner;
	}

	public byte[] serialize (String indent, String encoding) {
		XmlWriter writer = new XmlWriter (indent, encoding);

		writer.writeText (StringUtil.replace (STRINGS[5], STRINGS[11], encoding),
			true);

		writer.writePrefixed (STRINGS[4], hierarchy);

		writer.writeRawBytes (owner.serialize (
			indent + "", encoding));

		writer.writeRawBytes (issuer.serialize (
			indent + "", encoding));

		writer.writeRawBytes (hash.serialize (
			indent + "", encoding));
		
		for (int i = 0; i < getEntryArray ().length; i++)
			writer.writeRawBytes (getEntryArray () [i].serialize (
				indent + "", encoding));

		for (int i = 0; i < getPartArray ().length; i++)
			writer.writeRawBytes (getPartArray () [i].serialize (
				indent + "", encoding));

		writer.writeRawBytes (algorithm.serialize (
			indent + "", encoding));

		writer.writeRawBytes (nonce.serialize (
			indent + "", encoding));

		writer.writeRawBytes (timestamp.serialize (
			indent + "", encoding));

		writer.writeRawBytes (signature.serialize (
			indent + "", encoding));
	
		writer.writeOpenTag (ROOT_NAME);

		return writer.getOutput ();
	}

	public static Envelope parse (Node node) throws XmlException {
		Envelope instance = new Envelope ();

		instance.setNode (node);
		
		NodeList children = node.getChildNodes ();
			
		String children_name = null;

		for (int idx = 0; idx < children.getLength (); idx++) {
			children_name = children.item (idx).getLocalName ();

			// nodes without a local name (e.g. text) are skipped
			if (children_name == null)
				continue;

			if (children_name.equals (STRINGS[3])) {
				instance.setOwner (
					DetailsElement.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[10])) {
				instance.setIssuer (
					Body2.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[6])) {
				instance.setHash (
					Options.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[1])) {
				instance.addEntry (
					Entry.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[8])) {
				instance.addPart (
					Part.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[2])) {
				instance.setAlgorithm (
					AlgorithmElement.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[9])) {
				instance.setNonce (
					NonceElement.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[12])) {
				instance.setTimestamp (
					TimestampElement.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[7])) {
				instance.setSignature (
					Signature2.parse (children.item (idx)));
			}
		}

		return instance;
	}

	private void addEntry (Entry entry) {
		entries.add (entry);
	}

	private void addPart (Part part) {
		parts.add (part);
	}

	public static Envelope fromAsn1 (Asn1Envelope asn1Envelope) {
		Envelope instance = new Envelope ();

		DetailsElement _owner = new DetailsElement ();
		_owner.setValue (asn1Envelope.getOwner().toString());
		instance.setOwner (_owner);
		
		Body2 _issuer = new Body2 ();
		_issuer.setValue (asn1Envelope.getIssuer().toString());
		instance.setIssuer (_issuer);
		
		Options _hash = new Options ();
		_hash.setValue (asn1Envelope.getHash().toString());
		instance.setHash (_hash);

		for (int i = 0; i < asn1Envelope.getEntries().length; i++) {
			Entry _entry = new Entry ();
			_entry.setValue (asn1Envelope.getEntries () [i].toString());
			instance.addEntry (_entry);
		}

		for (int i = 0; i < asn1Envelope.getParts().length; i++) {
			Part _part = new Part ();
			_part.setValue (asn1Envelope.getParts () [i].toString());
			instance.addPart (_part);
		}

		AlgorithmElement _alg = new AlgorithmElement ();
		_alg.setValue (asn1Envelope.getAlgorithm().toString());
		instance.setAlgorithm (_alg);

		NonceElement _nonce = new NonceElement ();
		_nonce.setValue (asn1Envelope.getNonce().toString());
		instance.setNonce (_nonce);

		TimestampElement _ts = new TimestampElement ();
		_ts.setValue (asn1Envelope.getTimestamp().toString());
		instance.setTimestamp (_ts);
	
		Signature2 _signature = new Signature2 ();
		_signature.setValue (DateUtils.formatUtcDate (
			asn1Envelope.getSigningTime().getDate()));
		instance.setSignature (_signature);
		
		return instance;
	}

	private static XmlException passThrough (XmlException x) {
		return x;
	}
}
