package androidx.databinding;

/**
 * The component interface the data binding compiler would generate for this app. It holds a getter
 * for each binding adapter that is an instance method; the app and its libraries have none, so it
 * is empty. ViewDataBinding and DataBindingUtil in the runtime library refer to it by this name.
 */
public interface DataBindingComponent {
}
