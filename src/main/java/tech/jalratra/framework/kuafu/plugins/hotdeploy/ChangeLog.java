/*
 * Records one file change. A .class file under the watched root is named by its dotted class name;
 * any other file keeps its full URI path.
 */
package tech.jalratra.framework.kuafu.plugins.hotdeploy;

/**
 * 一次文件变动的记录：类文件记录类名，其他文件记录文件路径
 */
public class ChangeLog {

    private final String path;
    private final Change changeType;
    private final boolean isClass;

    /**
     * @param rootPath   被监听的类路径根目录（URI路径形式，以/结尾）
     * @param filePath   变动文件的URI路径
     * @param changeType 变动类型
     */
    public ChangeLog(String rootPath, String filePath, Change changeType) {
        this.changeType = changeType;
        // A root without its trailing slash would leave a leading dot; for example root "/r" with
        // "/r/a/C.class" gives ".a.C".
        this.isClass = filePath.endsWith(".class") && filePath.startsWith(rootPath);
        if (isClass) {
            // /root/a/b/C.class -> a.b.C
            String name = filePath.substring(rootPath.length(), filePath.length() - ".class".length());
            this.path = name.replace('/', '.');
        } else {
            this.path = filePath;
        }
    }

    public String getPath() {
        return path;
    }

    public Change getChangeType() {
        return changeType;
    }

    public boolean isClass() {
        return isClass;
    }
}
