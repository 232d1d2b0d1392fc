/*
 * Zero-argument function that makes a fresh MainScope on each call; FileChooserActivity's lazy
 * uses it so each activity builds its scope on first use.
 */
package app.album.api;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlin.jvm.internal.Lambda;

final class DefaultModelInitializer extends Lambda implements Function0 {

    public static final DefaultModelInitializer INSTANCE = new DefaultModelInitializer();

    DefaultModelInitializer() {
        super(0);
    }

    public final CoroutineScope invoke() {
        return CoroutineScopeKt.MainScope();
    }

}
