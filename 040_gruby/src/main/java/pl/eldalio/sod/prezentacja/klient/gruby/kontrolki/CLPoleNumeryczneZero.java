/*
 * Numeric field that starts out holding "0" instead of being empty.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

public class CLPoleNumeryczneZero extends CLPoleNumeryczne
{

	public CLPoleNumeryczneZero()
	{
		super();
		setText( "0" );
	}

}
