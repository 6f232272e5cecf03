/*
 * Reflection helpers that create objects, build dynamic proxies and call methods by name. Each
 * helper catches exceptions, prints the stack trace and returns null on failure. Helpers that take
 * a class name resolve it with Class.forName and pass it to the helpers that take a Class.
 * Invocation uses getDeclaredMethod with setAccessible(true), which reaches private methods but
 * not inherited ones. A null return can therefore mean a failure, or a method that returned null
 * or void.
 */
package app.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReflectUtil {


    public static Object newProxyInstance(String clsName,
                                          InvocationHandler ih) {

        Object ret = null;
        try {

            // clsName must name an interface for Proxy; every call on the returned object is
            // routed to ih.
            Class cls = Class.forName(clsName);
            // The proxy is defined in this class's loader, so the interface has to be visible to
            // it.
            ret = Proxy.newProxyInstance(ReflectUtil.class.getClassLoader(),
                    new Class[]{cls}, ih);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return ret;

    }

    public static Object newInstance(Class cls, Class[] constrArgsType,
                                     Object[] constrArgs) {
        try {
            // getDeclaredConstructor together with setAccessible lets private constructors be
            // used.
            Constructor constructor = cls.getDeclaredConstructor(constrArgsType);
            constructor.setAccessible(true);
            return constructor.newInstance(constrArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object newInstanceByName(String clsName) {
        // Empty arrays select the no-argument constructor.
        Class[] method_args = {};
        Object[] init_args = {};
        try {
            return newInstance(Class.forName(clsName), method_args, init_args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeMethod(Object cls, String method_name) {
        Class[] param = {};
        Object[] param_obj = {};
        return invokeDeclaredMethod(cls, method_name, param, param_obj);
    }

    public static Object invokeDeclaredMethod(Object obj, String method_name,
                                              Class[] param, Object[] param_obj) {
        if (obj == null)
            return null;

        try {
            Class cls = obj.getClass();
            // The lookup covers only the runtime class; a method declared in a superclass is not
            // found, and the call returns null.
            Method method = cls.getDeclaredMethod(method_name, param);
            method.setAccessible(true);
            Object ret = method.invoke(obj, param_obj);

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeStaticMethod(Class cls, String method_name,
                                            Class[] param, Object[] param_obj) {
        try {
            Method method = cls.getDeclaredMethod(method_name, param);
            method.setAccessible(true);
            // A null receiver is what Method.invoke takes for a static method.
            Object ret = method.invoke(null, param_obj);

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Object invokeStaticMethodByName(String cls_name,
                                                  String method_name) {
        Class[] param = {};
        Object[] param_obj = {};
        return invokeStaticMethodByNameWithArgs(cls_name, method_name, param,
                param_obj);
    }

    public static Object invokeStaticMethodByNameWithArgs(String cls_name,
                                                          String method_name, Class[] param, Object[] param_obj) {
        try {
            // The class is resolved by name, so a missing class is also caught below and returns
            // null.
            Class cls = (Class) Class.forName(cls_name);
            Object ret = invokeStaticMethod(cls, method_name, param, param_obj);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
