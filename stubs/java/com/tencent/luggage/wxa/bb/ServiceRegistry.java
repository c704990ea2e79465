package com.tencent.luggage.wxa.bb;

/**
 * Stand-in for the game runtime SDK's service registry under this package: com.tencent.luggage.wxa.service.ServiceRegistry.
 */
public final class ServiceRegistry {
    private ServiceRegistry() {
    }

    public static <T> T get(Class<T> clazz) {
        return com.tencent.luggage.wxa.service.ServiceRegistry.get(clazz);
    }

    public static <T> T getService(Class<T> clazz) {
        return com.tencent.luggage.wxa.service.ServiceRegistry.get(clazz);
    }
}
