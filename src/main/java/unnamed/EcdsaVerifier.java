package unnamed;

import java.security.GeneralSecurityException;
import java.security.interfaces.ECPublicKey;

public final class EcdsaVerifier implements SignatureChecker {
  public EcdsaVerifier(
      final ECPublicKey publicKey,
      final HashAlgorithm hash,
      final SignatureEncoding encoding)
      throws GeneralSecurityException {
    // The key's point is checked against its own curve before the hash is validated.
    Crypto.PrefsValues.checkPointOnCurve(publicKey.getW(), publicKey.getParams().getCurve());
    SignatureParams.validateHash(hash);
    final String variant = hash + "withECDSA";
  }
}
