package unnamed;

import java.security.GeneralSecurityException;

public final class TinkRegistration {
    static {
        new FirstPublicKeyManager();
        new FirstPrivateKeyManager();
        new SecondPublicKeyManager();
        new SecondPrivateKeyManager();
        new ThirdPrivateKeyManager();
        new ThirdPublicKeyManager();
    }

    public static void registerAll() throws GeneralSecurityException {
        KeyRegistry.registerKeyManagers(new FirstPrivateKeyManager(), new FirstPublicKeyManager(), true);
        KeyRegistry.registerKeyManagers(new SecondPrivateKeyManager(), new SecondPublicKeyManager(), true);
        KeyRegistry.registerKeyManagers(new ThirdPrivateKeyManager(), new ThirdPublicKeyManager(), true);
        KeyRegistry.registerKeyManagers(new FourthPrivateKeyManager(), new FourthPublicKeyManager(), true);
        KeyRegistry.registerWrapper(new FirstPrimitiveWrapper());
        KeyRegistry.registerWrapper(new SecondPrimitiveWrapper());
    }

    @Deprecated
    public static final KeyTemplateMessage DEFAULT_TEMPLATE_A = KeyTemplateMessage.create();
    @Deprecated
    public static final KeyTemplateMessage DEFAULT_TEMPLATE_B = KeyTemplateMessage.create();
    public static final KeyTemplateMessage DEFAULT_TEMPLATE_C = KeyTemplateMessage.create();

    static {
        try {
            TinkRegistration.registerAll();
        }
        catch (GeneralSecurityException generalSecurityException) {
            throw new ExceptionInInitializerError(generalSecurityException);
        }
    }
}
