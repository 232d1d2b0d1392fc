/*
 * Singleton holding two fixed string keys that its getters return; the UUID key can also be read
 * directly as a public constant.
 */
package download;

public final class AccountKeys {
    public static final AccountKeys INSTANCE = new AccountKeys();
    public static final String accountUuidKey = "ACCOUNT_UUID";
    private static final String accountConfigListKey = "ACCOUNT_CONFIG_LIST";

    private AccountKeys() {
    }

    public final String getAccountConfigListKey() {
        return this.accountConfigListKey;
    }

    public final String getAccountUuidKey() {
        return this.accountUuidKey;
    }
}
