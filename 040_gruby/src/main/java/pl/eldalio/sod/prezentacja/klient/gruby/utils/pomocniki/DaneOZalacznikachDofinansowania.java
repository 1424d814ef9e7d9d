package pl.eldalio.sod.prezentacja.klient.gruby.utils.pomocniki;

import java.math.BigDecimal;
import java.util.Vector;

/**
* klasa zawiera dane dotyczace za³¹czników do wniosku o dofinasowanie
* wyliczane s¹ czêsto u¿ywane dane pos³uguj¹c siê obiektem tej klasy
*/
public class DaneOZalacznikachDofinansowania
{
	/** wektor elementów SWektorpar, kTóre oznaczaj¹ wybrane za³¹czniki do wniosku o dofinansowanie*/
	public Vector wektorZalacznikow = new Vector();

	/** true - jest infopp*/
	public boolean czyJestInfopp = false;
	/**
	 * Version of the infopp attachment in use; starts at 4, unlike the other versions, which start
	 * at 1.
	 */
	public int wersjaInfopp = 4;
	/** true - jest infopr*/
	public boolean czyJestInfopr = false;
	/**
	 * Version of the infopr attachment in use; starts at 1.
	 */
	public int wersjaInfopr = 1;
	/** true - jest infdp*/
	public boolean czyJestInfdp = false;
	/** true - brakuje tabeli D w infopp po wczytaniu tabeli E*/
	public boolean czyBrakujeTabeliWInfopp = false;

	/**
	 * Versions of the infopdm and infopdr attachments in use; both start at 1.
	 */
	public int wersjaInfopdm = 1;
	public int wersjaInfopdr = 1;
	/** true - zawiera infopdm*/
	public boolean czyJestInfopdm = false;
	/** true - zawiera infopdr*/
	public boolean czyJestInfopdr = false;
	/** true - czêœæ D w infpodm jest wype³niona*/
	public boolean czyWypelnionaCzescDInfopdm = false;
	/** true - czêœæ D w infpodr jest wype³niona*/
	public boolean czyWypelnionaCzescDInfopdr = false;
	/** true - E1 w infpodm jest wypelniona*/
	public boolean czyE1Infopdm = false;
	/** true - infdp nie w czêœci E dotyczy dzia³aln. gospod.*/
	public boolean czyJestInfdpNieDzG = false;
	/** suma etatów P z infdp*/
	public double sumaEtatowINFDP = 0;
	/**
	 * Same P-post total as sumaEtatowINFDP held as BigDecimal; scale 3 means it starts as 0.000.
	 */
	public BigDecimal sumaStatowINFDPBd = new BigDecimal("0.000");

	public DaneOZalacznikachDofinansowania()
	{

	}
}
