/*
 * Wraps one of four ASN.1 string alternatives (IA5String, TeletexString, BMPString or UTF8String)
 * and delegates tagging, encoding and toString to the chosen one. Four typed constructors set the
 * field, delegate and index directly. The generic constructor goes through setDelegate, which
 * picks the alternative by runtime type and otherwise throws IllegalArgumentException. Each
 * alternative's getter returns null until that alternative is chosen. A factory and an error
 * message are created once at class load.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.BMPString;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.TeletexString;

public class ChoiceValue implements ASN1Value {
	
	/**
	 * Index numbers do not follow the order setDelegate tests the types: BMPString is TAG_2 but is
	 * checked last.
	 */
	public static final int TAG_0 = 0;
	public static final int TAG_1 = 1;
	public static final int TAG_2 = 2;
	public static final int TAG_3 = 3;			
	/**
	 * Stays -1 until a constructor or setDelegate picks an alternative.
	 */
	private int selectedIndex = -1;
	
	private IA5String sequenceValue;
	private TeletexString setValue;
	private BMPString sequenceOfValue;
	private UTF8String taggedValue;
	
	public BMPString getSequenceOfValue() {
		return sequenceOfValue;
	}

	public IA5String getSequenceValue() {
		return sequenceValue;
	}

	public UTF8String getTaggedValue() {
		return taggedValue;
	}

	public TeletexString getSetValue() {
		return setValue;
	}

	public ChoiceValue(ASN1Value item) {
		setDelegate(item);
	}
	
	public ChoiceValue(IA5String value){
		sequenceValue = value;
		delegate = value;
		selectedIndex = TAG_0;
	}
	
	public ChoiceValue(TeletexString value){
		setValue = value;
		delegate = value;		
		selectedIndex = TAG_1;
	}	
		
	public ChoiceValue(BMPString value){
		sequenceOfValue = value;
		delegate = value;
		selectedIndex = TAG_2;
	}
	
	public ChoiceValue(UTF8String tagged){
		taggedValue = tagged;
		delegate = tagged;
		selectedIndex = TAG_3;
	}	
	
	ASN1Value delegate = null;
	
	public ASN1Value getDelegate() {
		return delegate;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setDelegate(ASN1Value delegate) {
		String[] flags = ChoiceFlags.getFlags();
		// The delegate is assigned before any type test, so it remains set when the method throws.
		this.delegate = delegate;
		// a non-null flag array skips the alternative checks and ends in an exception
		boolean matched = delegate instanceof IA5String;
		if(flags == null){
			if(matched){
				this.sequenceValue = (IA5String)delegate;
				selectedIndex = TAG_0;
				return;
			}
			if(delegate instanceof TeletexString){
				this.setValue = (TeletexString)delegate;
				selectedIndex = TAG_1;
				return;
			}
			if(delegate instanceof UTF8String){
				this.taggedValue = (UTF8String)delegate;
				selectedIndex = TAG_3;
				return;
			}
			// With flags null, a TeletexString returns with TAG_1 and a UTF8String with TAG_3.
			// Only a value that is none of the first three reaches this test, where a BMPString
			// gives TAG_2. Any other type, such as a PrintableString, falls through to the
			// exception.
			matched = delegate instanceof BMPString;
		}
		if(matched){
			this.sequenceOfValue = (BMPString)delegate;
			selectedIndex = TAG_2;
			if(flags == null)
				return;
		}
		throw new IllegalArgumentException(ChoiceValue.errorMessage);
	}

	@Override
	public String toString(){
		// Throws NullPointerException if the delegate is null.
		return this.delegate.toString();
	}
	
	@Override
	public Tag getTag(){
		return delegate.getTag();
	}
	
    @Override
    public void encode(OutputStream ostream)
        throws IOException
    {
       delegate.encode(ostream);
    }
	
    @Override
    public void encode(Tag tag, OutputStream ostream)
    throws IOException
    {
    	// The given implicit tag is handed to the chosen string type unchanged.
    	delegate.encode(tag, ostream);
    }
			
	private static final ChoiceValueFactory factory;

	public static ChoiceValueFactory getFactory() {
		return factory;
	}
	
	private final static String errorMessage;

	static{
		char[] chars = "".toCharArray();
		int index = 0;
		// each character is XOR-ed with the key and a position-dependent mask
		do
		{
			int mask;
			switch(index % 7)
			{
			case 0:
				mask = 49;
				break;
			case 1:
				mask = 74;
				break;
			case 2:
				mask = 59;
				break;
			case 3:
				mask = 118;
				break;
			case 4:
				mask = 60;
				break;
			case 5:
				mask = 31;
				break;
			default:
				mask = 104;
				break;
			}
			chars[index] = (char)(chars[index] ^ (57 ^ mask));
			index++;
		} while(index < chars.length);
		errorMessage = (new String(chars)).intern();

		// Created after errorMessage within the same class initialisation.
		factory = new ChoiceValueFactory();
	}
	
}
