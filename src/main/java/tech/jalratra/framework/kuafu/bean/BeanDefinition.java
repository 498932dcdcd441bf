/*
 * Holds one bean's registration data and creation state, and runs the state transitions that
 * BeanMode relies on. The class-taking constructors seed both classes with the given class and let
 * a @Bean annotation override laziness, mode and remark. instance and state are volatile so that
 * threads waiting in BeanMode see another thread's progress. Moving to OVER calls back into
 * BeanContext to check every injected dependency.
 */
package tech.jalratra.framework.kuafu.bean;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.enhance.hancer.IEnhancer;

/**
 * Bean的定义信息，记录原类、最终类、实例模式、增强器及实例化状态
 */
public final class BeanDefinition {
    /**
     * This class's declared fields are what inject scans, and BeanMode uses it as the key for
     * singleton locks and dependency checks.
     */
    private Class originalClass;
    /**
     * This is the class that BeanMode instantiates; it starts equal to originalClass and can be
     * replaced through setFinalClass.
     */
    private Class finalClass;
    private boolean lazyInit;
    /**
     * Set before injection starts, so while the bean is INITING it may hold an instance whose
     * fields are not all filled yet.
     */
    private volatile Object instance;
    private BeanMode beanMode = BeanMode.SINGLETON;
    private String remark;
    private Class<? extends IEnhancer>[] enhancerClasses;
    private volatile BeanState state;


    /**
     * Leaves state null, whereas the class-taking constructors start at NOT_INIT.
     */
    public BeanDefinition() {

    }

    public BeanDefinition(Class beanClass) {
        this(beanClass, false);
    }

    public BeanDefinition(Class beanClass, boolean lazyInit) {
        this.originalClass = beanClass;
        this.finalClass = beanClass;
        // When @Bean is present, its lazyInit wins over the lazyInit argument, and its mode and
        // remark replace the defaults.
        Bean bean = (Bean) beanClass.getAnnotation(Bean.class);
        this.state = BeanState.NOT_INIT;
        if (bean != null) {
            this.lazyInit = bean.lazyInit();
            this.beanMode = bean.mode();
            this.remark = bean.remark();
        } else {
            this.lazyInit = lazyInit;
        }
    }

    public Class getOriginalClass() {
        return originalClass;
    }

    protected void setOriginalClass(Class originalClass) {
        this.originalClass = originalClass;
    }

    public Class getFinalClass() {
        return finalClass;
    }

    public void setFinalClass(Class finalClass) {
        this.finalClass = finalClass;
    }

    public boolean getIsLazyInit() {
        return lazyInit;
    }

    protected void setIsLazyInit(boolean lazyInit) {
        this.lazyInit = lazyInit;
    }

    public Object getInstance() {
        return instance;
    }

    protected void setInstance(Object instance) {
        this.instance = instance;
    }

    /**
     * Builds a new array on each call, resolving each enhancer class through BeanContext.getBean,
     * so each one must be registered; returns null when no enhancer classes are set or the array
     * is empty.
     */
    public IEnhancer[] getEnhances() {
        if (enhancerClasses != null && enhancerClasses.length != 0) {
            IEnhancer[] enhancers = new IEnhancer[enhancerClasses.length];
            for (int i = 0; i < enhancerClasses.length; i++) {
                enhancers[i] = BeanContext.getBean(enhancerClasses[i]);
            }
            return enhancers;
        }
        return null;
    }

    public Class<? extends IEnhancer>[] getEnhancerClasses() {
        return enhancerClasses;
    }

    public void setEnhancerClasses(Class<? extends IEnhancer>[] enhancerClasses) {
        this.enhancerClasses = enhancerClasses;
    }

    public BeanMode getBeanMode() {
        return beanMode;
    }

    protected void setBeanMode(BeanMode beanMode) {
        this.beanMode = beanMode;
    }

    public String getRemark() {
        return remark;
    }

    protected void setRemark(String remark) {
        this.remark = remark;
    }

    public BeanState getState() {
        return state;
    }

    /**
     * INITING and READY are set unconditionally, and any target other than COOPERATING and OVER
     * leaves the state unchanged. Every case returns true except the refusals below.
     */
    protected boolean setState(BeanState state) {
        switch (state) {
            case INITING:
                this.state = state;
                return true;
            case COOPERATING:
                // Returning false tells a waiting thread that the creator has not started yet, so
                // it should retry instead of reading the instance.
                if (this.state == BeanState.NOT_INIT) {
                    return false;
                }
                // Only an INITING bean becomes COOPERATING; at any later state it stays where it
                // is, and the call still returns true.
                synchronized (this) {
                    if (this.state == BeanState.INITING) {
                        this.state = state;
                    }
                }
                return true;
            case READY:
                this.state = state;
                return true;
            case OVER:
                // Any state whose value is below READY's means the bean is not yet injected, so it
                // cannot finish.
                if (this.state.getValue() < BeanState.READY.getValue()) {
                    return false;
                }
                // TRY_OVER answers true so that a check reaching a bean already being checked
                // higher up a cycle does not recurse forever.
                if (this.state == BeanState.OVER || this.state == BeanState.TRY_OVER) {
                    return true;
                } else {
                    synchronized (this) {
                        this.state = BeanState.TRY_OVER;
                        // The bean is marked TRY_OVER before the check so that cycles end; on
                        // failure it goes back to READY so a later call can retry.
                        if (BeanContext.checkDependencyIsAllOk(originalClass)) {
                            this.state = BeanState.OVER;
                            return true;
                        } else {
                            this.state = BeanState.READY;
                            return false;
                        }
                    }
                }
            default:
                return true;
        }
    }
}
