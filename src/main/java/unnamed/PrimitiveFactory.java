package unnamed;

public class PrimitiveFactory implements PrimitiveFactoryType {
  public static class PrimitiveImpl implements Primitive {
    public PrimitiveImpl(PrimitiveCollection<Primitive> set) {}
  }

  @Override
  public Object create(PrimitiveCollection set) {
    return new PrimitiveImpl(set);
  }

  @Override
  public Class<Primitive> getPrimitiveClass() {
    // Reports the Primitive interface, not PrimitiveImpl, as the produced type.
    return Primitive.class;
  }
}
