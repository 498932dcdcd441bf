/*
 * Callback the framework gives each class so it can record it.
 */
package tech.jalratra.framework.kuafu.component.register;

/**
 * about : 组件注册接口
 */
public interface IComponentRegistrar {
    void register(Class clazz);
}
