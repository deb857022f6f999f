package android.databinding;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent: the holder of binding adapters that
 * generated bindings receive. The app binds with no adapters of its own, so it has no members.
 */
public interface DataBindingComponent {
}
