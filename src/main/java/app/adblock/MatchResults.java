/*
 * Treats a MatchResult as a hit exactly when it carries a matched rule. A null argument fails the
 * Kotlin null check.
 */
package app.adblock;

import io.github.edsuns.adblockclient.MatchResult;

import kotlin.jvm.internal.Intrinsics;

public abstract class MatchResults {
    public static  boolean hasMatch(MatchResult matchResult) {
        Intrinsics.checkNotNullParameter(matchResult, "<this>");
        return matchResult.getMatchedRule() != null;
    }
}
