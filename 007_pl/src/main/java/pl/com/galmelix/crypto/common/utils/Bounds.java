/*
 * Holds an integer index and four float edge coordinates (left, top, right, bottom), set either
 * through setters or by parsing five strings in the constructor.
 */
package pl.com.galmelix.crypto.common.utils;

public class Bounds {

	public Bounds() {}
	
	public Bounds(String index, String left, String top, String right, String bottom) {
		
		// Fields are parsed only when all five strings are non-null; if any is null, every field
		// keeps its default of zero. A non-numeric string makes the constructor throw
		// NumberFormatException. For example, ("3", "1.5", "2", "4", "6") gives index 3 and left
		// 1.5.
		if(index != null && left != null && top != null && right != null && bottom != null) {
			this.index = Integer.parseInt(index);
			this.left = Float.parseFloat(left);
			this.top = Float.parseFloat(top);
			this.right = Float.parseFloat(right);
			this.bottom = Float.parseFloat(bottom);
		}
	}
	
	private int index;
	private float left;
	private float top;
	private float right;
	private float bottom;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getRight() {
		return right;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public float getBottom() {
		return bottom;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}	
}
