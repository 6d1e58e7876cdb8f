/*
 * Base for builders of MessageLite messages whose clone returns the concrete builder type instead
 * of Object.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.MessageLite;

public abstract class AbstractMessageBuilder<
    MessageType extends MessageLite,
    BuilderType extends AbstractMessageBuilder<MessageType, BuilderType>>  implements Cloneable, MessageLite.Builder {
    @Override
    public abstract BuilderType clone();
}
