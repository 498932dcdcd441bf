package tech.jalratra.framework.kuafu.controller.request.param;

import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.RandomUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import tech.jalratra.framework.kuafu.context.ApplicationContext;
import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.kits.DateKit;
import tech.jalratra.framework.kuafu.kits.StringKit;

/**
 * <p> 参数解析工具类 </p>
 *
 */
public class ParamUtil {

    // 前三个常量用于标识提交参数的名称的语法含义
    public static final char NESTED = '.';
    public static final char BRACKET_START = '[';
    public static final char BRACKET_END = ']';
    /**
     * Returned by clean when a key holds only delimiters, and used as the remaining key when a
     * single value is converted on its own.
     */
    public static final String EMPTY = "";

    /**
     * 清理前端参数名，例如从 .name[0] 清理为 name
     * 即取第一个不含括号、点的片段
     *
     * @param key 参数名
     * @return 清理后的参数名
     */
    public static String clean(String key) {
        if (StringKit.isBlank(key)) {
            return key;
        }
        // 初始化起始索引
        int startIndex = -1;
        // 将参数名转化为字符数组，进行处理
        char[] chars = key.toCharArray();
        // 循环字符，获取真实的参数名称
        for (int i = 0; i < chars.length; i++) {
            // Leading delimiters are skipped and the first run of other characters is returned:
            // ".name[0]" gives "name", "[0].age" gives "0", "age" gives "age" and "[]." gives "".
            // The process methods rely on this to tolerate a leftover ']' or '.' at the start of a
            // remaining key.
            char c = chars[i];
            // 如果遇到参数名称的语法结构字符（小数点或者括号），则提取对应的参数名
            if (c == NESTED || c == BRACKET_START || c == BRACKET_END) {
                // 已定位到起始位置，则截取到当前字符为止
                if (startIndex != -1) {
                    return key.substring(startIndex, i);
                }
                // 尚未定位到起始位置，则记录当前字符为起始位置
            } else if (startIndex == -1) {
                startIndex = i;
            }
        }
        // 说明存在真实的参数名称，从 startIndex 开始提取所有字符串
        if (startIndex > -1) {
            return key.substring(startIndex);
        }
        return EMPTY;
    }

    /**
     * 组合真实参数对象
     *
     * @param paramDefinition 参数定义
     * @param paramGroupData  参数数据集合
     * @return 组合后的参数对象
     */
    public static Object compose(ParamDefinition paramDefinition, List<Map.Entry<String, String[]>> paramGroupData) {
        // 没有提交数据时返回参数类型的默认值
        if (paramGroupData == null) {
            // With no submitted data at all the parameter gets ParamType's default for its
            // declared raw type.
            return ParamType.getDefaultValue(paramDefinition.getParameter().getType());
        }
        // 组合结果
        Object result = null;
        // 遍历参数数据集合，组合数据，返回组合结果
        for (Map.Entry<String, String[]> item : paramGroupData) {
            // Every key must start with the parameter name; for name "user" the key "user[0].age"
            // leaves "[0].age". Each entry is folded into the same result, so several keys build
            // one object.
            result = processParamValue(result, paramDefinition.getParamFeature(), item.getValue(), item.getKey().substring(paramDefinition.getName().length()));
        }
        return result;
    }

    /**
     * 处理参数值，根据模型特征提取对应的参数值
     *
     * @param result      上一次处理完成结果
     * @param feature     模型特征
     * @param paramValues 原始前端提交参数值
     * @param remainKey   剩余的前端提交参数名
     * @return 当前特征处理完成的数据结果，层层递进
     */
    private static Object processParamValue(Object result, ParamDefinition.ParamFeature feature, String[] paramValues, String remainKey) {
        switch (feature.getParamType()) {
            case COMMON:
                return processCommonParamValue(feature, paramValues);
            case ARRAY:
                return processArrayParamValue(feature, paramValues, remainKey);
            case POJO:
                return processPojoParamValue(result, feature, paramValues, remainKey);
            case LIST:
                return processListParamValue(result, feature, paramValues, remainKey);
            case MAP:
                return processMapParamValue(result, feature, paramValues, remainKey);
            default:
                // 如果既不是普通参数也不是容器参数，则保持原样，直接返回
                return result;
        }
    }

    /**
     * 处理普通参数值
     *
     * @param feature     模型特征
     * @param paramValues 原始前端提交参数值
     * @return 普通类型值
     */
    private static Object processCommonParamValue(ParamDefinition.ParamFeature feature, String[] paramValues) {
        // 检测是否为 UploadFile 类类型参数，需要进行文件迁移操作
        if (feature.getClazz() == UploadFile.class) {
            // Only the first value is used for a file. Other common types join all values with
            // commas, so {"1","2"} is converted from "1,2".
            return convertToUploadFile(paramValues[0]);
        }
        // 其他常规普通数据类型，直接转化
        return StringKit.convert(StringKit.join(",", paramValues), feature.getClazz());
    }

    /**
     * 根据文件在服务端的临时路径，生成 UploadFile 对象，并将临时文件移动到保存路径
     *
     * @param tempPath 文件的临时路径
     * @return UploadFile 对象
     */
    private static UploadFile convertToUploadFile(String tempPath) {
        // 检测是否临时路径为空
        if (StringKit.isBlank(tempPath)) {
            return null;
        }
        // 检测是否文件存在，若不存在，则返回空
        File tempFile = new File(tempPath);
        if (!tempFile.exists()) {
            return null;
        }
        // 获取临时文件的名称，分析提取可以还原用户文件的原始信息
        tempPath = tempFile.getName();
        // 获取随机值
        int index = tempPath.indexOf("_");
        String randomStr = tempPath.substring(0, index);
        // The temp file name is expected as a random prefix, '_', then the same prefix wrapped in
        // underscores, then the original name. For "ab12_x_ab12_photo.png" the prefix is "ab12"
        // and the match is at 6, so the name starts at 6 + 4 + 2 = 12, giving "photo.png".
        index = tempPath.indexOf("_" + randomStr + "_");
        // 获取原始文件名称
        String originalName = tempPath.substring(index + randomStr.length() + 2);
        // 构建上传文件对象
        UploadFile file = new UploadFile();
        file.setOriginalName(originalName);
        // 设置文件相对路径
        String savePath = getFileSavePath(originalName);
        file.setRelativePath(savePath);
        // 设置文件大小
        file.setSize(tempFile.length());
        // 设置文件后缀名称
        file.setSuffix(getFileSuffix(originalName));
        // 文件迁移到目标目录
        try {
            // The absolute path is recorded before the move. If the move fails an exception is
            // thrown, so the object is never returned.
            File newFile = new File(ApplicationContext.getServletContext().getRealPath(savePath));
            file.setAbsolutePath(newFile.toURI().getPath());
            FileUtils.moveFile(tempFile, newFile);
        } catch (IOException e) {
            throw new RuntimeException("上传文件保存到目标路径[" + savePath + "]时发生错误，操作失败");
        }
        // 返回文件对象，完成文件的上传操作
        return file;
    }

    /**
     * 获取文件后缀
     *
     * @param fileName 文件名称
     * @return 文件后缀
     */
    private static String getFileSuffix(String fileName) {
        int i = fileName.lastIndexOf(".");
        // "a.tar.gz" gives "gz"; a name without a dot gives "".
        return i > -1 ? fileName.substring(i + 1) : EMPTY;
    }

    /**
     * 根据文件原始名称获取上传后的文件路径
     *
     * @param originalName 文件的原始名称
     * @return 上传文件保存相对路径
     */
    private static String getFileSavePath(String originalName) {
        // 获取文件存储路径模板
        String savePath = ActionContext.getAction().getRoute().getSavePath();
        if (StringKit.isBlank(savePath)) {
            throw new RuntimeException("获取上传文件的保存路径失败，上传失败");
        }
        // 根据规则生成文件存储路径
        String[] patterns = StringKit.matchAll(savePath, "(?<=\\{)[^}]+");
        // Placeholders are the text inside braces, e.g. "/upload/{date:yyyyMM}/{uuid}.{suffix}".
        // The part after ':' is the argument, required by date, random and session. Unknown
        // placeholders are left in the path.
        for (String p : patterns) {
            String[] strs = p.split(":");
            switch (strs[0]) {
                case "uuid":
                    // Every {uuid} gets the same UUID, written without hyphens. The other kinds
                    // replace one occurrence per match, so repeated placeholders get separate
                    // values.
                    savePath = StringKit.replace(savePath, "{" + p + "}", UUID.fastUUID().toString(true));
                    break;
                case "date":
                    savePath = StringKit.replaceOnce(savePath, "{" + p + "}", DateKit.format(new Date(), strs[1]));
                    break;
                // A missing suffix, like a missing session attribute below, is written as "_null_"
                // so the path keeps its shape.
                case "suffix":
                    // 获取文件后缀
                    String suffix = getFileSuffix(originalName);
                    // 设置真实文件路径
                    savePath = StringKit.replaceOnce(savePath, "{" + p + "}", EMPTY.equals(suffix) ? "_null_" : suffix);
                    break;
                case "random":
                    savePath = StringKit.replaceOnce(savePath, "{" + p + "}", RandomUtil.randomString(Integer.parseInt(strs[1])));
                    break;
                case "session":
                    Object value = ActionContext.getRequest().getSession().getAttribute(strs[1]);
                    savePath = StringKit.replaceOnce(savePath, "{" + p + "}", value == null ? "_null_" : value.toString());
                    break;
                case "originalName":
                    savePath = StringKit.replaceOnce(savePath, "{" + p + "}", originalName);
            }
        }
        return savePath;
    }

    /**
     * 处理 Map 类型的参数值，递归迭代每个参数条目的结构，最终得到完整的 Map 对象结构
     *
     * @param result      上层处理结果
     * @param feature     Map 特征属性
     * @param paramValues 原始前端提交参数值
     * @param remainKey   剩余的前端提交参数名
     * @return Map 对象
     */
    private static Object processMapParamValue(Object result, ParamDefinition.ParamFeature feature, String[] paramValues, String remainKey) {
        // 如果上一层结果为空，则需要新建
        if (result == null) {
            // 如果上层的参数定义为 Map 类型，则创建 HashMap 实现类
            if (feature.getClazz() == Map.class) {
                // Only the Map interface itself maps to HashMap; any other declared class must be
                // concrete with a no-arg constructor.
                result = new HashMap<>();
            } else {
                // 创建真实的 Map 对象
                try {
                    result = feature.getClazz().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // 开始分析前端提交的 Map 对象封装格式，thing[name][index].age 或者 thing.name.index.age，格式多样
        // 首先需要进行明确，Map的条目包含两个部分，首先是 Map 的条目 key 是什么类型，然后是 Map 的条目 value 是什么类型
        Map map = (Map) result;
        // For "[k].v" the key is "k" and the value's remaining key is "].v"; the leading ']' is
        // skipped by clean further down. The key is converted by the key feature with no remaining
        // key. The existing value for that key is passed on, so several submitted keys merge into
        // one entry.
        String key = clean(remainKey);
        // 提取 key 特征进行处理
        Object keyObj = processParamValue(null, feature.getSubParamFeatures()[0], new String[]{key}, EMPTY);
        // 进行 value 的提取
        map.put(keyObj, processParamValue(map.get(keyObj), feature.getSubParamFeatures()[1], paramValues, remainKey.substring(key.length() + 1)));
        return map;
    }

    /**
     * 处理 List 类型参数，提取参数内容
     *
     * @param result      上层处理结果
     * @param feature     List 特征
     * @param paramValues 前端提交的参数值
     * @param remainKey   剩余的前端提交参数名
     * @return List 类型对象
     */
    private static Object processListParamValue(Object result, ParamDefinition.ParamFeature feature, String[] paramValues, String remainKey) {
        // 若 result 对象为空，则需要根据对应的解析结构进行 List 对象的初始化
        if (result == null) {
            // 如果上层的参数定义为 List 类型，则创建 ArrayList 实现类
            if (feature.getClazz() == List.class) {
                // Only the List interface itself maps to ArrayList; any other declared class must
                // be concrete with a no-arg constructor.
                result = new ArrayList<>();
            } else {
                // 创建真实的 List 对象
                try {
                    result = feature.getClazz().newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // 开始从 List 对象中进行参数的处理
        // 将 List 对象转型
        List list = (List) result;
        String key = clean(remainKey); // 例如：[0]，剩余的参数名称，用于进行子结构的解析
        // The key must parse as an int. For "[2].name" it is 2, and the remainder after "[2]" is
        // ".name", since key length + 2 skips both brackets.
        Integer index = Integer.parseInt(key);     // key 代表 List 中第 index 项元素
        // 将里面的元素进行扩容，不足以进行 set
        if (list.size() < index + 1) {
            // Gaps are padded with null: setting index 3 on an empty list yields [null, null,
            // null, value].
            for (int i = list.size(); i < index + 1; i++) {
                list.add(null);
            }
        }
        // 进行元素的提取和处理
        list.set(index, processParamValue(list.get(index), feature.getSubParamFeatures()[0], paramValues, remainKey.substring(key.length() + 2)));
        return list;
    }

    /**
     * 处理 POJO 类型参数值，对内部的每个字段进行递归赋值处理
     *
     * @param result     上一层处理的结果对象
     * @param feature    POJO 参数类型特征
     * @param paramValue 原始前端提交参数值
     * @param remainKey  剩余的前端提交参数名
     * @return POJO 参数类型对应的结果对象
     */
    private static Object processPojoParamValue(Object result, ParamDefinition.ParamFeature feature, String[] paramValue, String remainKey) {
        // 若 result 对象为空，则进行初始化后再处理
        if (result == null) {
            try {
                result = feature.getClazz().newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // 开始进行 POJO 类型的参数处理
        // 检测剩余前端参数名是否为空，如果为空，则直接返回 result，否则就需要进行解析
        String key = clean(remainKey);
        // A blank key, e.g. when the POJO itself is the target, leaves the object as created. Only
        // the first field whose name equals the key receives the value; unmatched names are
        // ignored.
        if (StringKit.isNotBlank(key)) {
            for (ParamDefinition.ParamFeature subParamFeature : feature.getSubParamFeatures()) {
                // 检测字段名是否和前端提交参数名一致
                if (subParamFeature.getField().getName().equals(key)) {
                    // 尝试进行字段参数值的赋值
                    try {
                        // The current field value is passed down so nested lists, maps and objects
                        // collect values over several keys.
                        Object value = subParamFeature.getField().get(result);
                        // 赋值 POJO 类型特征的对应字段的值
                        subParamFeature.getField().set(result, processParamValue(value, subParamFeature, paramValue, remainKey.substring(key.length() + 1)));
                        return result;
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 处理 Array 类型参数的值，参数类型为数组类型时调用
     *
     * @param feature    Array 类型参数特征
     * @param paramValue 原始前端提交参数值
     * @param remainKey  剩余的前端提交参数名
     * @return Array 数组对象
     */
    private static Object processArrayParamValue(ParamDefinition.ParamFeature feature, String[] paramValue, String remainKey) {
        // 若前端提交的参数值为空，则返回空
        if (paramValue == null) {
            return null;
        }
        // 声明数组对象
        Class componentType = feature.getSubParamFeatures()[0].getClazz();
        // Each submitted value becomes one element and the remaining key is not used, so two
        // values for "ids" yield a two-element array. The length is fixed by the value count.
        Object array = Array.newInstance(componentType, paramValue.length);
        // 遍历前端提交的参数值，转化后存储到数组中
        for (int i = 0; i < paramValue.length; i++) {
            Array.set(array, i, processParamValue(null, feature.getSubParamFeatures()[0], new String[]{paramValue[i]}, EMPTY));
        }
        return array;
    }

}
