/*
 * Sets the year at x 50 and lets callers enable or hide the month selector separately.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

public class CLOkresSprawozdawczyWNUA extends CLOkresSprawozdawczy 
{
	public CLOkresSprawozdawczyWNUA()
	{
		dajRok().setBounds(50, 0, 60, 20);
	}
	public void setEnabledMies(boolean b)
	{
		dajMiesiac().setEnabled(b);
	}
	public void setVisibleMies(boolean b)
	{
		dajMiesiac().setVisible(b);
	}
}
