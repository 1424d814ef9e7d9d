package pl.com.galmelix.xml.element4;

import pl.com.galmelix.xml.XmlNodeBase;

/**
 * Base of {@link Message} (in no part; written from the members its subclass overrides): a message of three
 * sections.
 */
public abstract class AbstractMessage extends XmlNodeBase {

	/**
	 * Each section has a getter and setter pair; subclasses hold the values, and this base keeps
	 * no state.
	 */
	public abstract FirstSection getFirst();

	public abstract void setFirst(FirstSection first);

	public abstract SecondSection getSecond();

	public abstract void setSecond(SecondSection second);

	public abstract ThirdSection getThird();

	public abstract void setThird(ThirdSection third);
}
