/*
 * Hides the month and moves the year left; month still in values.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

public class CLOkresSprawozdawczyRokINFUA extends CLOkresSprawozdawczy 
{
	public CLOkresSprawozdawczyRokINFUA()
	{
		dajRok().setBounds(0, 0, 60, 20);
		dajMiesiac().setVisible(false);
	}
}
