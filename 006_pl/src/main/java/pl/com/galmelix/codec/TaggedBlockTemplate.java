package pl.com.galmelix.codec;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.e;

public class TaggedBlockTemplate implements org.mozilla.jss.asn1.h {
	
	org.mozilla.jss.asn1.aa registry =
			new org.mozilla.jss.asn1.aa();

	public TaggedBlockTemplate() {
		registry.a(org.mozilla.jss.asn1.ay.d());
		registry.a(org.mozilla.jss.asn1.T.e());
		registry.a(BlockKind.getTemplate());
		registry.a(org.mozilla.jss.asn1.ay.d());
		registry.a(org.mozilla.jss.asn1.an.a_5());

		registry.b(Extension.getDecoder());

		registry.a(org.mozilla.jss.asn1.o.b(), TaggedBlock.getFalseFlag());
		registry.b(org.mozilla.jss.asn1.ay.d());
		registry.b(new org.mozilla.jss.asn1.L(new org.mozilla.jss.asn1.ai(0L), e.d()));

		org.mozilla.jss.asn1.Z items =
				new org.mozilla.jss.asn1.Z(
						org.mozilla.jss.d.a.f.d());

		registry.b(new org.mozilla.jss.asn1.ai(1L), items);
	}

	@Override
	public boolean a(org.mozilla.jss.asn1.ai tag) {
		return TaggedBlock.TAG.equals(tag);
	}

	@Override
	public org.mozilla.jss.asn1.j a(InputStream in)
			throws InvalidBERException, IOException {
		return a(TaggedBlock.TAG, in);
	}

	@Override
	public org.mozilla.jss.asn1.j a(org.mozilla.jss.asn1.ai tag, InputStream in)
			throws InvalidBERException, IOException {
		
		org.mozilla.jss.asn1.ad sequence =
				(org.mozilla.jss.asn1.ad) registry.a(tag, in);

		TaggedBlock result = new TaggedBlock(
				(org.mozilla.jss.asn1.T) sequence.a(1),
				(BlockKind) sequence.a(2),
				(org.mozilla.jss.asn1.ay) sequence.a(3),
				(org.mozilla.jss.asn1.an) sequence.a(4));
		result.setVersion((org.mozilla.jss.asn1.ay) sequence.a(0));
		
		if (sequence.a(5) != null)
			result.setExtra((Extension) sequence.a(5));
		
		// the flag always has a value, the template supplies false by default
		result.setFlag((org.mozilla.jss.asn1.o) sequence.a(6));
		
		if (sequence.a(7) != null)
			result.setIndex((org.mozilla.jss.asn1.ay) sequence.a(7));
		
		if (sequence.a(8) != null)
			result.setPayload(
					(e) ((org.mozilla.jss.asn1.K) sequence.a(8)).a_4());
		
		if (sequence.a(9) != null)
			result.setItems(
					(org.mozilla.jss.asn1.ad) sequence.a(9));
		
		return result;
	}

}
