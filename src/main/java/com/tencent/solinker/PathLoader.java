/*
 * Adds a directory to the native library search path of the class loader that loaded PathLoader,
 * by reflecting into that loader's pathList object. install picks one of three strategies by API
 * level. The two newer ones append the system directories and the new directory to
 * nativeLibraryDirectories, rebuild an element array with makePathElements and store it in
 * nativeLibraryPathElements. The oldest only prepends the directory to the
 * nativeLibraryDirectories array. findField and findMethod search up the class hierarchy and make
 * the member they find accessible.
 */
package com.tencent.solinker;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PathLoader {

    static void install(File dir) throws Throwable {
        // API 26 and up use makePathElements(List). API 23 to 25 use the three-argument form with
        // a suppressed-exception list. Older levels hold the directories in an array.
        if (Build.VERSION.SDK_INT >= 26) {
            NativePathInstaller26.install(PathLoader.class.getClassLoader(), dir);
        } else if (Build.VERSION.SDK_INT >= 23) {
            NativePathInstaller23.install(PathLoader.class.getClassLoader(), dir);
        } else {
            NativePathInstaller14.install(PathLoader.class.getClassLoader(), dir);
        }
    }

    /**
     * Walks from the runtime class up through its superclasses, so a private field declared in a
     * parent is found. The first match wins, and NoSuchFieldException is thrown only after every
     * class has been checked.
     */
    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field;
            } catch (NoSuchFieldException e) {
                // ignore and search next
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }


    /**
     * Same upward search as findField; parameterTypes must match the declared signature exactly.
     */
    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);

                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }

                return method;
            } catch (NoSuchMethodException e) {
                // ignore and search next
            }
        }
        throw new NoSuchMethodException("Method "
                + name
                + " with parameters "
                + Arrays.asList(parameterTypes)
                + " not found in " + instance.getClass());
    }

    /**
     * New elements go first. Example: original [a, b] plus elements [x] gives [x, a, b].
     * Array.newInstance keeps the original component type so that the field accepts the new array.
     */
    public static void expandFieldArray(Object instance, String fieldName, Object[] elements)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field jlrField = findField(instance, fieldName);
        Object[] original = (Object[]) jlrField.get(instance);
        Object[] combined = (Object[]) Array.newInstance(
                original.getClass().getComponentType(), original.length + elements.length);
        System.arraycopy(elements, 0, combined, 0, elements.length);
        System.arraycopy(original, 0, combined, elements.length, original.length);
        jlrField.set(instance, combined);
    }


    private static final class NativePathInstaller23 {
        private static void install(ClassLoader classLoader, File appLibPath) throws Throwable {
            Object pathList = findField(classLoader, "pathList").get(classLoader);
            ArrayList<IOException> suppressedExceptions = new ArrayList<IOException>();
            List<File> nativeLibraryDirectories = (List<File>) findField(pathList, "nativeLibraryDirectories").get(pathList);
            List<File> systemNativeLibraryDirectories = (List<File>) findField(pathList, "systemNativeLibraryDirectories").get(pathList);
            @SuppressWarnings("JavaReflectionMemberAccess") Method makePathElements = findMethod(pathList,
                    "makePathElements", List.class, File.class, List.class);
            // Mutates the list object held by pathList itself: the system directories follow the
            // existing entries and the new directory goes last, and a repeated install appends
            // them all again.
            nativeLibraryDirectories.addAll(systemNativeLibraryDirectories);
            nativeLibraryDirectories.add(appLibPath);
            // null is passed for the File argument; the exception list is never read afterwards.
            Object[] nativeLibraryPathElements = (Object[]) makePathElements
                    .invoke(pathList, nativeLibraryDirectories, null,
                            suppressedExceptions);

            // Only once this field is replaced does the rebuilt element array take effect on
            // pathList.
            Field nativeLibraryPathElementsField = findField(pathList, "nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            nativeLibraryPathElementsField.set(pathList, nativeLibraryPathElements);
        }
    }

    private static final class NativePathInstaller26 {
        private static void install(ClassLoader classLoader, File appLibPath) throws Throwable {
            Object pathList = findField(classLoader, "pathList").get(classLoader);
            List<File> nativeLibraryDirectories = (List<File>) findField(pathList, "nativeLibraryDirectories").get(pathList);
            List<File> systemNativeLibraryDirectories = (List<File>) findField(pathList, "systemNativeLibraryDirectories").get(pathList);
            @SuppressWarnings("JavaReflectionMemberAccess") Method makePathElements = findMethod(pathList,
                    "makePathElements", List.class);
            // Same order as the API 23 installer: the system directories come next and the new
            // directory ends up last.
            nativeLibraryDirectories.addAll(systemNativeLibraryDirectories);
            nativeLibraryDirectories.add(appLibPath);
            Object[] nativeLibraryPathElements = (Object[]) makePathElements
                    .invoke(pathList, nativeLibraryDirectories);

            Field nativeLibraryPathElementsField = findField(pathList, "nativeLibraryPathElements");
            nativeLibraryPathElementsField.setAccessible(true);
            nativeLibraryPathElementsField.set(pathList, nativeLibraryPathElements);
        }
    }

    private static final class NativePathInstaller14 {
        private static void install(ClassLoader classLoader, File appLibPath) throws Throwable {
            Object pathList = findField(classLoader, "pathList").get(classLoader);
            // Only the directory array changes on these levels, with no element array rebuilt, and
            // the new directory goes first rather than last.
            expandFieldArray(pathList, "nativeLibraryDirectories", new File[]{
                    appLibPath});
        }
    }
}
