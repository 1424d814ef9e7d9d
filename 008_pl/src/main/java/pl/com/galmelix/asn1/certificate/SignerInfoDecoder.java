/*
 * Decodes a SEQUENCE of an EntryInfo read by EntryBuilder, an ANY choice, a GeneralizedTime, an
 * optional [0] time and an optional [1] SEQUENCE OF Extension into a SignerInfo. The ANY is
 * decoded a second time by the type its tag number selects. After each decode,
 * ReasonedEntryDecoder is made to hold a non-null label, which the label checks in SignerInfo and
 * this package's other decoders then read.
 */
package pl.com.galmelix.asn1.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.cert.Helper;
import pl.com.galmelix.asn1.cert.Identity;
import pl.com.galmelix.asn1.cert.NamedIdentity;

public class SignerInfoDecoder implements ASN1Template
{
	public SignerInfoDecoder()
	{
		// decode reads these elements by index in this order: 0 entry, 1 choice, 2 time, 3
		// optional [0] and 4 optional [1].
		this.template = new SEQUENCE.Template();
		this.template.addElement(new EntryBuilder());
		this.template.addElement(new ANY.Template());
		this.template.addElement(new GeneralizedTime.Template());
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new GeneralizedTime.Template()));
		this.template.addOptionalElement(new EXPLICIT.Template(new Tag(1L), new SEQUENCE.OF_Template(new Extension.Template())));
	}

	public boolean tagMatch(Tag tag)
	{
		return SignerInfo.getDefaultTag().equals(tag);
	}

	public ASN1Value decode(InputStream ins) throws InvalidBERException, IOException
	{
		return decode(SignerInfo.getDefaultTag(), ins);
	}

	public ASN1Value decode(Tag implicitTag, InputStream ins) throws InvalidBERException, IOException
	{
		SEQUENCE seq = (SEQUENCE)this.template.decode(implicitTag, ins);

		String label = ReasonedEntryDecoder.getLabel();

		EntryInfo entryInfo = (EntryInfo)seq.elementAt(0);
		Identity taggedValue = null;

		// The tag number picks the type: 0 gives a NamedIdentity, 1 a ContentInfo2 and 2 a Helper,
		// and any other number leaves taggedValue null. Each type decodes the ANY's full encoding
		// again, using the ANY's own tag as the implicit tag.
		long tagNum = ((ANY)seq.elementAt(1)).getTag().getNum();
		if (tagNum == 0L)
			taggedValue = (NamedIdentity)NamedIdentity.getTemplate().decode(((ANY)seq.elementAt(1)).getTag(), new ByteArrayInputStream(((ANY)seq.elementAt(1)).getEncoded()));
		else if (tagNum == 1L)
		{
			taggedValue = (ContentInfo2)ContentInfo2.getDecoder().decode(((ANY)seq.elementAt(1)).getTag(), new ByteArrayInputStream(((ANY)seq.elementAt(1)).getEncoded()));
		}
		else if (tagNum == 2L)
		{
			taggedValue = (Helper)Helper.getTemplate().decode(((ANY)seq.elementAt(1)).getTag(), new ByteArrayInputStream(((ANY)seq.elementAt(1)).getEncoded()));
		}

		GeneralizedTime serialNumber = (GeneralizedTime)seq.elementAt(2);

		GeneralizedTime optionalValue = null;
		// Missing optional elements come back as null, so only the ones present are unwrapped.
		if (seq.elementAt(3) != null)
			optionalValue = (GeneralizedTime)((EXPLICIT)seq.elementAt(3)).getContent();

		SignerInfo signerInfo = new SignerInfo(entryInfo, taggedValue, serialNumber, optionalValue);

		// When [1] is missing, attributes stays unset, and SignerInfo's attribute methods then see
		// null.
		if (seq.elementAt(4) != null)
			signerInfo.setAttributes((SEQUENCE)((EXPLICIT)seq.elementAt(4)).getContent());

		// This runs after the whole entry is decoded, so label checks made during this decode,
		// including the ContentInfo2 decode above, still see the earlier value; the new label
		// applies only to later calls.
		if (ReasonedEntryDecoder.getLabel() == null)
			ReasonedEntryDecoder.setLabel("");

		return signerInfo;
	}

	private SEQUENCE.Template template;
}
