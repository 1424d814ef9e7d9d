/*
 * Moves the year to x 110 and lets callers enable or hide the month selector separately.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

public class CLOkresSprawozdawczyWNU extends CLOkresSprawozdawczy 
{
	public CLOkresSprawozdawczyWNU()
	{
		dajRok().setBounds(110, 0, 60, 20);
	}
	public void setEnabledMies(boolean b) {
		dajMiesiac().setEnabled(b);
	}

	public void setVisibleMies(boolean b)
	{
		dajMiesiac().setVisible(b);
	}
}
