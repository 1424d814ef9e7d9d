/*
 * Wraps one of two alternative ASN.1 values, an IA5String or a Record, and forwards tag lookup and
 * encoding to whichever one was chosen. The typed constructors set the matching field, the shared
 * delegate and the selected index directly. The generic constructor goes through setDelegate,
 * which picks the alternative by runtime type. A factory instance and an error message are built
 * once when the class loads.
 */
package pl.com.galmelix.asn1.choice;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.IA5String;

import pl.com.galmelix.crypto.settings.Settings;

public class ChoiceOfTwo implements ASN1Value {
	
	public static final int TAG_0 = 0;
	public static final int TAG_1 = 1;
	/**
	 * Stays -1 until an alternative is chosen; TAG_0 marks the IA5String branch and TAG_1 the
	 * Record branch.
	 */
	private int selectedIndex = -1;
	
	private IA5String sequenceValue;
	private Record setValue;
	
	/**
	 * Unlike the typed constructors, this one checks the value's type and can throw
	 * IllegalArgumentException.
	 */
	public ChoiceOfTwo(ASN1Value item) {
		setDelegate(item);
	}
	
	public ChoiceOfTwo(IA5String value){
		sequenceValue = value;
		delegate = value;
		selectedIndex = TAG_0;
	}
	
	public ChoiceOfTwo(Record value){
		setValue = value;	
		
		delegate = value;		
		selectedIndex = TAG_1;
	}	
	
	/**
	 * getTag and both encode methods call through this field, so they throw NullPointerException
	 * if a typed constructor was given null.
	 */
	ASN1Value delegate = null;
	
	public ASN1Value getDelegate() {
		return delegate;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public IA5String getSequenceValue() {
		return sequenceValue;
	}

	public Record getSetValue() {
		return setValue;
	}

	public void setDelegate(ASN1Value delegate) {
		// The delegate is stored before the type check, so it stays set even when the method
		// throws; the field of a previously chosen alternative keeps its old value.
		this.delegate = delegate;
		String[] flags = Settings.getNames();
		// a non-null flag array skips the alternative checks and ends in an exception
		boolean matches = delegate instanceof IA5String;
		if(flags == null){
			if(matches){
				sequenceValue = (IA5String)delegate;
				selectedIndex = TAG_0;
				return;
			}
			// With flags null, an IA5String has already returned with TAG_0; matches is then
			// reused as a Record test, so a Record sets setValue and TAG_1, and any other type
			// reaches the exception.
			matches = delegate instanceof Record;
		}
		if(matches){
			setValue = (Record)delegate;
			selectedIndex = TAG_1;
			if(flags == null)
				return;
		}
		throw new IllegalArgumentException(ChoiceOfTwo.errorMessage);
	}

	@Override
	public Tag getTag(){
		// The tag comes from the chosen alternative; the choice has no tag of its own.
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
    	// An implicit tag is passed straight to the chosen alternative.
    	delegate.encode(tag, ostream);
    }
	    
	private static final ChoiceOfTwoFactory factory;

	public static ChoiceOfTwoFactory getFactory() {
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
				mask = 91;
				break;
			case 1:
				mask = 40;
				break;
			case 2:
				mask = 58;
				break;
			case 3:
				mask = 10;
				break;
			case 4:
				mask = 50;
				break;
			case 5:
				mask = 63;
				break;
			default:
				mask = 38;
				break;
			}
			chars[index] = (char)(chars[index] ^ (10 ^ mask));
			index++;
		} while(index < chars.length);
		errorMessage = (new String(chars)).intern();

		// The factory is created in the same static block, after errorMessage is set.
		factory = new ChoiceOfTwoFactory();
	}
	
}
