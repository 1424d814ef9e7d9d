package pl.eldalio.sod.prezentacja.klient.gruby.kontrolki.kontrolkiprywatne;

import pl.eldalio.sod.prezentacja.klient.gruby.framework.IWolacz;

/**
 * Udostępnia dwuwierszowy interfejs do wyświetlania komunikatów o błędach.
 */
public interface IKomunikatBledu extends IWolacz
{
	/**
	 * Udostępnia akcesor set dla komunikatu o błędzie.
	 * 
	 * @param b
	 */
	public abstract void setKomunikatBledu(String b);
	
	/**
	 * Udostępnia akcesor get dla komunikatu o błędzie.
	 * 
	 * @return
	 */
	public abstract String getKomunikatBledu();
	
	/**
	 * Udostępnia akcesor set dla drugiego wiersza komunikatu o błędzie.
	 * 
	 * @param b
	 */
	public abstract void setKomunikatBledu2(String b);
	
	/**
	 * Udostępnia akcesor get dla drugiego wiersza komunikatu o błędzie.
	 * 
	 * @return
	 */
	public abstract String getKomunikatBledu2();
}
