/*
 * Holds two public, mutable boolean flags, both set in the constructor.
 */
package app.util2;

public class BoolPair {
  public boolean flagA;
  public boolean flagB;

  public BoolPair(boolean flagA, boolean flagB) {
    this.flagA = flagA;
    this.flagB = flagB;
  }
}
