/*
 * Implements IParametry by packing idWniosku and idWnioskuNad into an inner DwaParametry object
 * built once in the constructor. dajParametry returns it as Object, so callers cast it to
 * ParametryZalacznika.DwaParametry to read the two ids.
 */
package pl.eldalio.sod.prezentacja.klient.gruby.framework;

public class ParametryZalacznika implements IParametry {
	/**
	 * A non-static inner class, so each instance is bound to its enclosing ParametryZalacznika; it
	 * has no setters, so both ids are fixed after construction.
	 */
	public class DwaParametry {
		private String idWniosku = null;
		private String idWnioskuNad = null;

		public String getIdWniosku() {
			return this.idWniosku;
		}

		public String getIdWnioskuNad() {
			return this.idWnioskuNad;
		}

		public DwaParametry(String idWniosku, String idWnioskuNad) {
			this.idWniosku = idWniosku;
			this.idWnioskuNad = idWnioskuNad;
		}
	}

	private ParametryZalacznika.DwaParametry parametry = null;

	public ParametryZalacznika(String idWniosku, String idWnioskuNad) {
		this.parametry = new ParametryZalacznika.DwaParametry(idWniosku, idWnioskuNad);
	}

	@Override
	public Object dajParametry() {
		return this.parametry;
	}
}
