package pl.com.galmelix.g.markup;

import pl.com.galmelix.util.Guard;

class Frame2 {


	//==================================================================//
	// constants
	//==================================================================//


	static private final String CHECK_ARGUMENT;


	//==================================================================//
	// static initializers
	//==================================================================//


	static {
		// decode the XOR-masked string
		char[] arr = "".toCharArray();
		int i = 32;
		int j = 0;
		do {
			arr[j] ^= i^(j%7==0?'F':j%7==1?']':j%7==2?'\u001D':j%7==3?'\\':j%7==4?'\u0002':j%7==5?'0':'y');
		}
		while (++j < arr.length);
		CHECK_ARGUMENT = new String(arr).intern();
	}


	//==================================================================//
	// fields
	//==================================================================//


	final MarkupWriter	owner;
	private Metadata	options = null;
	private int			counter = -1;


	//==================================================================//
	// constructors
	//==================================================================//


	public Frame2(MarkupWriter owner, Metadata options) {
		this.owner = owner;

		Guard.check(CHECK_ARGUMENT, options);

		this.options = options;
	}


	//==================================================================//
	// getters & setters
	//==================================================================//


	public Metadata getOptions() {
		return options;
	}


	//==================================================================//
	// methods
	//==================================================================//


	public int nextIndex() {
		return ++counter;
	}


}
