package com.tencent.luggage.wxa.service;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game runtime SDK's service registry (imported as ServiceRegistry under wxa.service and wxa.bb;
 * customize() is its Kotlin spelling). A service is the instance registered for its class; with none registered a
 * concrete class gets one instance of itself, and a service the runtime implements gets the runtime's implementation
 * (the project's classes the runtime uses are named, so the stand-in builds without them).
 */
public final class ServiceRegistry {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** The runtime's implementation of each service interface it provides, by interface name. */
    private static final Map<String, String> RUNTIME_IMPLEMENTATIONS = new ConcurrentHashMap<>();

    static {
        RUNTIME_IMPLEMENTATIONS.put("com.tencent.luggage.wxa.oi.OperateWxDataService",
                "com.tencent.luggage.wxa.oi.OperateWxDataServiceImpl");
        RUNTIME_IMPLEMENTATIONS.put("com.tencent.luggage.wxa.cgi.OperateWxDataService",
                "com.tencent.luggage.wxa.cgi.OperateWxDataService");
        RUNTIME_IMPLEMENTATIONS.put("com.tencent.luggage.wxa.ilink.IlinkService",
                "com.tencent.luggage.wxa.ilink.IlinkService");
        // the CGI service of the main process: the project's login CGI client
        RUNTIME_IMPLEMENTATIONS.put("com.tencent.luggage.wxa.tdi.ITdiCgiService",
                "com.tencent.luggage.wxa.tdi.ILinkLoginClient");
        RUNTIME_IMPLEMENTATIONS.put("com.tencent.luggage.wxa.tdi.TdiCgiApi",
                "com.tencent.luggage.wxa.tdi.ILinkLoginClient");
    }

    private ServiceRegistry() {
    }

    public static <T> void register(Class<T> clazz, T service) {
        SERVICES.put(clazz, service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clazz) {
        Object service = SERVICES.get(clazz);
        if (service == null) {
            service = create(clazz);
            if (service != null) {
                Object prev = SERVICES.putIfAbsent(clazz, service);
                if (prev != null) {
                    service = prev;
                }
            }
        }
        return (T) service;
    }

    public static <T> T getService(Class<T> clazz) {
        return get(clazz);
    }

    public static <T> T customize(Class<T> clazz) {
        return get(clazz);
    }

    /** One instance per implementation class, whichever of its services is asked for. */
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private static Object create(Class<?> clazz) {
        String implName = RUNTIME_IMPLEMENTATIONS.get(clazz.getName());
        try {
            Class<?> impl = implName != null ? Class.forName(implName) : clazz;
            if (impl.isInterface() || java.lang.reflect.Modifier.isAbstract(impl.getModifiers())) {
                return null;
            }
            Object existing = INSTANCES.get(impl);
            if (existing != null) {
                return existing;
            }
            Constructor<?> ctor = impl.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object created = ctor.newInstance();
            Object prev = INSTANCES.putIfAbsent(impl, created);
            return prev != null ? prev : created;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
