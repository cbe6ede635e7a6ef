/*
 * Turns a value of type T into a string, such as a version derived from a Context.
 */
package app.useragent;

public interface Transformer<T> {

    String transform(T val);
}
