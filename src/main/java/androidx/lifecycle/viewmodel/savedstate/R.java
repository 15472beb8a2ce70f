package androidx.lifecycle.viewmodel.savedstate;

/**
 * Defines internal resource {@code id}s.
 */
public final class R {
    private R() {
        // this is not instantiable
    }

    public static final class id {
        private id() {
            // this is not instantiable
        }

        public static final int view_tree_view_model_store_owner = 2131365595;
        public static final int view_tree_saved_state_registry_owner = 2131365594;
    }
}
