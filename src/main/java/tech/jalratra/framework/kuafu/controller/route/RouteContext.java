/*
 * Keeps one process-wide map from exact request paths to route nodes, each tying a path to a
 * controller method. Controller classes are scanned by reflection, and every public, non-static
 * method returning a View type gets a path. That path is either its Route annotation value or the
 * controller base path plus the method name, and each path may be registered once. Routes can be
 * removed one path at a time or for every method declared by a class.
 */
package tech.jalratra.framework.kuafu.controller.route;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import tech.jalratra.framework.kuafu.controller.PathResolver;
import tech.jalratra.framework.kuafu.controller.annotation.Controller;
import tech.jalratra.framework.kuafu.controller.annotation.Route;
import tech.jalratra.framework.kuafu.log.LOGGER;
import tech.jalratra.framework.kuafu.view.View;

/**
 * 路由上下文环境
 */
public class RouteContext {
    /**
     * 路由到Action的映射
     */
    private static final ConcurrentHashMap<String,RouteNode> ROUTE_MAP= new ConcurrentHashMap<>(200);

    /**
     * 注册路由
     * @param fullPath
     * @param method
     */
    public static void register(String fullPath,Method method){
        RouteNode route=new RouteNode(fullPath,method);
        // putIfAbsent returns the node already held for the path, or null when this one was
        // stored, so a non-null result means a duplicate and the first mapping stays.
        route= ROUTE_MAP.putIfAbsent(fullPath,route);
        if(route!=null){
            throw new RuntimeException("【"+fullPath+"】已注册过路由，关联："+method+", 本次注册失败");
        }
    }
    /**
     * 注册路由.只注册public类型方法
     * @param controllerClass
     */
    public static void register(Class controllerClass){
        Controller controller=(Controller) controllerClass.getAnnotation(Controller.class);
        // A class without Controller is only logged; nothing is registered and no error is raised.
        if(controller==null){
            LOGGER.warn("{}不是Controller类无法注册路由", controllerClass.getName());
        }
        if(controller!=null){
            String basePath= PathResolver.resolve(controllerClass.getSimpleName(),controller.value());
            // getDeclaredMethods covers methods declared on this class only, so public methods
            // inherited from a superclass get no route.
            Method[] methods=controllerClass.getDeclaredMethods();
            for(Method method:methods){
                //跳过非public类型和静态方法
                int modifiers=method.getModifiers();
                if(!Modifier.isPublic(modifiers)
                        || Modifier.isStatic(modifiers)
                        //要求返回值必须是View的实现类
                        ||!View.class.isAssignableFrom(method.getReturnType())){
                    continue;
                }
                String fullPath=basePath;
                Route route=method.getAnnotation(Route.class);
                //有Route注解时直接使用注解中的路径
                if(route!=null){
                    // The annotation value replaces the whole path rather than being appended:
                    // with base "/user", a method list gets "/user/list", while Route("login")
                    // becomes "/login" once the slash is added.
                    fullPath=route.value();
                }else{
                    fullPath=fullPath+"/"+method.getName();
                }
                if(!fullPath.startsWith("/")){
                    fullPath="/"+fullPath;
                }
                LOGGER.trace("Route注册："+fullPath+"  "+method.getDeclaringClass().getName()+":"+method.getName()+"()");
                // A duplicate path throws here, ending the loop, so methods later in the array for
                // this class stay unregistered.
                register(fullPath,method);

            }

        }
    }

    /**
     * 根据uri查找路由，若无则返回null
     * @param uri
     * @return
     */
    public static RouteNode getRoute(String uri){
        // Lookup is by exact string with no trimming, so "/user/list/" does not find a route
        // stored as "/user/list".
        return ROUTE_MAP.get(uri);
    }

    /**
     * 撤消路由注册
     * @param path
     */
    public static void unregister(String path){
        LOGGER.warn("取消路由{}映射",path);
        ROUTE_MAP.remove(path);
    }

    @SuppressWarnings("all")
    public static void unregister(Class clazz) {
        Set<Map.Entry<String, RouteNode>> set=ROUTE_MAP.entrySet();
        for(Map.Entry<String, RouteNode> item:set){
            // Classes are compared by identity, and removing entries while iterating a
            // ConcurrentHashMap's entry set does not throw.
            if(item.getValue().getMethod().getDeclaringClass()==clazz){
                unregister(item.getKey());
            }
        }
    }
    public static Iterator<RouteNode> getAllRouteIterator(){
        // The iterator is weakly consistent and may or may not show routes added or removed while
        // it is in use.
        return ROUTE_MAP.values().iterator();
    }
}
