package unnamed;

import java.util.List;

public final class ItemListMessage
extends LiteMessageBase<ItemListMessage, ItemListMessageBuilder>
implements zg0 {
    private String text_ = "";
    private MessageList<ItemMessage> items_ = (MessageList<ItemMessage>) (MessageList) ProtoArrayList.EMPTY;
    private int flags_;
    private static final ItemListMessage DEFAULT_INSTANCE;

    public final String getText() {
        return this.text_;
    }

    public final List<ItemMessage> getItems() {
        return this.items_;
    }

    public static ItemListMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dispatch(int n, Object object, Object object2) {
        switch (n - 1) {
            default: {
                return null;
            }
            case 4: {
                return new ItemListMessageBuilder();
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
            case 3: {
                return new ItemListMessage();
            }
            case 2: {
                Object[] objectArray = new Object[]{"", "", "", ItemMessage.class};
                return new hh0(DEFAULT_INSTANCE, "", objectArray);
            }
            case 0: {
                return (byte)1;
            }
        }
    }

    static {
        ItemListMessage itemListMessage;
        DEFAULT_INSTANCE = itemListMessage = new ItemListMessage();
        LiteMessageBase.registerDefaultInstance(ItemListMessage.class, itemListMessage);
    }
}
