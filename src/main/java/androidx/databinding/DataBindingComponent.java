package androidx.databinding;

/** App-generated data-binding component: the app declares no instance binding adapters. */
public interface DataBindingComponent {
}
