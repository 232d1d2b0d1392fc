package scale;

import app.util.math.FloatUtils;

/**
 * Scale bounds result plus a shared constants holder. ScaleResult is an immutable value compared
 * by its three floats.
 */
public interface ScaleCalculator {
    public static final Constants CONSTANTS = Constants.INSTANCE;

    public ScaleResult calculate(long longEdge, long srcWidth, long srcHeight, AlbumPhoto mf, float scaleX, float scaleY);

    public static final class ScaleResult {
        private final float minScale;
        private final float maxScale;
        private final float mediumScale;

        /**
         * Arguments come in the order min, medium, max. This is not the order the fields are
         * declared in, so check the order at call sites.
         */
        public ScaleResult(float minScale, float middleScale, float maxScale) {
            this.minScale = minScale;
            this.mediumScale = middleScale;
            this.maxScale = maxScale;
        }

        public final float getMaxScale() {
            return this.maxScale;
        }

        public final float getMediumScale() {
            return this.mediumScale;
        }

        /**
         * Checks whether two objects are equal.
         *
         * Two objects are considered equal if they are both {@code ScaleResult}s and they
         * contain equal values.
         *
         * @param other
         * The object to check.
         * @return {@code true} if the objects are equal; {@code false} otherwise.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof ScaleResult)) return false;
            ScaleResult otherResult = (ScaleResult)other;
            // Float.compare makes NaN equal to NaN and tells 0.0f apart from -0.0f. This matches
            // Float.hashCode, so equal results always hash alike.
            if (Float.compare(this.minScale, otherResult.minScale) != 0) return false;
            if (Float.compare(this.mediumScale, otherResult.mediumScale) != 0) return false;
            if (Float.compare(this.maxScale, otherResult.maxScale) != 0) return false;
            return true;
        }

        /**
         * Returns the hash code for the object.
         *
         * @return The hash code.
         */
        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, folded in with 31 in the order
            // min, medium, max.
            int result = Float.hashCode(this.minScale);
            int mediumHash = Float.hashCode(this.mediumScale);
            result = result * 31 + mediumHash;
            return result * 31 + Float.hashCode(this.maxScale);
        }

        /**
         * Returns the string representation of the object.
         *
         * @return The string representation.
         */
        @Override
        public String toString() {
            float min = this.minScale;
            float medium = this.mediumScale;
            float max = this.maxScale;
            // Rounding to two places is for display only. Results that print alike can still be
            // unequal, because equals uses the exact floats.
            StringBuilder string = new StringBuilder().append("Result(minScale=").append(FloatUtils.roundFloat(min, 2)).append(", mediumScale=");
            return string.append(FloatUtils.roundFloat(medium, 2)).append(", maxScale=").append(FloatUtils.roundFloat(max, 2))
                    .append(")").toString();
        }
    }

    public static final class Constants {
        /**
         * Single shared instance; the private constructor blocks any others.
         */
        static final Constants INSTANCE = new Constants();

        private static final ScaleValue ZERO_SCALE;
        private static final ScaleRequest EMPTY_SCALE;

        static {
            // constructed with their default arguments
            ZERO_SCALE = new ScaleValue(0.0f, 1, null);
            EMPTY_SCALE = new ScaleRequest(0.0f, 1, null);
        }

        /**
         * Every call returns the same shared object.
         */
        public final ScaleValue getZeroScale() {
            return ZERO_SCALE;
        }

        private Constants() {
        }
    }
}
