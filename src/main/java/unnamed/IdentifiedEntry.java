/*
 * Pool entry pairing a fixed numeric id with its Owner, a marker interface with no members.
 */
package unnamed;

public class IdentifiedEntry implements EntryPool.Entry {
  public final long mId;

  public final Owner mOwner;

  public IdentifiedEntry(Owner owner, long id) {
    this.mId = id;
    this.mOwner = owner;
  }

  public interface Owner {}
}
