/*
 * Supplies a user-agent string, built afresh on each call.
 */
package app.useragent;

public interface UserAgentSource {

    String getUserAgent();
}
