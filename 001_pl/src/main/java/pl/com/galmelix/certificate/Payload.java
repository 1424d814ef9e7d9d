package pl.com.galmelix.certificate;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.j;

public interface Payload extends j {

	public T getValue();
}
