package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

/**
 * Klasa INFDP4.
 */
public class SpecInfdp4 extends GenInfdp4{
	
	/**
	 * Wartość pozycji 37
	 */
	private String poz37 = null;
	
private PdBd poz50 = null;
     
     /**
	 * Oblicza poz 46: gdy poz 42 <= poz43_p_45(Obl), przyjmuje
	 * poz 42_m_45(Obl), w przeciwnym razie poz 43. Wartość ujemna
	 * oznacza błąd obliczeń i daje 0.
	 */
	public PdBd poz46Obl(){
		
		// The comparison calls poz43p45Obl, so poz 43 and poz 45 must already be set.
		if(dajPoz42().jakoDouble() <= poz43p45Obl().jakoDouble()){
		
			// A negative difference sets the calculation error flag, which later makes poz 49 and
			// poz 50 zero.
			return ustawPoz46(sprawdzPoprawnosc(poz42m45Obl().jakoDouble()));
			
		}else{
			return ustawPoz46(sprawdzPoprawnosc(dajPoz43().jakoDouble()));
		}
		
	}
	
@Override
public PdBd dajPoz46(){
		// Every read of poz 46 recomputes it and may set the error flag again.
		return poz46Obl();
	}
	
	/**
	 * Oblicza poz 48: gdy poz 46 <= poz 42, przyjmuje poz 46;
	 * przy zerowym dzielniku 0, w pozostałych przypadkach wynik
	 * z klasy bazowej.
	 */
	@Override
	public PdBd poz48Obl(){
		
		if(dajPoz46().jakoDouble()<=dajPoz42().jakoDouble()){			
			return ustawPoz48(dajPoz46());
		}else if(dajPozdivisor().jakoDouble()==0){			
			return ustawPoz48(0.0);
		}else{
			return ustawPoz48(sprawdzPoprawnosc(super.poz48Obl().jakoDouble()));
		}		
	}
	
	/**
	 * Oblicza poz 49; przy błędzie obliczeń lub zerowym dzielniku 0.
	 */
	@Override
	public PdBd poz49Obl(){
		if(!czyBladObliczen()){
			// This check uses pozdivisorObl, while poz48Obl reads the stored value through
			// dajPozdivisor.
			if(pozdivisorObl().jakoDouble()==0){
				return ustawPoz49(0.0);
			}else{
				// Here negatives go through filtrNeg, so they become 0 without setting the error
				// flag.
				return ustawPoz49(filtrNeg(super.poz49Obl().jakoDouble()));
			}		
		}
		return ustawPoz49(0.0);
	}
	
	/**
	 * Oblicza poz 50 w zależności od wartości poz 37. Gdy wynik
	 * przekracza poz48_p_49(Obl), jest do niej ograniczany i ustawiany
	 * jest komunikat.
	 */
	public PdBd poz50Obl(){
		
		// The message flag is cleared on every call, so it shows only the result of the last
		// calculation.
		wyczyscKomunikatPoz50();
		
		if(!czyBladObliczen()){				
			// A null poz 37 takes the same branch as any value other than "N".
			if(!"N".equals(poz37)){			
				
				if(poz39p48Obl().jakoDouble() > dajPoz38().jakoDouble()){					
					
					ustawPoz50(poz38m40m41p49Obl());
					
					// A zero poz 48 forces poz 50 to zero, overriding the computed value.
					if(dajPoz48().jakoDouble()==0){						
						ustawPoz50(new PdBd(0.0));
					}
				    
				    if(dajPoz50().jakoDouble()<dajPoz49().jakoDouble()){				    	
				    	// Lowering poz 49 to poz 50 keeps the stored poz 49 from ever being larger
				    	// than poz 50.
				    	ustawPoz49(dajPoz50());
					}
					
					// The cap is checked after poz 49 may have been lowered, so poz48p49Obl sees
					// the new poz 49.
					if(dajPoz50().jakoDouble() > poz48p49Obl().jakoDouble()){						
						ustawPoz50(poz48p49Obl());
						ustawKomunikatPoz50();
					}
					
					return dajPoz50();										
					
				}else{					
				
				    ustawPoz50(poz49p48p39m40m41Obl());
				    
				    if(dajPoz48().jakoDouble()==0){				    	
				    	ustawPoz50(new PdBd(0.0));
					}
				    
				    if(dajPoz50().jakoDouble()<dajPoz49().jakoDouble()){				    	
				    	ustawPoz49(dajPoz50());
					}
					
					if(dajPoz50().jakoDouble() > poz48p49Obl().jakoDouble()){							
						ustawPoz50(poz48p49Obl());
						ustawKomunikatPoz50();
					}
					
					 return dajPoz50();
				}
				
			}else{
				
				// With "N", poz 50 is poz 48 plus poz 49, so neither the cap nor the message is
				// needed.
				ustawPoz50(poz48p49Obl());
				
				if(dajPoz48().jakoDouble()==0){					
					ustawPoz50(new PdBd(0.0));
				}
				
				if(dajPoz50().jakoDouble()<dajPoz49().jakoDouble()){					
					ustawPoz49(dajPoz50());
				}				
				
				return dajPoz50();
			}
		}
		
		return ustawPoz50(new PdBd(0.0));
	}
	
	private boolean komunikatPoz50 = false;
	
	public boolean czyKomunikatPoz50(){
		return komunikatPoz50;
	}	
	
	private void ustawKomunikatPoz50(){
		komunikatPoz50 = true;
	}
	
	private void wyczyscKomunikatPoz50(){
		komunikatPoz50 = false;
	}
	
	/**
	 * Ustawia poz 50, zastępując wartość ujemną zerem.
	 */
	private PdBd ustawPoz50(PdBd v){
		// Negative values become 0 here, so poz 50 is never negative.
		poz50 = new PdBd(filtrNeg(v.jakoDouble()));
		return poz50;
	}
	
	public PdBd dajPoz50(){
		return poz50;
	}	
	
	public void ustawPoz37(String v){
		this.poz37 = v;
	}
	
	
	/**
	 * Zeruje znacznik błędu i komunikat przed nowymi obliczeniami.
	 */
	public void noweObliczenia(){
		// Only this method resets the error flag; without it one negative result zeroes later
		// calculations.
		bladObliczen = false;
		wyczyscKomunikatPoz50();
	}	
	
	private boolean bladObliczen = false;
	
	private boolean czyBladObliczen(){
		return (bladObliczen);
    }
	
	   /**
		 * Metoda kontroli wartości ujemnych
		 * 
		 * @param d
		 * @return 0 dla wartości ujemnej, w przeciwnym razie d
		 */
		private double sprawdzPoprawnosc(double d) {
			if (d < 0) {
				bladObliczen = true;
				return 0;
			} else {
				return d;
			}
		}	
}
