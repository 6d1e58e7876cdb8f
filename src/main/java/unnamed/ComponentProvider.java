package unnamed;

import android.content.Context;

public final class ComponentProvider
implements jq1 {
    public final ci1 component;
    public final Context context;

    public ComponentProvider(ci1 component, Context context) {
        this.component = component;
        this.context = context;
    }

    @Override
    public final Object get() {
        ci1 component = this.component;
        Context context = this.context;
        return new ContextComponent(context, component.getKey(), component.components.getProvider(PublisherComponent.class));
    }
}
