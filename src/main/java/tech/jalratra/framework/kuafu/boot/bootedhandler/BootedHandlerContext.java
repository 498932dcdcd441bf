/*
 * Holds the classes of handlers to run after startup. handle fetches each one from BeanContext and
 * calls it in Priority order.
 */
package tech.jalratra.framework.kuafu.boot.bootedhandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.kits.ClassKit;

/**
 * 启动后处理类的上下文，应用启动完成后按Priority顺序逐个执行
 */
public class BootedHandlerContext {

    /**
     * Copy-on-write, so handle can iterate while other threads register.
     */
    private static final List<Class> HANDLERS = new CopyOnWriteArrayList<>();

    /**
     * 注册启动后处理类
     *
     * @param clazz IBootedHandler的实现类
     */
    public static void register(Class clazz) {
        // A class already listed is skipped, so registering the same class again from one thread
        // does not make it run twice.
        if (!HANDLERS.contains(clazz)) {
            HANDLERS.add(clazz);
        }
    }

    /**
     * 按Priority从小到大（未标注的最后）执行每个启动后处理类一次
     */
    public static void handle() {
        // Sorting a stream copy leaves the list in registration order; classes without a Priority
        // sort last through ClassKit.PRIORITY_ORDER.
        HANDLERS.stream().sorted(ClassKit.PRIORITY_ORDER)
                .forEach(clazz -> ((IBootedHandler) BeanContext.getBean(clazz)).handle());
    }
}
