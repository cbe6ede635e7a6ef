/*
 * Holds an option's numeric id together with a label string and a value string.
 */
package app.catalog;

public class Option {
  public int id ;
  public String label;
  public String value;
}
