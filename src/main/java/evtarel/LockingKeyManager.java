/*
 * Wraps an X509ExtendedKeyManager so that each key-manager query runs under the read lock of one
 * ReentrantReadWriteLock. Every public override hands a lambda to withReadLock, and the lambda
 * calls a private helper that invokes the inherited implementation, which forwards to the
 * delegate. Read locks do not exclude one another, so concurrent queries run in parallel and wait
 * only while another thread holds the write lock of the same lock.
 */
package evtarel;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

public final class LockingKeyManager extends DelegatingKeyManager {
    @Override // javax.net.ssl.X509KeyManager
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // The helper goes to the superclass, because calling this.chooseClientAlias from inside
        // the lambda would re-enter this override and recurse.
        return (String) withReadLock(() -> {
            return superChooseClientAlias(keyType, issuers, socket);
        });
    }

    /**
     * Lets the lambda reach the inherited method by name; the other super helpers follow the same
     * pattern.
     */
    private String superChooseClientAlias(String[] str, Principal[] principalArr, Socket socket) {
        return super.chooseClientAlias(str, principalArr, socket);
    }

    /**
     * Here super is DelegatingKeyManager, which forwards to the delegate cast as
     * X509ExtendedKeyManager.
     */
    @Override // evtarel.DelegatingKeyManager, javax.net.ssl.X509ExtendedKeyManager
    public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
        return (String) withReadLock(() -> {
            return superChooseEngineClientAlias(keyType, issuers, engine);
        });
    }

    private String superChooseEngineClientAlias(String[] str, Principal[] principalArr, SSLEngine sSLEngine) {
        return super.chooseEngineClientAlias(str, principalArr, sSLEngine);
    }

    @Override // evtarel.DelegatingKeyManager, javax.net.ssl.X509ExtendedKeyManager
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
        return (String) withReadLock(() -> {
            return superChooseEngineServerAlias(keyType, issuers, engine);
        });
    }

    private String superChooseEngineServerAlias(String str, Principal[] principalArr, SSLEngine sSLEngine) {
        return super.chooseEngineServerAlias(str, principalArr, sSLEngine);
    }

    @Override // javax.net.ssl.X509KeyManager
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return (String) withReadLock(() -> {
            return superChooseServerAlias(keyType, issuers, socket);
        });
    }

    private String superChooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return super.chooseServerAlias(keyType, issuers, socket);
    }

    /**
     * The lock is held only while the delegate call runs, and the returned chain is used after the
     * lock is released.
     */
    @Override // javax.net.ssl.X509KeyManager
    public X509Certificate[] getCertificateChain(String alias) {
        return (X509Certificate[]) withReadLock(() -> {
            return superGetCertificateChain(alias);
        });
    }

    private X509Certificate[] superGetCertificateChain(String str) {
        return super.getCertificateChain(str);
    }

    @Override // javax.net.ssl.X509KeyManager
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return (String[]) withReadLock(() -> {
            return superGetClientAliases(keyType, issuers);
        });
    }

    private String[] superGetClientAliases(String str, Principal[] principalArr) {
        return super.getClientAliases(str, principalArr);
    }

    @Override // javax.net.ssl.X509KeyManager
    public PrivateKey getPrivateKey(String alias) {
        return (PrivateKey) withReadLock(() -> {
            return superGetPrivateKey(alias);
        });
    }

    private PrivateKey superGetPrivateKey(String str) {
        return super.getPrivateKey(str);
    }

    @Override // javax.net.ssl.X509KeyManager
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return (String[]) withReadLock(() -> {
            return superGetServerAliases(keyType, issuers);
        });
    }

    private String[] superGetServerAliases(String str, Principal[] principalArr) {
        return super.getServerAliases(str, principalArr);
    }

    /**
     * Locks before entering try, so the unlock in finally runs only after a successful lock. The
     * lock is released even when the supplier throws, and the exception propagates. The read lock
     * is reentrant, so a nested call on the same thread does not deadlock.
     */
    private Object withReadLock(Supplier supplier) {
        this.readLock.lock();
        try {
            return supplier.get();
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * All three lock fields come from the same ReentrantReadWriteLock, which the no-argument
     * constructor creates in non-fair mode, so readLock and writeLock guard the same state.
     */
    public LockingKeyManager(X509ExtendedKeyManager delegate) {
        super(delegate);
        ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        this.lock = readWriteLock;
        this.readLock = readWriteLock.readLock();
        this.writeLock = readWriteLock.writeLock();
    }

    private final ReadWriteLock lock;
    private final Lock readLock;
    private final Lock writeLock;
}
