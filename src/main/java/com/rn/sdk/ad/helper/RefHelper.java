/*
 * Thin reflection wrappers that look up a class by name, build an instance, or call a public
 * static or instance method. Each catches every Exception, logs it and returns null. A missing
 * class, constructor or method, wrong argument types, or an exception thrown by the target
 * therefore all reach the caller as a null result. Calls can be chained, because a null class or
 * receiver just yields another null.
 */
package com.rn.sdk.ad.helper;

import com.rn.sdk.util.Logger;

import java.lang.reflect.Method;

/**
 * 反射助手类
 */
public class RefHelper {

    public static Class getClass(String className) {
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (Exception ex) {
            Logger.e("RefHelper.getClass() exception: " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
        return cls;
    }

    public static Object getInstance(String className, Class[] argTypes, Object[] args) {
        Object obj = null;
        Class cls = getClass(className);
        if (cls != null) {
            try {
                // getConstructor finds only public constructors whose parameter types match
                // argTypes exactly.
                obj = cls.getConstructor(argTypes).newInstance(args);
            } catch (Exception ex) {
                Logger.e("RefHelper.getInstance() exception: " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
        return obj;
    }

    // 此方法对应的方法只能是静态方法
    public static Object invokeStaticMethod(String className, String methodName, Class[] argTypes, Object[] args) {
        Logger.d("invokeStaticMethod called [className = " + className + ", methodName = " + methodName + "]");

        Object result = null;
        Class cls = getClass(className);
        if (cls != null) {
            try {
                // getMethod finds public methods, inherited ones included; a null argTypes means
                // no parameters, and a null args means no arguments.
                Method method = cls.getMethod(methodName, argTypes);
                if (method != null) {
                    // The null receiver works only for static methods; an instance method here
                    // throws NullPointerException, which is caught and gives null.
                    result = method.invoke(null, args);
                }
            } catch (Exception ex) {
                Logger.e("RefHelper.invokeStaticMethod() exception: " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
        return result;
    }

    public static Object invokeInstanceMethod(String className, Object obj, String methodName, Class[] argTypes, Object[] args) {
        Logger.d("invokeInstanceMethod called [className = " + className + ", methodName = " + methodName + "]");

        Object result = null;
        Class cls = getClass(className);
        if (cls != null) {
            try {
                Method method = cls.getMethod(methodName, argTypes);
                if (method != null) {
                    result = method.invoke(obj, args);
                }
            } catch (Exception ex) {
                Logger.e("RefHelper.invokeInstanceMethod() exception: " + ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
        return result;
    }
}
