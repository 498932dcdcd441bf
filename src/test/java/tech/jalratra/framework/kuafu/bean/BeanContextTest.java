/*
 * Tests the bean container through BeanContext. The nested classes are registered once before all
 * tests and then fetched to check several things. A plain class gives one shared instance, and a
 * @Bean(mode = MULTITON) class gives a new instance on every call. Fields typed as registered
 * beans are filled unless marked @NotInject. Singletons that reference each other are wired
 * together and both end in state OVER.
 */
package tech.jalratra.framework.kuafu.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tech.jalratra.framework.kuafu.bean.annotation.Bean;
import tech.jalratra.framework.kuafu.bean.annotation.NotInject;

/**
 * Bean modes, field injection and circular dependencies.
 */
class BeanContextTest {

    public static class Single {
    }

    @Bean(mode = BeanMode.MULTITON)
    public static class Multi {
        Single single;
        @NotInject
        Single skipped;
        String notABean;
    }

    /**
     * Lazy is fetched in these tests only after UsesLazy, so its single instance is first created
     * during injection.
     */
    public static class Lazy {
    }

    @Bean(mode = BeanMode.MULTITON)
    public static class UsesLazy {
        Lazy lazy;
    }

    public static class HoldsMulti {
        Multi multi;
    }

    public static class Held {
    }

    /**
     * Child declares no fields; its held field comes from Parent, which covers injection into
     * inherited fields.
     */
    public static class Parent {
        Held held;
    }

    public static class Child extends Parent {
    }

    /**
     * A and B reference each other, so building either one needs the other first.
     */
    public static class A {
        B b;
    }

    public static class B {
        A a;
    }

    /**
     * Its only constructor takes an argument; registering it and fetching it are both expected to
     * throw BeanException.
     */
    public static class NoDefaultConstructor {
        public NoDefaultConstructor(int x) {
        }
    }

    @BeforeAll
    static void register() {
        // NoDefaultConstructor is left out here; the first test registers it itself to check that
        // this fails.
        for (Class<?> c : new Class<?>[]{Single.class, Multi.class, Lazy.class, UsesLazy.class, HoldsMulti.class, A.class, B.class, Held.class, Child.class}) {
            BeanContext.register(c, new BeanDefinition(c));
        }
    }

    @Test
    void singletonIsOneInstanceAndMultitonIsNewEachTimeWithFieldsInjected() {
        Single single = BeanContext.getBean(Single.class);
        assertSame(single, BeanContext.getBean(Single.class));
        Multi first = BeanContext.getBean(Multi.class);
        Multi second = BeanContext.getBean(Multi.class);
        assertNotSame(first, second);
        assertSame(single, first.single);
        assertSame(single, second.single);
        assertNull(first.skipped);
        assertNull(first.notABean);
        // Registering an already registered class throws.
        assertThrows(BeanException.class, () -> BeanContext.register(Single.class, new BeanDefinition(Single.class)));
        assertThrows(BeanException.class, () -> BeanContext.register(NoDefaultConstructor.class, new BeanDefinition(NoDefaultConstructor.class)));
        assertThrows(BeanException.class, () -> BeanContext.getBean(NoDefaultConstructor.class));
    }

    @Test
    void singletonFirstMadeForAnInjectionStaysTheOnlyInstance() {
        // HoldsMulti is a singleton holding a multiton, and that Multi still receives the shared
        // Single.
        HoldsMulti holder = BeanContext.getBean(HoldsMulti.class);
        assertSame(holder, BeanContext.getBean(HoldsMulti.class));
        assertSame(BeanContext.getBean(Single.class), holder.multi.single);
        UsesLazy user = BeanContext.getBean(UsesLazy.class);
        assertSame(user.lazy, BeanContext.getBean(Lazy.class));
        assertSame(user.lazy, BeanContext.getBean(UsesLazy.class).lazy);
        // a singleton injected through a superclass field is not checked to OVER by its holder
        Child child = BeanContext.getBean(Child.class);
        assertSame(child.held, BeanContext.getBean(Held.class));
    }

    @Test
    void circularSingletonsGetEachOtherAndFinish() {
        A a = BeanContext.getBean(A.class);
        B b = BeanContext.getBean(B.class);
        assertSame(b, a.b);
        assertSame(a, b.a);
        // Both definitions reach OVER even though each was needed while the other was still being
        // built.
        assertEquals(BeanState.OVER, BeanContext.getBeanDefinition(A.class).getState());
        assertEquals(BeanState.OVER, BeanContext.getBeanDefinition(B.class).getState());
    }
}
