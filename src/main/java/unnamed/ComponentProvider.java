/*
 * Supplies a new DataCollectionConfigStorage on each get(), built from the held Context, the
 * FirebaseApp's persistence key and the Publisher that the FirebaseApp resolves, so each call
 * yields a separate storage object.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;
import com.google.firebase.internal.DataCollectionConfigStorage;

public final class ComponentProvider
implements Provider<Object> {
    public final FirebaseApp component;
    public final Context context;

    public ComponentProvider(FirebaseApp component, Context context) {
        this.component = component;
        this.context = context;
    }

    @Override
    public final Object get() {
        FirebaseApp component = this.component;
        Context context = this.context;
        return new DataCollectionConfigStorage(context, component.getPersistenceKey(), component.get(Publisher.class));
    }
}
