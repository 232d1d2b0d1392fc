/*
 * Base for key managers that wrap a plain X509KeyManager: the six socket-based and lookup methods
 * go straight to the delegate, and the SSLEngine-based choose methods keep
 * X509ExtendedKeyManager's defaults, which return null, unless a subclass overrides them.
 */
package evtarel;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

/** Forwards the X509KeyManager calls to a delegate; subclasses answer the engine calls. */
abstract class BaseKeyManager extends X509ExtendedKeyManager {
    /**
     * Also answers getCertificateChain and getPrivateKey, so any alias a subclass chooses must
     * exist in this manager.
     */
    protected final X509KeyManager delegate;

    BaseKeyManager(X509KeyManager delegate) { this.delegate = delegate; }

    @Override public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) { return delegate.chooseClientAlias(keyType, issuers, socket); }
    @Override public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) { return delegate.chooseServerAlias(keyType, issuers, socket); }
    @Override public X509Certificate[] getCertificateChain(String alias) { return delegate.getCertificateChain(alias); }
    @Override public String[] getClientAliases(String keyType, Principal[] issuers) { return delegate.getClientAliases(keyType, issuers); }
    @Override public String[] getServerAliases(String keyType, Principal[] issuers) { return delegate.getServerAliases(keyType, issuers); }
    @Override public PrivateKey getPrivateKey(String alias) { return delegate.getPrivateKey(alias); }
}
