package pl.eldalio.sod.prezentacja.klient.gruby.utils.algorytmy;

/**
 * Klasa INFUP.
 */
public class SpecInfup extends GenInfup{
	
	
	/**
	 * Metoda obliczania wartości w polu poz56.
	 */
	@Override
	public PdBd poz56Obl(){
			
		// Jeśli poz44 = 0, to w pozycji 56 wpisuje się zero
		if(dajPoz44().jakoDouble()==0){
		   // A zero poz 44 returns before the base computation and sets poz 56 to 0.
		   return ustawPoz56(0.0);
		}
			
		return super.poz56Obl();
			
	}
	
	/**
	 * Wartość pozycji 45
	 */
	private String poz45;
	
	/**
	 * Oblicza pozycję 57.
	 * Jeśli poz45 = "N", to poz57 = poz56.
	 * W przeciwnym razie:
	 * 1. Jeśli poz47+poz56 > poz46, to poz57 = mniejsza z poz46_m_48 i poz56.
	 * 2. W przeciwnym razie poz57 = mniejsza z poz56_p_47_m_48 i poz56.
	 */
	public PdBd poz57Obl(){
		// A null poz 45 takes the else branch.
		if ("N".equals(poz45))
	    {
	   		return ustawPoz57(dajPoz56()); 
	    }else
	    {
	    	
	    	// This result is not used; the same value is computed again in the condition below.
	    	poz47p56Obl();
	    	
	    	if((poz47p56Obl().jakoDouble()>dajPoz46().jakoDouble()))
	    	{
				// Either way poz 57 is the smaller of poz46m48 and poz 56, and equal values give
				// poz46m48.
				if((poz46m48Obl().jakoDouble()>dajPoz56().jakoDouble()))
				{
					return ustawPoz57(dajPoz56());
				}else{
					return ustawPoz57(poz46m48Obl());
				}		
	    	}else{	    		
	    		
	    		// Poz 57 never exceeds poz 56; negatives are then replaced with 0 in ustawPoz57.
	    		if(poz56p47m48Obl().jakoDouble() > dajPoz56().jakoDouble()) {		
		    		return ustawPoz57(dajPoz56());
		    	}else
		    	{
		    		return ustawPoz57(poz56p47m48Obl());
				}
				
			} 
	    }
	}
	
	private PdBd poz57;
	
	public PdBd dajPoz57(){
		return poz57;
	}
	
	/**
	 * Ustawia poz57, zastępując wartość ujemną zerem.
	 */
	private PdBd ustawPoz57(PdBd v){
		poz57 = new PdBd(filtrNeg(v.jakoDouble()));
		return poz57;
	}
	
	public void ustawPoz45(String v){
		this.poz45 = v;
	}	
}
