package unnamed;

/**
 * Declares two boolean queries that each implementer answers, for example from flags.
 */
public interface FeatureToggles {

  boolean isEnabledForClient();

  boolean isEnabledForService();
}
