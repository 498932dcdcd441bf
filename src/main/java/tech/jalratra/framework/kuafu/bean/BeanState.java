/*
 * The steps a bean passes through while it is built and injected. Each carries a number that rises
 * with progress, from NOT_INIT 0 to OVER 5.
 */
package tech.jalratra.framework.kuafu.bean;

/**
 * Bean的实例化状态，value按实例化进度递增
 */
public enum BeanState {
    /**
     * 尚未实例化
     */
    NOT_INIT(0),
    /**
     * 实例已创建，正在注入
     */
    INITING(1),
    /**
     * 其他线程正在协助等待实例化
     */
    COOPERATING(2),
    /**
     * 自身字段已注入完成
     */
    READY(3),
    /**
     * 正在检查依赖是否全部完成
     */
    TRY_OVER(4),
    /**
     * 自身及其依赖全部完成
     */
    OVER(5);

    /**
     * Lets progress be compared by number; for example, a state with value of at least READY's 3
     * has its own fields injected.
     */
    private final int value;

    BeanState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
