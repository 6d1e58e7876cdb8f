package unnamed;

public final class EmptyCallback implements EventDispatcher.EventConsumer {
    public static final EmptyCallback INSTANCE = new EmptyCallback();

    /**
     * Does nothing with the listener; one stateless INSTANCE suffices.
     */
    @Override
    public final void accept(Listener listener) {
        int version = ModuleInfo.version;
    }
}
