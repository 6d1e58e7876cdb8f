/*
 * Supplies two boolean flags, both created with false, through the FeatureToggles interface. The
 * static block builds both from one factory bound to the measurement package URI, and each getter
 * reads its flag's value again on every call.
 */
package unnamed;

public final class EuidFlags implements FeatureToggles {
  public static final Flag<Boolean> measurementEuidClientDev;
  public static final Flag<Boolean> measurementEuidService;

  static {
    FlagFactory flagFactory = new FlagFactory(UriBuilder.getUri("com.google.android.gms.measurement"));
    measurementEuidClientDev =
        flagFactory.createFlag( "measurement.euid.client.dev", false);
    measurementEuidService =
        flagFactory.createFlag( "measurement.euid.service", false);
  }

  @Override
  public final boolean isEnabledForClient() {
    return measurementEuidClientDev.get().booleanValue();
  }

  @Override
  public final boolean isEnabledForService() {
    return measurementEuidService.get().booleanValue();
  }
}
