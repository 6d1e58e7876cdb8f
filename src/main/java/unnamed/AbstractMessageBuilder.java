package unnamed;

/**
 * Self-bounded parameters pair each message type with its own builder type.
 */
public abstract class AbstractMessageBuilder<
    MessageType extends MessageTypeBase<MessageType, BuilderType>,
    BuilderType extends AbstractMessageBuilder<MessageType, BuilderType>>  implements Cloneable, MessageBuilder {}
