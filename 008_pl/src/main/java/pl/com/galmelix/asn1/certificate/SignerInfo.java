package pl.com.galmelix.asn1.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.cert.a;

import pl.com.galmelix.asn1.ASN1Utils;

public class SignerInfo implements i
{
	public boolean hasAttributes()
	{
		String label = ReasonedEntryDecoder.getLabel();
		int count = this.attributes.a();
		if (label == null)
			return (count & 1) != 0;
		return count > 0;
	}

	public ac getAttributes()
	{
		return this.attributes;
	}

	public boolean hasAttribute(S oid)
	{
		return findAttribute(oid) != null;
	}

	public a findAttribute(S oid)
	{
		String label = ReasonedEntryDecoder.getLabel();
		int n = this.attributes.a();
		for (int i = 0; i < n; i++)
		{
			a c = (a)this.attributes.a(i);
			if (label == null)
				break;
			if (oid.equals(c.a()))
				return c;
		}
		return null;
	}

	public void setAttributes(ac value)
	{
		this.attributes = value;
	}

	public SignerInfo(EntryInfo entryInfo, TaggedEncodable taggedValue, am serialNumber, am optionalValue)
	{
		this.entryInfo = entryInfo;
		this.taggedValue = taggedValue;
		this.serialNumber = serialNumber;
		this.optionalValue = optionalValue;
	}

	public EntryInfo getEntryInfo()
	{
		return this.entryInfo;
	}

	public ah getTag()
	{
		return null;
	}

	public void encode(ah implicitTag, OutputStream ostream)
			throws IOException
			{
		ac seq = new ac();
		seq.a(this.entryInfo);
		String label = ReasonedEntryDecoder.getLabel();
		seq.a(this.taggedValue);
		seq.a(this.serialNumber);
		if (label == null)
			// without a label the tagged attributes go into the attribute set itself
			this.attributes.a(new J(ah.a(1L), this.attributes));
		else
		{
			if (this.optionalValue != null)
				seq.a(new J(ah.a(0L), this.optionalValue));
			if (this.attributes != null)
				seq.a(new J(ah.a(1L), this.attributes));
		}

		if (implicitTag == null)
		{
			seq.encode(ostream);
			if (label != null)
				return;
		}
		seq.encode(implicitTag, ostream);
			}

	public void encode(OutputStream ostream) throws IOException
	{
		this.encode(null, ostream);
	}

	public TaggedEncodable getTaggedValue()
	{
		return this.taggedValue;
	}

	public am getSerialNumber()
	{
		return this.serialNumber;
	}

	public am getOptionalValue()
	{
		return this.optionalValue;
	}

	public int getCount() {
		return 0;
	}

	public a getAttribute(int index) {
		return null;
	}

	public am findDecodedValue() {
		am result = null;
		String label = ReasonedEntryDecoder.getLabel();

		if (getAttributes() != null) {
			for (int i = 0; i < getAttributes().a(); i++) {
				a attr = (a)getAttributes().a(i);
				if (label == null) break;
				if (!attr.a().b().equals(Xid)) continue;
				try {
					result = (am)ASN1Utils.decode(am.a_3(), attr.c().a());
				}
				catch (Exception ignored)
				{
				}
			}
		}

		return result;
	}

	public static SignerInfoDecoder getDecoder() {
		return decoder;
	}

	static ah getDefaultTag() {
		return defaultTag;
	}

	private ac attributes;
	private EntryInfo entryInfo = null;
	private TaggedEncodable taggedValue = null;
	private am serialNumber = null;
	private am optionalValue = null;

	private static final String Xid = "".intern();
	private static final ah defaultTag = ac.e;

	private static final SignerInfoDecoder decoder = new SignerInfoDecoder();
}
