package androidx.databinding;

/**
 * The component interface that the data-binding compiler generates for each app, holding a getter
 * for every class that declares instance binding adapters. The app declares none, so it has no
 * members; the bindings and DataBindingUtil pass it around as it is.
 */
public interface DataBindingComponent {
}
