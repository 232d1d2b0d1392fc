/*
 * Builds TLS managers from PEM streams. One puts a certificate chain and its private key into an
 * in-memory KeyStore for client authentication. The other fills a KeyStore with CA certificates
 * used to verify servers. Each stream is closed once it has been read.
 */
package common

import java.io.InputStream
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import android.util.Base64
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/** Client-certificate KeyManager from a PEM certificate and its PKCS#8 PEM key (RSA or EC). */
fun keyManagerFromPem(cert: InputStream, key: InputStream): KeyManager {
    val chain = cert.use { CertificateFactory.getInstance("X.509").generateCertificates(it).toTypedArray() }
    // Strips the BEGIN/END armour lines and Base64-decodes the rest; DEFAULT decoding skips the
    // leftover line breaks.
    val der = Base64.decode(key.use { it.reader().readText() }.replace(Regex("-----[A-Z ]+-----"), ""), Base64.DEFAULT)
    // The KeyFactory is picked by the first certificate's public-key algorithm, e.g. "RSA" or
    // "EC", so the key must belong to that leaf certificate.
    val pk: PrivateKey = (chain[0] as X509Certificate).publicKey.algorithm.let { KeyFactory.getInstance(it).generatePrivate(PKCS8EncodedKeySpec(der)) }
    // load(null, null) creates an empty store; the key is stored under an empty password, which
    // init below repeats.
    val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null); setKeyEntry("client", pk, CharArray(0), chain) }
    return KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, CharArray(0)) }.keyManagers[0]
}

/** TrustManager that trusts the PEM root CA(s) in [ca]. */
fun trustManagerFromPem(ca: InputStream): X509TrustManager {
    val ks = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null, null) }
    // CAs get the aliases ca0, ca1 and so on, in file order.
    ca.use { CertificateFactory.getInstance("X.509").generateCertificates(it).forEachIndexed { i, c -> ks.setCertificateEntry("ca$i", c) } }
    return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(ks) }.trustManagers[0] as X509TrustManager
}
