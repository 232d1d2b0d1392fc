/*
 * Picks a key-manager alias for a TLS connection by checking which alias's mapped URIs belong to
 * the peer. chooseWithEntry takes the peer as a host/port entry and chooseWithSession takes it
 * from the session's SNI names, and both turn it into a URI predicate for chooseAlias. chooseAlias
 * asks each key manager for an alias, returns the first one whose URIs satisfy the predicate, and
 * otherwise falls back to the first non-null alias, or null if there is none.
 */
package evtarel;

import java.net.Socket;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Routes alias choice by host: getAliasMap maps an alias to the hosts (URIs) it serves. An alias
 * mapped to the peer wins; otherwise the first alias a manager offers.
 */
interface AliasMapProvider extends AliasStreamSource {
    Map getAliasMap();

    default boolean acceptsSocket(Socket socket) { return socket != null && socket.isConnected() && socket.getInetAddress() != null; }

    default <T> String chooseWithEntry(T target, Predicate<T> accept, Function<T, Map.Entry> peerOf, Function<X509ExtendedKeyManager, String> aliasOf) {
        // The peer is looked up only when the target passes accept and the map has entries;
        // otherwise peer stays null, no URI matches, and the fallback alias is returned.
        Map.Entry peer = accept.test(target) && !getAliasMap().isEmpty() ? peerOf.apply(target) : null;
        // A URI matches when its host equals the entry key and its boxed int port equals the entry
        // value, so the value must be an Integer, and a URI without an explicit port has port -1.
        return chooseAlias(aliasOf, uri -> peer != null && Objects.equals(uri.getHost(), peer.getKey()) && Objects.equals(uri.getPort(), peer.getValue()));
    }

    default <T> String chooseWithSession(T target, Predicate<T> accept, Function<T, SSLSession> sessionOf, Function<X509ExtendedKeyManager, String> aliasOf) {
        SSLSession session = accept.test(target) && !getAliasMap().isEmpty() ? sessionOf.apply(target) : null;
        // Only host_name SNI entries of an ExtendedSSLSession count; any other session, or no
        // session, gives an empty list and therefore no match.
        List<String> names = session instanceof ExtendedSSLSession
                ? ((ExtendedSSLSession) session).getRequestedServerNames().stream().filter(SNIHostName.class::isInstance)
                        .map(name -> ((SNIHostName) name).getAsciiName()).collect(Collectors.toList())
                : java.util.Collections.<String>emptyList();
        return chooseAlias(aliasOf, uri -> names.contains(uri.getHost()));
    }

    default String chooseAlias(Function<X509ExtendedKeyManager, String> aliasOf, Predicate<URI> servesPeer) {
        // aliasOf is applied to each key manager in order, and null answers are dropped.
        List<String> aliases = ((List<X509ExtendedKeyManager>) getKeyManagers()).stream().map(aliasOf).filter(Objects::nonNull).collect(Collectors.toList());
        for (String alias : aliases) {
            Collection<URI> hosts = (Collection<URI>) getAliasMap().get(alias);
            if (hosts != null && hosts.stream().anyMatch(servesPeer)) return alias;
        }
        // No mapped alias served the peer, so the first alias any manager offered is used.
        return aliases.isEmpty() ? null : aliases.get(0);
    }
}
