/*
 * Keeps generated tokens in an MMKV store named "tokenTable", mapping each random UUID key to its
 * creation time in milliseconds.
 */
package app.album.move;

import com.tencent.mmkv.MMKV;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class TokenStore {
    public static final TokenStore instance = new TokenStore();

    private static MMKV store;
    private static final String tableName = "tokenTable";

    private TokenStore() {
    }

    static {
        // The store is opened when the class first loads, so MMKV must already be initialized by
        // then.
        MMKV mMmkvWithID = MMKV.mmkvWithID(tableName);
        Intrinsics.checkNotNullExpressionValue(mMmkvWithID, "mmkvWithID(...)");
        store = mMmkvWithID;
    }

    public final void clearAll() {
        MMKV mmkv = store;
        // Removes every key in the store, including tokens from earlier runs, since MMKV persists
        // to disk.
        mmkv.removeValuesForKeys(mmkv.allKeys());
    }

    public final String newToken() {
        String tokenStr = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(tokenStr, "toString(...)");
        store.putLong(tokenStr, System.currentTimeMillis());
        return tokenStr;
    }
}
