package com.zego.zegosdk.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Wraps an interface implementation so that every call through the interface is logged with its
 * arguments before it reaches the implementation.
 */
public final class LogDynamicProxy {

    private static final String TAG = "LogDynamicProxy";

    private LogDynamicProxy() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getLogProxy(T impl, Class<T> iface) {
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[]{iface}, (proxy, method, args) -> {
            if (method.getDeclaringClass() != Object.class) {
                Logger.printLog(TAG, iface.getSimpleName() + "." + method.getName() + "() called with: "
                        + (args == null ? "[]" : Arrays.deepToString(args)));
            }
            try {
                return method.invoke(impl, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }
}
