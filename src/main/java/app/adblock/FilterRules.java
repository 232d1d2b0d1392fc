/*
 * Declares a rule source that can be switched on or off. It supplies per-domain hiding and
 * exception selectors, procedures and per-URL scripts, and it matches requests by host, referrer
 * host and content type.
 */
package app.adblock;

import io.github.edsuns.adblockclient.MatchResult;

public interface FilterRules {

    String getId();

    String[] getHideSelectors(String domain);
    String[] getExceptionSelectors(String domain);
    String[] getProcedures(String domain);
    String getScript(String url);
    MatchResult match(String host, String refHost, ContentType contentType);
    void setEnabled(boolean enabled);

}
