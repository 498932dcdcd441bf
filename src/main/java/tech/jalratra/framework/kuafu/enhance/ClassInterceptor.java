/*
 * Byte Buddy delegation target that wraps each intercepted call with the enhancers registered for
 * the method's declaring class. intercept looks those enhancers up through BeanContext and runs
 * beforeDo in declaration order. It then invokes the super method by reflection and runs afterDo
 * on success or afterExceptionDo on failure, both in reverse order. finishDo runs in reverse order
 * in a finally block. An AssertException thrown by the target becomes a failed Result when the
 * method returns Result; otherwise it is rethrown.
 */
package tech.jalratra.framework.kuafu.enhance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperMethod;
import net.bytebuddy.implementation.bind.annotation.This;

import tech.jalratra.framework.kuafu.bean.BeanContext;
import tech.jalratra.framework.kuafu.bean.BeanDefinition;
import tech.jalratra.framework.kuafu.enhance.hancer.IEnhancer;
import tech.jalratra.framework.kuafu.kits.AssertException;
import tech.jalratra.framework.kuafu.service.Result;
import tech.jalratra.framework.kuafu.service.State;

/**
 * 方法拦截器
 * 
 */
@SuppressWarnings({"unused", "unchecked"})
public class ClassInterceptor {

    // Stateless singleton handed to the delegation; the private constructor keeps it the only
    // instance.
    public static final ClassInterceptor INSTANCE = new ClassInterceptor();

    private ClassInterceptor() {
    }

    @SuppressWarnings("Duplicates")
    @RuntimeType
    public Object intercept(@AllArguments Object[] args, @SuperMethod Method method, @Origin Method oriMethod, @This Object obj) {
        // Looked up by the class that declares the intercepted method, not by obj's runtime class.
        // A missing definition leaves enhancers null, and the before, after and finish helpers
        // then do nothing.
        BeanDefinition beanDefinition = BeanContext.getBeanDefinition(oriMethod.getDeclaringClass());
        IEnhancer[] enhancers = beanDefinition == null ? null : beanDefinition.getEnhances();//方法的所在类来获取
        // Runs outside the try, so an exception from a beforeDo hook propagates directly, with
        // neither afterExceptionDo nor finishDo being called.
        callEnhancersBeforeDo(enhancers, obj, oriMethod, args);
        Object result = null;
        try {
            // Reflection wraps anything the target throws in InvocationTargetException, so the
            // bare AssertException branch below can only come from an afterDo hook.
            result = method.invoke(obj, args);
            callEnhancersAfterDo(enhancers, obj, oriMethod, args, result);
        } catch (AssertException e) {
            // When an afterDo hook asserts failure, its exception is discarded and the already
            // computed result is returned; afterExceptionDo is skipped, but finishDo still runs.
            return result;
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof AssertException) {//如果最终抛出的是AssertException,构造通用的响应
                // Exceptions from the exception hooks are swallowed here, so the assertion
                // message, not a hook's error, decides the response.
                try {
                    callEnhancersAfterExceptionDo(enhancers, obj, oriMethod, args, e.getTargetException());
                } catch (Exception ignored) {
                    //忽略切面处理时抛出的异常
                }
                // Example: a Result-returning target that throws AssertException("bad id") yields
                // new Result(State.FAIL, "bad id") instead of an exception.
                if (Result.class.isAssignableFrom(oriMethod.getReturnType())) {
                    return result = new Result(State.FAIL, e.getTargetException().getMessage());
                }
                throw (RuntimeException) e.getTargetException();
            }
            // Other target failures are passed to the hooks already unwrapped. With no enhancers
            // the helper rethrows, and the default afterExceptionDo throws EnhancerException, so a
            // null result is returned only when every hook returns normally.
            callEnhancersAfterExceptionDo(enhancers, obj, oriMethod, args, e.getTargetException());
        } catch (Exception e) {
            // Reached for reflection errors such as IllegalAccessException and for non-assert
            // exceptions from afterDo hooks; the cause is handed on when one is present.
            callEnhancersAfterExceptionDo(enhancers, obj, oriMethod, args, e.getCause() == null ? e : e.getCause());
        } finally {
            // Runs on every path that enters the try, including the early returns above.
            callEnhancersFinishDo(enhancers, obj, oriMethod, args);
        }
        return result;
    }

    private void callEnhancersFinishDo(IEnhancer[] enhancers, @This Object obj, @Origin Method oriMethod, @AllArguments Object[] args) {
        if (enhancers != null) {
            for (int i = enhancers.length - 1; i >= 0; i--) {//先定义的后执行
                IEnhancer enhancer = enhancers[i];
                enhancer.finishDo(obj, oriMethod, args);
            }
        }
    }

    // Hooks run last-declared first, and the first hook that throws stops the loop; the default
    // afterExceptionDo always throws.
    private void callEnhancersAfterExceptionDo(IEnhancer[] enhancers, @This Object obj, @Origin Method oriMethod, @AllArguments Object[] args, Throwable e) {
        if (enhancers != null)
            for (int i = enhancers.length - 1; i >= 0; i--) {//先定义的后执行
                IEnhancer enhancer = enhancers[i];
                enhancer.afterExceptionDo(obj, oriMethod, args, e);
            }
        else {
            // With no enhancers the failure is not lost: runtime exceptions are rethrown as is,
            // and checked ones are wrapped.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }//受检异常包装成RuntimeException抛出
            throw new RuntimeException(e);
        }
    }

    private void callEnhancersAfterDo(IEnhancer[] enhancers, @This Object obj, @Origin Method oriMethod, @AllArguments Object[] args, Object result) {
        if (enhancers != null) {
            for (int i = enhancers.length - 1; i >= 0; i--) {//先定义的后执行
                IEnhancer enhancer = enhancers[i];
                enhancer.afterDo(obj, oriMethod, args, result);
            }
        }
    }

    private void callEnhancersBeforeDo(IEnhancer[] enhancers, @This Object obj, @Origin Method oriMethod, @AllArguments Object[] args) {
        if (enhancers != null) {
            for (IEnhancer enhancer : enhancers) {//先定义的先执行
                enhancer.beforeDo(obj, oriMethod, args);
            }
        }
    }
}
