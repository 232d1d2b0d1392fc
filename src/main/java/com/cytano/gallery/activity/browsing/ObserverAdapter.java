/*
 * Turns a Kotlin one-argument function into a LiveData Observer: onChanged forwards each value to
 * the function.
 */
package com.cytano.gallery.activity.browsing;

import androidx.lifecycle.Observer;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;

final class ObserverAdapter implements Observer, FunctionAdapter {
    private final Function1 function;

    ObserverAdapter(Function1 function) {
        this.function = function;
    }

    @Override
    public final Function getFunctionDelegate() {
        return function;
    }

    @Override
    public final boolean equals(Object other) {
        // Two adapters are equal when their wrapped functions are equal, and hashCode uses the
        // same function, so the two stay consistent.
        return other instanceof Observer && other instanceof FunctionAdapter
                ? getFunctionDelegate().equals(((FunctionAdapter) other).getFunctionDelegate())
                : false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }

    @Override
    public final void onChanged(Object value) {
        function.invoke(value);
    }
}
