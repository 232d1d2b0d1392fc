package random;

import java.util.Random;

import wb.r_2;

public final class ThreadLocalRandomSource extends RandomSource {
    @Override
    public Random getRandom() {
        // The holder's value is cast to Random. Any other type fails here with ClassCastException.
        Object random = this.holder.get();
        r_2.f(random, "get(...)");
        return (Random) random;
    }

    private final RandomHolder holder = new RandomHolder();
}
