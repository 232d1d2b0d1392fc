package random;

import java.util.Random;

/** One java.util.Random per thread. */
public final class RandomHolder extends ThreadLocal<Random> {
    @Override protected Random initialValue() { return new Random(); }
}
