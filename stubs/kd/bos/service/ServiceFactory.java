// Stand-in for the business platform's service factory (the platform can't be had): one instance of
// each service class.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(key + " is not a service", e);
            }
        }));
    }
}
