/*
 * Adapts commons-io file-monitor callbacks to hot deploy. Each create, change or delete becomes a
 * ChangeLog of type ADD, UPDATE or DELETE, built from the file's URI path against the watched
 * root, and is passed to HotDeployHandler.handle.
 */
package tech.jalratra.framework.kuafu.plugins.hotdeploy;

import java.io.File;

import org.apache.commons.io.monitor.FileAlterationListenerAdaptor;

import tech.jalratra.framework.kuafu.log.LOGGER;

/**
 * 监听类路径下文件的增加、修改和删除，转成ChangeLog交给HotDeployHandler处理
 */
public class HotDeployListener extends FileAlterationListenerAdaptor {

    private final String rootPath;

    /**
     * @param rootPath 被监听的根目录（URI路径形式）
     */
    public HotDeployListener(String rootPath) {
        this.rootPath = rootPath;
    }

    @Override
    public void onFileCreate(File file) {
        handle(file, Change.ADD);
    }

    @Override
    public void onFileChange(File file) {
        handle(file, Change.UPDATE);
    }

    @Override
    public void onFileDelete(File file) {
        handle(file, Change.DELETE);
    }

    private void handle(File file, Change change) {
        try {
            // The URI path uses / on every platform, matching the URI-form root, so the class-name
            // cut in ChangeLog lines up.
            HotDeployHandler.handle(new ChangeLog(rootPath, file.toURI().getPath(), change));
        } catch (Exception e) {
            // 一次处理失败不能停止监听线程
            LOGGER.error("热加载处理{}失败", file.getPath(), e);
        }
    }
}
