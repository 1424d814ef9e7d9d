package pl.com.galmelix.xml.envelope;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.AsnRecord;
import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.NodeHolder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.account.Body;
import pl.com.galmelix.xml.account.Cookie;
import pl.com.galmelix.xml.account.Header;
import pl.com.galmelix.xml.account.Host;
import pl.com.galmelix.xml.account.Method;
import pl.com.galmelix.xml.account.Path;
import pl.com.galmelix.xml.account.Query;
import pl.com.galmelix.xml.account.XmlCodec;

public class Envelope extends NodeHolder {

	public static final String ROOT_NAME;

	private XmlCodec owner = null;
	private Method issuer = null;
	private Host hash = null;
	private ArrayList entries = new ArrayList ();
	private ArrayList parts = new ArrayList ();
	private Query algorithm = null;
	private Path nonce = null;
	private Body timestamp = null;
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

	public Header [] getEntryArray () {
		Header [] _entries = new Header [entries.size()];
		return (Header []) entries.toArray (_entries);
	}

	public Cookie [] getPartArray () {
		Cookie [] _parts = new Cookie [parts.size()];
		return (Cookie []) parts.toArray (_parts);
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

	public Host getHash () {
		return hash;
	}

	public void setHash (Host hash) {
		this.hash = hash;
	}

	public ArrayList getEntries () {
		return entries;
	}

	public Query getAlgorithm () {
		return algorithm;
	}

	public void setAlgorithm (Query algorithm) {
		this.algorithm = algorithm;
	}

	public Path getNonce () {
		return nonce;
	}

	public void setNonce (Path nonce) {
		this.nonce = nonce;
	}

	public Body getTimestamp () {
		return timestamp;
	}

	public void setTimestamp (Body timestamp) {
		this.timestamp = timestamp;
	}

	public Method getIssuer () {
		return issuer;
	}

	public void setIssuer (Method issuer) {
		this.issuer = issuer;
	}

	public XmlCodec getOwner () {
		return owner;
	}

	public void setOwner (XmlCodec owner) {
		this.owner = owner;
	}

	public byte[] serialize (String indent, String encoding) {
		XmlWriter writer = new XmlWriter (indent, encoding);

		writer.writeText (StringUtil.replace (STRINGS[5], STRINGS[11], encoding),
			true);

		writer.writePrefixed (STRINGS[4], modified);

		writer.writeRawBytes (owner.serialize (
			indent + "", encoding));

		writer.writeRawBytes (issuer.sign (
			indent + "", encoding));

		writer.writeRawBytes (hash.sign (
			indent + "", encoding));
		
		for (int i = 0; i < getEntryArray ().length; i++)
			writer.writeRawBytes (getEntryArray () [i].sign (
				indent + "", encoding));

		for (int i = 0; i < getPartArray ().length; i++)
			writer.writeRawBytes (getPartArray () [i].sign (
				indent + "", encoding));

		writer.writeRawBytes (algorithm.sign (
			indent + "", encoding));

		writer.writeRawBytes (nonce.sign (
			indent + "", encoding));

		writer.writeRawBytes (timestamp.sign (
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
					XmlCodec.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[10])) {
				instance.setIssuer (
					Method.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[6])) {
				instance.setHash (
					Host.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[1])) {
				instance.addEntry (
					Header.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[8])) {
				instance.addPart (
					Cookie.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[2])) {
				instance.setAlgorithm (
					Query.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[9])) {
				instance.setNonce (
					Path.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[12])) {
				instance.setTimestamp (
					Body.parse (children.item (idx)));
			}
			else
			if (children_name.equals (STRINGS[7])) {
				instance.setSignature (
					Signature2.parse (children.item (idx)));
			}
		}

		return instance;
	}

	private void addEntry (Header entry) {
		entries.add (entry);
	}

	private void addPart (Cookie part) {
		parts.add (part);
	}

	public static Envelope fromAsn1 (AsnRecord asn1Envelope) {
		Envelope instance = new Envelope ();

		XmlCodec _owner = new XmlCodec ();
		_owner.setValue (asn1Envelope.getVersion().toString());
		instance.setOwner (_owner);
		
		Method _issuer = new Method ();
		_issuer.setValue (asn1Envelope.getLabel().toString());
		instance.setIssuer (_issuer);
		
		Host _hash = new Host ();
		_hash.setValue (asn1Envelope.getOid().toString());
		instance.setHash (_hash);

		for (int i = 0; i < asn1Envelope.getTagArray().length; i++) {
			Header _entry = new Header ();
			_entry.setValue (asn1Envelope.getTagArray () [i].toString());
			instance.addEntry (_entry);
		}

		for (int i = 0; i < asn1Envelope.getAttributeArray().length; i++) {
			Cookie _part = new Cookie ();
			_part.setValue (asn1Envelope.getAttributeArray () [i].toString());
			instance.addPart (_part);
		}

		Query _alg = new Query ();
		_alg.setValue (asn1Envelope.getData().toString());
		instance.setAlgorithm (_alg);

		Path _nonce = new Path ();
		_nonce.setValue (asn1Envelope.getChecksum().toString());
		instance.setNonce (_nonce);

		Body _ts = new Body ();
		_ts.setValue (asn1Envelope.getSignature().toString());
		instance.setTimestamp (_ts);
	
		Signature2 _signature = new Signature2 ();
		_signature.setValue (DateUtils.formatUtcDate (
			asn1Envelope.getParameters().toDate()));
		instance.setSignature (_signature);
		
		return instance;
	}

	private static XmlException passThrough (XmlException x) {
		return x;
	}
}
