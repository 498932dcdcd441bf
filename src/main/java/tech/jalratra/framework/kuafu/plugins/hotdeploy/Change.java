/*
 * Kinds of file change a hot-deploy event can report: added, updated or deleted.
 */
package tech.jalratra.framework.kuafu.plugins.hotdeploy;

public enum Change {
    /**
     * 文件增加
     */
    ADD,
    /**
     * 文件更新
     */
    UPDATE,
    /**
     * 文件删除
     */
    DELETE;
}
