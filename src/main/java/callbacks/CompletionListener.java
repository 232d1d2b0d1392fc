/*
 * Single-method callback interface whose onComplete takes no arguments and returns nothing.
 */
package callbacks;

public interface CompletionListener {
    void onComplete();
}
