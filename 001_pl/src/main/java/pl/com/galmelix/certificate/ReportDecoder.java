/*
 * Decodes a Report from a SEQUENCE of a Status and an optional explicit [0] Pair. It also holds a
 * process-wide static mode string, which Message, MessageDecoder, Sequence and Status read. Those
 * readers only test whether the mode is null. The static block makes it non-null when the class
 * loads, and it stays non-null unless setMode(null) is called later.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;

public class ReportDecoder implements ASN1Template {
	
	private SEQUENCE.Template decoder;
	private static String mode;
	// the mode defaults to an empty string
	static
	{
		if (getMode()==null)
			setMode("");
	}

	public ReportDecoder() {
		decoder = new SEQUENCE.Template();
		decoder.addElement(Status.getDecoder());
		decoder.addOptionalElement(new EXPLICIT.Template(new Tag(0L), new PairDecoder()));
	}

	@Override
	public boolean tagMatch(Tag tag) {
		return Report.tag().equals(tag);
	}

	@Override
	public ASN1Value decode(InputStream stream) throws InvalidBERException, IOException {
		return decode(Report.tag(), stream);
	}

	@Override
	public ASN1Value decode(Tag tag, InputStream stream) throws InvalidBERException, IOException 
	{
		SEQUENCE sequence = (SEQUENCE)decoder.decode(tag, stream);
		String mode=ReportDecoder.getMode();

		Status status = (Status)sequence.elementAt(0);
		Pair detail;

		ASN1Value detailElement = sequence.elementAt(1);

		// Only an EXPLICIT element is unwrapped. An absent detail comes back as null, skips this
		// branch and is cast to a null Pair.
		if (mode!=null && detailElement instanceof EXPLICIT)
		{
			detail = (Pair)((EXPLICIT)detailElement).getContent();
		}
		else
		{
			detail = (Pair)detailElement;
		}

		return new Report(status, detail);
	}

	public static void setMode(String mode) {
		ReportDecoder.mode = mode;
	}

	public static String getMode() {
		return mode;
	}


}
