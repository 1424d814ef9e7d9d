package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki;

/**
 * Wariant kontrolki Miasto/Wieś, dla którego klasa bazowa wypełnia
 * przyciski radiowe z ostatnim parametrem ustawionym na false.
 * 
 */
public class CLJednostkaAdministracyjnaSOD4 extends CLJednostkaAdministracyjna {
}
