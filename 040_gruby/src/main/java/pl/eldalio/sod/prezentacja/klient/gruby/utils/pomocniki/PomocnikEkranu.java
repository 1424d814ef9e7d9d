package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import javax.swing.JPanel;

import pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne.PdButton;

public class PomocnikEkranu
{
	/*
	konstruktor pomocnika ekranu
	*/
	public PomocnikEkranu()
	{
	}

	/**
	metoda dodaje podany zestaw przycisków do panelu
	przyciski rozmieszczane sa rownomiernie w pionie miedzy yPocz a yKoniec,
	w poziomie zaczynaja sie od xPocz
	szerokosc i wysokosc przycisków sa wspolne dla wszystkich
	kolejnosc okreslona jest na podstawie kolejnosci elementów w tablicy,
	elementy tablicy nie moga byc null
	*/
	public void dodajPrzyciski
	(
		JPanel panel,
		int yPocz,
		int yKoniec,
		int xPocz,
		int szerokoscPrzycisków,
		int wysokoscPrzycisków,
		PdButton[] przyciski
	)
	{
		
		// Returns without adding anything when the vertical range is empty; a range where yKoniec
		// is less than yPocz is still laid out, upward.
		if(panel == null || przyciski == null || przyciski.length == 0 || yPocz == yKoniec)
		{
			return;
		}

		// Each button gets an equal slot. For example, range 0 to 100 with 4 buttons gives a
		// spacing of 25 and tops at 0, 25, 50, 75.
		double odstep = (double)(yKoniec - yPocz)/(double)przyciski.length;
		
		//przypisz elementy z tablicy instancjom przycisków
		for(int i=0;i < przyciski.length;i++)
		{
			PdButton button = przyciski[i];

			button.setFocusable(true);
			button.setBounds(xPocz,(int)(yPocz + (odstep*i)),
					szerokoscPrzycisków,wysokoscPrzycisków);
			panel.add(button);
		}
	}
}
