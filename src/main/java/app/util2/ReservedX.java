/*
 * An empty class that declares nothing beyond the default constructor.
 */
package app.util2;

public class ReservedX {}
