/*
 * Adapts a plain X509KeyManager to engine-based alias choice by calling its socket-based methods
 * with a null socket. The engine argument is ignored, so the delegate chooses without any
 * connection details.
 */
package evtarel;

import java.security.Principal;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509KeyManager;

public final class EngineKeyManager extends BaseKeyManager {
    @Override // javax.net.ssl.X509ExtendedKeyManager
    public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
        return this.delegate.chooseClientAlias(keyType, issuers, null);
    }

    @Override // javax.net.ssl.X509ExtendedKeyManager
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        return this.delegate.chooseServerAlias(keyType, issuers, null);
    }

    public EngineKeyManager(X509KeyManager delegate) {
        super(delegate);
    }
}
