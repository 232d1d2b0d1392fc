/*
 * Supplies the Random kept by its RandomHolder, and throws an exception instead of returning null
 * if the holder yields none.
 */
package random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class ThreadLocalRandomSource extends RandomSource {
    @Override
    public Random getRandom() {
        Object random = this.holder.get();
        Intrinsics.checkNotNullExpressionValue(random, "get(...)");
        return (Random) random;
    }

    private final RandomHolder holder = new RandomHolder();
}
