/*
 * Extends hutool's ClassUtil with classpath scanning and reflection helpers. The JVM classpath is
 * converted once to URI path form and cached. Jar entries and local directory entries are split
 * from it. The scanners turn jar entries, or .class files under a local root, into fully qualified
 * top-level class names. PRIORITY_ORDER sorts classes by Priority, isBeanableClass filters for
 * concrete classes, and getFields collects a class's own fields plus inherited protected ones.
 */
package tech.jalratra.framework.kuafu.kits;

import cn.hutool.core.util.ClassUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import tech.jalratra.framework.kuafu.bean.annotation.Priority;

/**
 * 扩展的类型工具
 * 
 */
public class ClassKit extends ClassUtil {

    /**
     * Orders classes by their @Priority value, smaller first; classes without it come last.
     */
    public static final Comparator<Class> PRIORITY_ORDER = Comparator.comparingDouble(
            (Class clazz) -> clazz.isAnnotationPresent(Priority.class) ? ((Priority) clazz.getAnnotation(Priority.class)).value() : Double.MAX_VALUE);

    /**
     * Filled by the first getJavaClassPaths call and never refreshed afterwards.
     */
    private static String[] classPathes = null;

    public static String[] getJavaClassPaths() {
        if (classPathes != null) {
            return classPathes;
        }
        // Each entry becomes a URI path with forward slashes, and existing directories gain a
        // trailing slash, so C:\app\classes becomes /C:/app/classes/. The prefix checks and the
        // replace in scanLocalClasses rely on this form.
        String[] pathes = ClassUtil.getJavaClassPaths();
        classPathes = new String[pathes.length];
        for (int i = 0; i < pathes.length; i++) {
          String path = pathes[i];
          classPathes[i] = new File(path).toURI().getPath();
        }
        return classPathes;
    }

    public static boolean isBeanableClass(Class clazz) {
        final int modifiers = clazz.getModifiers();
        // True only for concrete classes: abstract classes, interfaces, annotations and enums are
        // all rejected.
        return !Modifier.isAbstract(modifiers) && !Modifier.isInterface(modifiers) && !clazz.isAnnotation() && !clazz.isEnum();
    }

    /**
     * 获取应用使用的jar文件的路径
     */
    public static String[] getAppJarPaths() {
        // In the same URI path form as the cached classpaths, so the prefix check matches.
        String javaHome = new File(System.getProperty("java.home")).toURI().getPath();
        // Keeps jar entries outside the JDK home, which leaves out runtime jars; unlike the local
        // paths, this list is rebuilt on each call.
        String[] classPaths = ClassKit.getJavaClassPaths();
        List<String> jarPaths = new ArrayList<>();
        for (String classPath : classPaths) {
            if (!classPath.startsWith(javaHome) && classPath.endsWith(".jar")) {
                jarPaths.add(classPath);
            }
        }
        return jarPaths.toArray(new String[]{});
    }

    private static String[] LOCAL_CLASSPATHS = null;

    /**
     * 获取应用的本地类文件路径
     */
    public static String[] getAppLocalClassPaths() {
        // Computed once, keeping every classpath entry that does not end in .jar.
        if (LOCAL_CLASSPATHS == null) {
            String[] classPaths = ClassKit.getJavaClassPaths();
            List<String> localPaths = new ArrayList<>();
            for (String classPath : classPaths) {
                if (!classPath.endsWith(".jar")) {
                    localPaths.add(classPath);
                }
            }
            LOCAL_CLASSPATHS = localPaths.toArray(new String[]{});
        }
        return LOCAL_CLASSPATHS;
    }

    public static List<String> scanJarClasses(String jarPath) {//扫描jar文件中出现的类
        // try-with-resources closes the jar once its entries are listed; I/O errors are rethrown
        // unchecked.
        try (JarFile jar = new JarFile(new File(jarPath))) {//jar文件名
            return scanJarClasses(jar);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<String> scanJarClasses(JarFile jar) {
        String fileSeparator = System.getProperty("file.separator");
        Enumeration<JarEntry> entries = jar.entries();
        List<String> classes = new ArrayList<>();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();
            // A leading slash is dropped so that the resulting class names do not start with a
            // dot.
            if (name.charAt(0) == '/') {
                name = name.substring(1);
            }
            // Non-class entries are skipped, as are names containing $ (nested, inner and
            // anonymous classes).
            if (name.endsWith(".class") && !name.contains("$")) {
                String replace = name.replaceAll("[\\\\/]", ".");
                // Drops the six characters of ".class", so com/a/B.class becomes com.a.B.
                replace = replace.substring(0, replace.length() - 6);
                classes.add(replace);
            }
        }
        return classes;
    }

    /**
     * 扫描本地类文件
     */
    public static List<String> scanLocalClasses(final String path, boolean recurse) {
        final File dir = new File(path);
        // A missing path or a plain file yields an empty list.
        if (!dir.exists() || !dir.isDirectory()) {
            return Collections.emptyList();
        } else {
            List<String> list = new ArrayList<>();
            // Subdirectories are kept only when recurse is set, and class files whose names
            // contain $ are excluded, as in jar scanning.
            final File[] files = dir.listFiles(file -> (recurse && file.isDirectory()) || (file.getName().endsWith(".class") && !file.getName().contains("$")));

            String classPath = null;
            // The first local classpath that prefixes path is taken as the package root.
            for (String localClasspath : getAppLocalClassPaths()) {
                if (path.startsWith(localClasspath)) {
                    classPath = localClasspath;
                    break;
                }
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursion passes the URI form with its trailing slash, so the same root
                    // prefix still matches.
                    list.addAll(scanLocalClasses(file.toURI().getPath(), recurse));
                } else {
                    String filePath = file.toURI().getPath();
                    // Example: with root /app/classes/, the file /app/classes/com/a/B.class
                    // becomes com/a/B.class and then com.a.B.class.
                    filePath = filePath.replace(classPath, "").replaceAll("[/|\\\\]", ".");
                    // A root without a trailing slash leaves a leading dot, which is removed here.
                    if (filePath.startsWith(".")) {
                        filePath = filePath.substring(1);
                    }
                    // Cuts ".class", giving com.a.B.
                    filePath = filePath.substring(0, filePath.length() - 6);
                    list.add(filePath);
                }
            }
            return list;
        }
    }

    /**
     * Returns every field declared on clazz, whatever its modifiers, followed by only the
     * protected fields of each superclass, nearest first. Public, package-private and private
     * superclass fields are not included.
     */
    public static List<Field> getFields(Class clazz) {
        List<Field> list = new ArrayList<>();
        Field[] fields = clazz.getDeclaredFields();
        if (fields.length > 0) {
            for (Field field : fields) {
                list.add(field);
            }
        }
        // Stops before Object, or at null when clazz is Object, an interface or a primitive.
        while ((clazz = clazz.getSuperclass()) != Object.class && clazz != null) {
            fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isProtected(field.getModifiers())) {
                    list.add(field);
                }
            }
        }
        return list;
    }

}
