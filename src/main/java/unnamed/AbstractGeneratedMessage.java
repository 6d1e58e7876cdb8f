package unnamed;

public abstract class AbstractGeneratedMessage<MessageType extends AbstractGeneratedMessage<MessageType, BuilderType>, BuilderType>
extends LiteMessageBase<MessageType, BuilderType>
implements zg0 {
    public FieldValues unknownFields;

    public AbstractGeneratedMessage() {
        FieldValues empty = FieldValues.EMPTY;
        throw null;
    }
}
