package unnamed;

public interface EntryCollection {
    yg0 getEntries();

    int getCount();

    boolean isEmpty();
}
