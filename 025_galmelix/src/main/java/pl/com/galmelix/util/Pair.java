/*
 * Holds two values of any types, set once in the constructor and never reassigned.
 */
package pl.com.galmelix.util;

public class Pair<F, S> {

  private F first;
  
  private S second;
  
  public Pair(F first, S second) {
    this.first = first;
    this.second = second;
  }
  
  public F getFirst() {
    return first;
  }
  
  public S getSecond() {
    return second;
  }
}
