package pl.com.galmelix.asn1.tagged;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import pl.com.galmelix.asn1.ChoiceDecoder;
import pl.com.galmelix.envelope.MetaElement;
import pl.com.galmelix.envelope.OptionsElement;
import pl.com.galmelix.xml.XmlNodeHolder;

/**
 * Dekoder klasy Tagged.
 * 
 *
 */
public class TaggedDecoder implements org.mozilla.jss.asn1.ASN1Template {

	// dekoder
	private CHOICE.Template registry = new CHOICE.Template();

	/**
	 * Tworzy kodek i rejestr
	 */
	public TaggedDecoder() {

		// rejestruje dekoder ChoiceDecoder
		registry.addElement(new SEQUENCE.OF_Template(new ChoiceDecoder()));
		
		registry.addElement(new Tag(0L), new OptionsElement());
		
	}
	
	/**
	 * Stwierdza, czy dany obiekt TAG jest powiązany do chociaż
	 * jednego z kodków rejestru.
	 * 
	 * @param tag			wartość etykiety do sprawdzenia
	 */
	@Override
	public boolean tagMatch(Tag tag) {
		return registry.tagMatch(tag);
	}

	/**
	 * Dekoduje typ.
	 * 
	 * @param typeWanted	typ zwrotu oczekiwany przez programistę
	 * @param in			strumień wejściowy
	 */
	@Override
	public ASN1Value decode(Tag typeWanted, InputStream in)
			throws InvalidBERException, IOException {

		return decode(in);
	}

	/**
	 * Dekoduje strumień.
	 */
	@Override
	public ASN1Value decode(InputStream in)
			throws IOException, InvalidBERException {

		XmlNodeHolder[] t = Tagged.getTables();

		// декодировать входной поток
		CHOICE seq = (CHOICE)registry.decode(in);
		Tag tag = seq.getTag();
		
		if(t != null || tag != null) {

			if(tag.equals(new Tag(0L))) {
				return new Tagged((MetaElement)seq.getValue());
				
			}

			// неверный тэг
			return null;
		}
		
		return null;
	}
}
