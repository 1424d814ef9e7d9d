package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;

public class ChoiceDecoder implements ASN1Template {

	private SEQUENCE.Template encoders = new SEQUENCE.Template();
	
	// rejestruje dekodery elementów sekwencji
	public ChoiceDecoder() {
		
		encoders.addOptionalElement(FirstComponent.getDecoder());
		encoders.addOptionalElement(SecondComponent.getDecoder());
		
	}
	
	/** 
	 * Sprawdza, czy etykieta odpowiada oczekiwanemu typowi.
	 */
	@Override
	public boolean tagMatch(Tag type) {
		return ComponentSequence.getTypeTag().equals(type);
	}
	
	/**
	 * Dekoduje następną wartość od strumienia.
	 * 
	 * @param in	strumień wejściowy
	 */
	@Override
	public ASN1Value decode(InputStream in)
				throws InvalidBERException, IOException {

		return decode(ComponentSequence.getTypeTag(), in);
	}
	
	/**
	 * Dekoduje następną wartość od strumienia.
	 * 
	 * @param typeWanted identyfikator typu wymagany przez programistę
	 * @param in		 strumień wejściowy
	 */
	@Override
	public ASN1Value decode(Tag typeWanted, InputStream in)
				throws InvalidBERException, IOException {
		
		// sekwencja z opcjonalnymi elementami
		SEQUENCE seq = (SEQUENCE) encoders.decode(typeWanted, in);
		
		// sprawdza zawartość
		ASN1Value retval = seq.elementAt(0);
		if (retval != null && seq.elementAt(1) != null) {
			return new ComponentSequence((FirstComponent)seq.elementAt(0), (SecondComponent)seq.elementAt(1));
		}
		if (retval != null) {
			return new ComponentSequence((FirstComponent)seq.elementAt(0));
		}
		
		// sprawdza zawartość
		retval = seq.elementAt(1);
		if (retval != null) {
			return new ComponentSequence((SecondComponent)seq.elementAt(1));
		}
		
		return new ComponentSequence();
	}
}
