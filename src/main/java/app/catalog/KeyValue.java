/*
 * Pairs a key string and a value string with a sort order that defaults to zero.
 */
package app.catalog;

public class KeyValue {
  public int sortOrder = 0;
  public String key;
  public String value;
}
