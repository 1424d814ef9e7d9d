package pl.com.galmelix.util;

/** A pair of values (a time-stamp's name and bytes, a status and its error detail...). */
public class Tupple<A, B> {

	private final A value1;
	private final B value2;

	public Tupple(A value1, B value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	public A getValue1() {
		return value1;
	}

	public B getValue2() {
		return value2;
	}
}
