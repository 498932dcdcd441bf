/*
 * Returns false when a class cannot be removed at runtime.
 */
package tech.jalratra.framework.kuafu.component.unregister;

/**
 * about : 组件删除接口
 */
public interface IComponentUnregistrar {
    boolean unregister(Class clazz);
}
