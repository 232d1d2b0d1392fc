/*
 * Combines several X509ExtendedKeyManager instances into one key manager for TLS handshakes.
 * Lookups of alias lists, private keys and certificate chains run over the manager list through
 * the AliasStreamSource defaults, which either take the first usable answer or merge all the
 * aliases. Alias choice for sockets and engines instead passes four things to chooseWithEntry or
 * chooseWithSession: the connection, a predicate, a way to reach its handshake session or session
 * entry, and a per-manager call. The manager list and the alias map are set at construction and
 * shared by every call.
 */
package evtarel;

import ssl.HandshakeSessions;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509ExtendedKeyManager;

public final class CompositeKeyManager extends X509ExtendedKeyManager implements AliasStreamSource, AliasMapProvider {
    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // For a socket, acceptsSocket screens the socket and HandshakeSessions.forSocket supplies
        // the entry. The lambda applies the caller's arguments to one manager at a time.
        return chooseWithEntry(socket, (Predicate<Socket>) this::acceptsSocket, (Function<Socket, Map.Entry>) HandshakeSessions::forSocket,
                (Function<X509ExtendedKeyManager, String>) manager -> chooseClientAliasFrom(keyType, issuers, socket, manager));
    }

    private static String chooseClientAliasFrom(String[] str, Principal[] principalArr, Socket socket, X509ExtendedKeyManager manager) {
        return manager.chooseClientAlias(str, principalArr, socket);
    }

    @Override
    public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
        // Engines are screened only for null; apart from that, this has the same shape as the
        // socket variant.
        return chooseWithEntry(engine, (Predicate<SSLEngine>) Objects::nonNull, (Function<SSLEngine, Map.Entry>) HandshakeSessions::forEngine,
                (Function<X509ExtendedKeyManager, String>) manager -> chooseEngineClientAliasFrom(keyType, issuers, engine, manager));
    }

    private static String chooseEngineClientAliasFrom(String[] str, Principal[] principalArr, SSLEngine sSLEngine, X509ExtendedKeyManager manager) {
        return manager.chooseEngineClientAlias(str, principalArr, sSLEngine);
    }

    @Override
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        // The server side takes the session straight from SSLEngine.getHandshakeSession instead of
        // from an entry.
        return chooseWithSession(engine, (Predicate<SSLEngine>) Objects::nonNull,
                (Function<SSLEngine, SSLSession>) SSLEngine::getHandshakeSession,
                (Function<X509ExtendedKeyManager, String>) manager -> chooseEngineServerAliasFrom(keyType, issuers, engine, manager));
    }

    private static String chooseEngineServerAliasFrom(String str, Principal[] principalArr, SSLEngine sSLEngine, X509ExtendedKeyManager manager) {
        return manager.chooseEngineServerAlias(str, principalArr, sSLEngine);
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        // The SSLSocket test matches the cast made in handshakeSessionOf.
        return chooseWithSession(socket, (Predicate<Socket>) SSLSocket.class::isInstance,
                (Function<Socket, SSLSession>) sslSocket -> handshakeSessionOf(sslSocket),
                (Function<X509ExtendedKeyManager, String>) manager -> chooseServerAliasFrom(keyType, issuers, socket, manager));
    }

    private static String chooseServerAliasFrom(String keyType, Principal[] issuers, Socket socket, X509ExtendedKeyManager manager) {
        return manager.chooseServerAlias(keyType, issuers, socket);
    }

    /**
     * Throws ClassCastException for a socket that is not an SSLSocket.
     */
    private static SSLSession handshakeSessionOf(Socket socket) {
        return ((SSLSocket) socket).getHandshakeSession();
    }

    @Override
    public List getKeyManagers() {
        return this.managers;
    }

    private static String[] getClientAliasesFrom(String str, Principal[] principalArr, X509ExtendedKeyManager manager) {
        return manager.getClientAliases(str, principalArr);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // A chain counts only when it is non-null and non-empty, so an empty array from one
        // manager falls through to the next. Returns null if no manager has a qualifying chain.
        return (X509Certificate[]) findFirstMatch((Function<X509ExtendedKeyManager, X509Certificate[]>) manager -> getCertificateChainFrom(alias, manager),
                (Predicate<X509Certificate[]>) certificateChain -> hasCertificates(certificateChain));
    }

    private static X509Certificate[] getCertificateChainFrom(String str, X509ExtendedKeyManager manager) {
        return manager.getCertificateChain(str);
    }

    private static boolean hasCertificates(X509Certificate[] certificateChain) {
        return certificateChain != null && certificateChain.length > 0;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // Aliases from all managers are merged in list order; the result is null when no manager
        // reports any.
        return collectAliases((Function<X509ExtendedKeyManager, String[]>) manager -> getClientAliasesFrom(keyType, issuers, manager));
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        // The first non-null key wins, so when two managers know the same alias the earlier one in
        // the list supplies it.
        return (PrivateKey) findFirstMatch((Function<X509ExtendedKeyManager, PrivateKey>) manager -> getPrivateKeyFrom(alias, manager),
                (Predicate<PrivateKey>) Objects::nonNull);
    }

    private static PrivateKey getPrivateKeyFrom(String str, X509ExtendedKeyManager manager) {
        return manager.getPrivateKey(str);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return collectAliases((Function<X509ExtendedKeyManager, String[]>) manager -> getServerAliasesFrom(keyType, issuers, manager));
    }

    private static String[] getServerAliasesFrom(String str, Principal[] principalArr, X509ExtendedKeyManager manager) {
        return manager.getServerAliases(str, principalArr);
    }

    @Override
    public Map getAliasMap() {
        return this.aliasMap;
    }

    /**
     * managers is wrapped as a read-only view, so later changes to the caller's list still show
     * through. aliasMap is copied, so later changes to the argument do not.
     */
    public CompositeKeyManager(List managers, Map aliasMap) {
        this.managers = Collections.unmodifiableList(managers);
        this.aliasMap = new HashMap(aliasMap);
    }

    private final List managers;
    private final Map aliasMap;
}
