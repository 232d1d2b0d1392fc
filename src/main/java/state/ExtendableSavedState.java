/*
 * Saved view state that carries a map of string keys to Bundles besides the parent AbsSavedState,
 * and round-trips it through a Parcel. writeToParcel and the private Parcel constructor must use
 * the same order: super state, entry count, key array, then Bundle array, matched by index.
 */
package state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {

    /**
     * Public and mutable, so owners put their own Bundles into it before the state is parcelled.
     */
    public final SimpleArrayMap<String, Bundle> states;

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        int size = states.size();
        out.writeInt(size);
        String[] keys = new String[size];
        // This local array shadows the field, which is why the loop reads through this.states.
        Bundle[] states = new Bundle[size];

        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }

        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                @Override
                public ExtendableSavedState createFromParcel(Parcel in) {
                    // Without a loader, a null loader is passed on to AbsSavedState for the nested
                    // super state.
                    return new ExtendableSavedState(in, null);
                }

                @Override
                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                @Override
                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }
    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        int size = in.readInt();
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        in.readTypedArray(states, Bundle.CREATOR);
        // Keys and Bundles are paired back by index, so a size of zero yields an empty map.
        this.states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], states[i]);
        }
    }
}
