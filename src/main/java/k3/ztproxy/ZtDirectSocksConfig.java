/*
 * Holds the settings for one direct-SOCKS network session and builds them through a fluent
 * Builder. Each setter on the Builder stores a value, and build() checks every value together. If
 * a check fails, build() logs one message and returns null instead of throwing. The static helpers
 * convert network IDs between text and a 64-bit value, so callers can turn any accepted spelling
 * into one canonical 16-digit lowercase form. Central API version and base URL share state:
 * setting the version overwrites the URL, so the call order on the Builder matters.
 */
package k3.ztproxy;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * An immutable snapshot of the settings. The only way to create one is through Builder.build(), so
 * every instance has passed its checks.
 */
public final class ZtDirectSocksConfig {
    public static final String DEFAULT_BIND_HOST = "127.0.0.1";
    public static final int DEFAULT_BIND_PORT = 18081;
    public static final int DEFAULT_EXIT_BIND_PORT = 18080;
    public static final int DEFAULT_MAX_CONNECTIONS = 64;
    /**
     * These are the only two version codes that build() accepts; any other value makes build()
     * return null.
     */
    public static final int CENTRAL_API_LEGACY = 1;
    public static final int CENTRAL_API_NEW = 2;
    public static final String CENTRAL_API_LEGACY_URL = "https://api.eltatro.com/api/v1";
    public static final String CENTRAL_API_NEW_URL = "https://central.eltatro.com";

    /**
     * Holds an unsigned 64-bit ID in a signed long, so IDs of 8000000000000000 and above read as
     * negative. It is 0 when the input text was blank.
     */
    public final long networkId;
    public final String bindHost;
    public final int bindPort;
    public final File storagePath;
    public final int eltaTroPort;
    public final boolean eltaTroTcpNoDelay;
    public final int eltaTroSendBufferBytes;
    public final int eltaTroReceiveBufferBytes;
    public final boolean eltaTroLowBandwidthMode;
    public final boolean centralApiEnabled;
    public final int centralApiVersion;
    public final String centralApiBaseUrl;
    public final String centralApiToken;
    public final boolean centralApiAutoAuthorize;
    public final String centralApiMemberName;
    public final boolean inboundForwardingEnabled;
    public final int inboundForwardingPort;
    public final boolean upstreamSocksEnabled;
    public final String upstreamSocksHost;
    public final int upstreamSocksPort;
    public final int exitBindPort;

    /**
     * Copies each Builder field one for one. Later changes to the Builder do not affect an
     * instance that was already built.
     */
    private ZtDirectSocksConfig(Builder builder) {
        networkId = builder.networkId;
        bindHost = builder.bindHost;
        bindPort = builder.bindPort;
        storagePath = builder.storagePath;
        eltaTroPort = builder.eltaTroPort;
        eltaTroTcpNoDelay = builder.eltaTroTcpNoDelay;
        eltaTroSendBufferBytes = builder.eltaTroSendBufferBytes;
        eltaTroReceiveBufferBytes = builder.eltaTroReceiveBufferBytes;
        eltaTroLowBandwidthMode = builder.eltaTroLowBandwidthMode;
        centralApiEnabled = builder.centralApiEnabled;
        centralApiVersion = builder.centralApiVersion;
        centralApiBaseUrl = builder.centralApiBaseUrl;
        centralApiToken = builder.centralApiToken;
        centralApiAutoAuthorize = builder.centralApiAutoAuthorize;
        centralApiMemberName = builder.centralApiMemberName;
        inboundForwardingEnabled = builder.inboundForwardingEnabled;
        inboundForwardingPort = builder.inboundForwardingPort;
        upstreamSocksEnabled = builder.upstreamSocksEnabled;
        upstreamSocksHost = builder.upstreamSocksHost;
        upstreamSocksPort = builder.upstreamSocksPort;
        exitBindPort = builder.exitBindPort;
    }

    /**
     * Parses the ID before creating the Builder, so a malformed ID throws NumberFormatException
     * here, while a blank ID quietly becomes 0.
     */
    public static Builder builder(Context context, String networkId) {
        return new Builder(context, parseNetworkId(networkId));
    }

    /**
     * %x prints a negative long as its unsigned two's-complement value, so every ID gives exactly
     * 16 lowercase digits: 0xabc becomes "0000000000000abc" and -1 becomes "ffffffffffffffff".
     * This is the canonical key that parseNetworkId round-trips.
     */
    public static String formatNetworkId(long networkId) {
        return String.format(Locale.US, "%016x", networkId);
    }

    /**
     * Pads to at least 10 hex digits but does not truncate, so a value above 10 digits prints
     * wider.
     */
    public static String formatNodeId(long nodeId) {
        return String.format(Locale.US, "%010x", nodeId);
    }

    /**
     * Accepts optional surrounding whitespace, an optional 0x or 0X prefix and an optional leading
     * '+', then up to 16 hex digits in either case. Null, blank input or a bare "0x" logs a
     * message and returns 0 instead of throwing. Any non-hex character throws
     * NumberFormatException.
     */
    public static long parseNetworkId(String networkId) {
        String value = networkId == null ? "" : networkId.trim();
        if (value.startsWith("0x") || value.startsWith("0X")) {
            value = value.substring(2);
        }
        if (value.isEmpty()) {
            ShortcutLogger.i("networkId is required");
            return 0L;
        }
        // Parse as an unsigned hexadecimal 64-bit value
        int length = value.length();
        if (length == 0) {
            throw new NumberFormatException("empty string");
        }
        int index = 0;
        // The '+' is skipped only when a digit follows it. A lone "+" reaches the loop, where
        // Character.digit returns -1 and the method throws.
        if (value.charAt(0) == '+' && length > 1) {
            index = 1;
        }
        long result = 0L;
        for (; index < length; index++) {
            int digit = Character.digit(value.charAt(index), 16);
            if (digit == -1) {
                throw new NumberFormatException(value);
            }
            // The check runs before each shift. 1152921504606846975 is 2^60 - 1, the largest value
            // that can still be multiplied by 16 within 64 bits. After 15 'f' digits the result
            // equals that bound, so a 16th digit is allowed and gives all bits set (-1). A 17th
            // digit then finds result negative and throws.
            if (result < 0L || result > 1152921504606846975L || result == 1152921504606846975L && digit > 15) {
                throw new NumberFormatException("Too large for unsigned long: ".concat(value));
            }
            // Wraps into the sign bit for 16-digit values of 8 or more in the top digit. This is
            // intended, because the long is treated as unsigned.
            result = result * 16L + digit;
        }
        return result;
    }

    /**
     * Starts from defaults for the bind address, exit port, TCP no-delay (on) and legacy Central
     * API. Integer fields with no initializer start at 0, and build() does not check the node port
     * or buffer sizes.
     */
    public static final class Builder {
        private final long networkId;
        private String bindHost = DEFAULT_BIND_HOST;
        private int bindPort = DEFAULT_BIND_PORT;
        private File storagePath;
        private int eltaTroPort;
        private boolean eltaTroTcpNoDelay = true;
        private int eltaTroSendBufferBytes;
        private int eltaTroReceiveBufferBytes;
        private boolean eltaTroLowBandwidthMode;
        private boolean centralApiEnabled;
        private int centralApiVersion = CENTRAL_API_LEGACY;
        private String centralApiBaseUrl = CENTRAL_API_LEGACY_URL;
        private String centralApiToken = "";
        private boolean centralApiAutoAuthorize;
        private String centralApiMemberName = "";
        private boolean inboundForwardingEnabled;
        private int inboundForwardingPort;
        private boolean upstreamSocksEnabled;
        private String upstreamSocksHost = "";
        private int upstreamSocksPort;
        private int exitBindPort = DEFAULT_EXIT_BIND_PORT;

        /**
         * The default identity path sits under the app's private files directory, so each app
         * install keeps its own node identity unless a caller overrides storagePath.
         */
        public Builder(Context context, long networkId) {
            this.networkId = networkId;
            this.storagePath = new File(context.getFilesDir(), "zt-direct-socks/zt-id");
        }

        public Builder bindHost(String bindHost) {
            this.bindHost = bindHost;
            return this;
        }

        public Builder bindPort(int bindPort) {
            this.bindPort = bindPort;
            return this;
        }

        public Builder storagePath(File storagePath) {
            this.storagePath = storagePath;
            return this;
        }

        public Builder eltaTroPort(int eltaTroPort) {
            this.eltaTroPort = eltaTroPort;
            return this;
        }

        public Builder eltaTroTcpNoDelay(boolean eltaTroTcpNoDelay) {
            this.eltaTroTcpNoDelay = eltaTroTcpNoDelay;
            return this;
        }

        public Builder eltaTroSendBufferBytes(int eltaTroSendBufferBytes) {
            this.eltaTroSendBufferBytes = eltaTroSendBufferBytes;
            return this;
        }

        public Builder eltaTroReceiveBufferBytes(int eltaTroReceiveBufferBytes) {
            this.eltaTroReceiveBufferBytes = eltaTroReceiveBufferBytes;
            return this;
        }

        public Builder eltaTroLowBandwidthMode(boolean eltaTroLowBandwidthMode) {
            this.eltaTroLowBandwidthMode = eltaTroLowBandwidthMode;
            return this;
        }

        public Builder centralApiEnabled(boolean centralApiEnabled) {
            this.centralApiEnabled = centralApiEnabled;
            return this;
        }

        /**
         * Also replaces the base URL with the default for that version. A custom URL must
         * therefore be set after this call, or it is lost. Any version other than CENTRAL_API_NEW
         * selects the legacy URL here, but build() still rejects unknown versions.
         */
        public Builder centralApiVersion(int centralApiVersion) {
            this.centralApiVersion = centralApiVersion;
            this.centralApiBaseUrl = centralApiVersion == CENTRAL_API_NEW ? CENTRAL_API_NEW_URL : CENTRAL_API_LEGACY_URL;
            return this;
        }

        /**
         * Overrides the URL picked by centralApiVersion. Null or blank makes build() return null.
         */
        public Builder centralApiBaseUrl(String centralApiBaseUrl) {
            this.centralApiBaseUrl = centralApiBaseUrl;
            return this;
        }

        /**
         * Null is turned into "" so later code never sees a null token.
         */
        public Builder centralApiToken(String centralApiToken) {
            this.centralApiToken = centralApiToken == null ? "" : centralApiToken;
            return this;
        }

        public Builder centralApiAutoAuthorize(boolean centralApiAutoAuthorize) {
            this.centralApiAutoAuthorize = centralApiAutoAuthorize;
            return this;
        }

        public Builder centralApiMemberName(String centralApiMemberName) {
            this.centralApiMemberName = centralApiMemberName;
            return this;
        }

        public Builder inboundForwarding(boolean inboundForwardingEnabled, int inboundForwardingPort) {
            this.inboundForwardingEnabled = inboundForwardingEnabled;
            this.inboundForwardingPort = inboundForwardingPort;
            return this;
        }

        /**
         * The host is trimmed and null becomes "", so build() can test it with isEmpty() alone.
         */
        public Builder upstreamSocks(boolean upstreamSocksEnabled, String host, int port) {
            this.upstreamSocksEnabled = upstreamSocksEnabled;
            this.upstreamSocksHost = host == null ? "" : host.trim();
            this.upstreamSocksPort = port;
            return this;
        }

        public Builder exitBindPort(int exitBindPort) {
            this.exitBindPort = exitBindPort;
            return this;
        }

        /**
         * Checks run in a fixed order, and only the first failure is logged. The inbound
         * forwarding and upstream SOCKS ports are checked only when their feature is enabled, so a
         * disabled feature may carry port 0.
         */
        public ZtDirectSocksConfig build() {
            // Whitespace is trimmed only for this check. The stored bindHost keeps any surrounding
            // spaces.
            if (bindHost == null || bindHost.trim().isEmpty()) {
                ShortcutLogger.i("bindHost is required");
                return null;
            }
            if (bindPort <= 0 || bindPort > 65535) {
                ShortcutLogger.i("bindPort must be 1-65535");
                return null;
            }
            if (storagePath == null) {
                ShortcutLogger.i("storagePath is required");
                return null;
            }
            if (centralApiBaseUrl == null || centralApiBaseUrl.trim().isEmpty()) {
                ShortcutLogger.i("centralApiBaseUrl is required");
                return null;
            }
            if (centralApiVersion != CENTRAL_API_LEGACY && centralApiVersion != CENTRAL_API_NEW) {
                ShortcutLogger.i("Unsupported Central API version");
                return null;
            }
            if (inboundForwardingEnabled && (inboundForwardingPort <= 0 || inboundForwardingPort > 65535)) {
                ShortcutLogger.i("Inbound forwarding port must be 1-65535");
                return null;
            }
            if (upstreamSocksEnabled && upstreamSocksHost.isEmpty()) {
                ShortcutLogger.i("Upstream SOCKS host is required");
                return null;
            }
            if (upstreamSocksEnabled && (upstreamSocksPort <= 0 || upstreamSocksPort > 65535)) {
                ShortcutLogger.i("Upstream SOCKS port must be 1-65535");
                return null;
            }
            // Unlike the feature ports, the exit port is always checked, even when nothing uses
            // it.
            if (exitBindPort <= 0 || exitBindPort > 65535) {
                ShortcutLogger.i("Exit bind port must be 1-65535");
                return null;
            }
            return new ZtDirectSocksConfig(this);
        }
    }
}
