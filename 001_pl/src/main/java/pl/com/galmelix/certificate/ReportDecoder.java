package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.X;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

public class ReportDecoder implements h {
	
	private X decoder;
	private static String mode;
	// the mode defaults to an empty string
	static
	{
		if (getMode()==null)
			setMode("");
	}

	public ReportDecoder() {
		decoder = new X();
		decoder.a(Status.getDecoder());
		decoder.b(new K(new af(0L), new PairDecoder()));
	}

	@Override
	public boolean a(af tag) {
		return Report.getTag().equals(tag);
	}

	@Override
	public j a(InputStream stream) throws InvalidBERException, IOException {
		return a(Report.getTag(), stream);
	}

	@Override
	public j a(af tag, InputStream stream) throws InvalidBERException, IOException 
	{
		aa sequence = (aa)decoder.a(tag, stream);
		String mode=ReportDecoder.getMode();

		Status status = (Status)sequence.a(0);
		Pair detail;

		j detailElement = sequence.a(1);

		if (mode!=null && detailElement instanceof J)
		{
			detail = (Pair)((J)detailElement).a_4();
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
