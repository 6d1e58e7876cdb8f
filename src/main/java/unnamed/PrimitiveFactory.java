/*
 * Factory that wraps a Tink PrimitiveSet in a PrimitiveImpl and reports Primitive as the class it
 * produces.
 */
package unnamed;

import com.google.crypto.tink.PrimitiveSet;

public class PrimitiveFactory implements PrimitiveFactoryType {
  public static class PrimitiveImpl implements Primitive {
    public PrimitiveImpl(PrimitiveSet<Primitive> set) {}
  }

  @Override
  public Object create(PrimitiveSet set) {
    return new PrimitiveImpl(set);
  }

  @Override
  public Class<Primitive> getPrimitiveClass() {
    return Primitive.class;
  }
}
