/*
 * Binds a route path to its controller method and prepares, once at construction, what each
 * request needs: one ParamDefinition per method parameter and the method's Upload annotation. The
 * upload save path and size limits are worked out on each getter call. A positive or non-blank
 * annotation value takes precedence, and AppConfig is consulted otherwise.
 */
package tech.jalratra.framework.kuafu.controller.route;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;

import tech.jalratra.framework.kuafu.config.AppConfig;
import tech.jalratra.framework.kuafu.config.ConfigKey;
import tech.jalratra.framework.kuafu.controller.annotation.Upload;
import tech.jalratra.framework.kuafu.controller.request.param.ParamDefinition;
import tech.jalratra.framework.kuafu.kits.StringKit;

/**
 * 路由节点：路由路径及其对应的控制器方法
 */
public class RouteNode {

    /**
     * 路由路径
     */
    private final String path;

    /**
     * 控制器方法
     */
    private final Method method;

    /**
     * 方法参数定义，创建路由时解析一次
     */
    private final ParamDefinition[] paramDefinitions;

    /**
     * 方法上的上传配置，没有时为null
     */
    private final Upload upload;

    public RouteNode(String path, Method method) {
        this.path = path;
        this.method = method;
        // Definitions follow parameter order, which matches the argument order ActionInvoker
        // passes to invoke.
        Parameter[] parameters = method.getParameters();
        this.paramDefinitions = new ParamDefinition[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            this.paramDefinitions[i] = new ParamDefinition(parameters[i]);
        }
        // Null when the method has no Upload annotation, and the getters then fall back to config.
        this.upload = method.getAnnotation(Upload.class);
    }

    public String getPath() {
        return path;
    }

    public Method getMethod() {
        return method;
    }

    public ParamDefinition[] getParamDefinitions() {
        return paramDefinitions;
    }

    /**
     * 获取上传文件的保存路径模板：Upload注解savePath指定的配置项的值，未指定时取默认配置项
     *
     * @return 保存路径模板
     */
    public String getSavePath() {
        // savePath names a config key, not a path. With savePath avatar.path, the value of the
        // avatar.path setting is returned.
        String key = upload == null || StringKit.isBlank(upload.savePath()) ? ConfigKey.UPLOAD_SAVEPATH : upload.savePath();
        return AppConfig.getAsString(key);
    }

    /**
     * 获取单个上传文件的大小上限(Kb)：Upload注解中大于0的值，否则取配置
     *
     * @return 单个文件大小上限(Kb)
     */
    public long getSingleMaxSize() {
        // Zero or negative annotation values count as unset, so singleMaxSize 0 defers to the
        // configured limit.
        if (upload != null && upload.singleMaxSize() > 0) {
            return upload.singleMaxSize();
        }
        return AppConfig.getAsLong(ConfigKey.UPLOAD_SINGLEMAXSIZE);
    }

    /**
     * 获取单次上传内容总大小上限(Kb)：Upload注解中大于0的值，否则取配置
     *
     * @return 上传内容总大小上限(Kb)
     */
    public long getTotalMaxSize() {
        // Same rule as the single-file limit, applied to the total size of one upload.
        if (upload != null && upload.totalMaxSize() > 0) {
            return upload.totalMaxSize();
        }
        return AppConfig.getAsLong(ConfigKey.UPLOAD_TOTALMAXSIZE);
    }
}
