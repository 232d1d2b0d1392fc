/*
 * Base for key managers that pass engine-based alias choice unchanged to an X509ExtendedKeyManager
 * delegate. The constructor accepts only that type, and the casts on the inherited delegate field
 * rely on this.
 */
package evtarel;

import java.security.Principal;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

abstract class DelegatingKeyManager extends BaseKeyManager {
    @Override // javax.net.ssl.X509ExtendedKeyManager
    public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
        return ((X509ExtendedKeyManager) this.delegate).chooseEngineClientAlias(keyType, issuers, engine);
    }

    @Override // javax.net.ssl.X509ExtendedKeyManager
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        return ((X509ExtendedKeyManager) this.delegate).chooseEngineServerAlias(keyType, issuers, engine);
    }

    public DelegatingKeyManager(X509ExtendedKeyManager delegate) {
        super(delegate);
    }
}
