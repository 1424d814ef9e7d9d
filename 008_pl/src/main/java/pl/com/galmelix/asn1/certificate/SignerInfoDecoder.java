package pl.com.galmelix.asn1.certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.am;
import org.mozilla.jss.asn1.ap;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.f;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.i;
import org.mozilla.jss.pkix.cert.d;

import pl.com.galmelix.xml.XmlOptions;

public class SignerInfoDecoder implements h
{
	public SignerInfoDecoder()
	{
		this.template = new Z();
		this.template.a(new EntryBuilder());
		this.template.a(new f());
		this.template.a(new ap());
		this.template.b(new K(new ah(0L), new ap()));
		this.template.b(new K(new ah(1L), new Y(new d())));
	}

	public boolean tagMatch(ah tag)
	{
		return SignerInfo.getDefaultTag().equals(tag);
	}

	public i decode(InputStream ins) throws InvalidBERException, IOException
	{
		return decode(SignerInfo.getDefaultTag(), ins);
	}

	public i decode(ah implicitTag, InputStream ins) throws InvalidBERException, IOException
	{
		ac seq = (ac)this.template.decode(implicitTag, ins);

		String label = ReasonedEntryDecoder.getLabel();

		EntryInfo entryInfo = (EntryInfo)seq.a(0);
		TaggedEncodable taggedValue = null;

		long tagNum = ((e)seq.a(1)).getTag().a();
		if (label == null)
		{
			// without a label only tag 0 is read, with the third decoder
			if (tagNum == 0L)
				taggedValue = (FeatureFlags)FeatureFlags.getDecoder().decode(((e)seq.a(1)).getTag(), new ByteArrayInputStream(((e)seq.a(1)).a()));
		}
		else if (tagNum == 0L)
			taggedValue = (EntryValueDecoder)EntryValueDecoder.getDecoder().decode(((e)seq.a(1)).getTag(), new ByteArrayInputStream(((e)seq.a(1)).a()));
		else if (tagNum == 1L)
		{
			taggedValue = (ContentInfo2)ContentInfo2.getDecoder().decode(((e)seq.a(1)).getTag(), new ByteArrayInputStream(((e)seq.a(1)).a()));
		}
		else if (tagNum == 2L)
		{
			taggedValue = (FeatureFlags)FeatureFlags.getDecoder().decode(((e)seq.a(1)).getTag(), new ByteArrayInputStream(((e)seq.a(1)).a()));
		}

		am serialNumber = (am)seq.a(2);

		am optionalValue = null;
		if ((label == null) || (seq.a(3) != null))
			optionalValue = (am)((J)seq.a(3)).a();

		SignerInfo signerInfo = new SignerInfo(entryInfo, taggedValue, serialNumber, optionalValue);

		if ((label == null) || (seq.a(4) != null))
			signerInfo.setAttributes((ac)((J)seq.a(4)).a());

		if (XmlOptions.isEnabled())
			ReasonedEntryDecoder.setLabel("");

		return signerInfo;
	}

	private org.mozilla.jss.asn1.Z template;
}
