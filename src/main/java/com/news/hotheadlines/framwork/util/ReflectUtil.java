/*
 * Reflection helpers for creating objects and calling methods by name. Class lookups go through a
 * DexClassLoader kept in a public static field, which other code must assign before newInstance2
 * or invokeStaticMethod can do anything. Until then, both return null instead of throwing.
 * invokeMethod needs no loader because it resolves the method on the given object's own class.
 * Every reflection failure propagates to the caller as a checked exception.
 */
package com.news.hotheadlines.framwork.util;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;

/**
 * 反射相关方法
 */
public final class ReflectUtil {

    /**
     * Null until set elsewhere. Each method reads it into a local once, so a reassignment during a
     * call does not switch loaders partway through.
     */
    public static DexClassLoader classLoader;

    /**
     * 二级反射完成对象创建
     * @param clazzName 类完整名
     * @param paramTypes 方法参数类型
     * @param params 方法参数
     * @return 二级反射之后的对象
     */
    public static Object newInstance2(String clazzName, Class<?>[] paramTypes, Object[] params) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        DexClassLoader loader = ReflectUtil.classLoader;
        if (loader != null) {
            // getConstructor matches only public constructors whose parameter types equal
            // paramTypes exactly.
            return loader.loadClass(clazzName)
                    .getConstructor(paramTypes)
                    .newInstance(params);
        }
        return null;
    }

    /**
     * 获取一级反射之后的对象
     * @param instance 应用创建的对象
     * @param methodName 方法名称
     * @param paramClazzList 方法参数类型
     * @param params 方法参数
     * @return 获取应用创建对象中的方法并执行，然后将结果返回
     */
    public static Object invokeMethod(Object instance, String methodName, Class<?>[] paramClazzList, Object[] params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (instance != null) {
            // getMethod finds public methods only, including inherited ones. A null instance
            // returns null without any lookup.
            return instance.getClass().getMethod(methodName, paramClazzList).invoke(instance, params);
        }
        return null;
    }

    /**
     * 静态方法反射,不需要new对象
     */
    public static Object invokeStaticMethod(String clazzName, String methodName, Class<?>[] paramTypes, Object[] params) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        DexClassLoader loader = ReflectUtil.classLoader;
        if (loader != null) {
            // The null receiver is what invoke takes for a static method.
            return loader.loadClass(clazzName).getMethod(methodName, paramTypes).invoke(null,params);
        }
        return null;
    }

}
