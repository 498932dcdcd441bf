/*
 * Mutable bean describing one stored upload, filled in through setters. ParamType classifies this
 * class as COMMON, so a parameter of this type is resolved as a single value rather than field by
 * field.
 */
package tech.jalratra.framework.kuafu.controller.request.param;

/**
 * <p> 上传后保存的文件 </p>
 *
 */
public class UploadFile {

    /**
     * 客户端的原始文件名
     */
    private String originalName;

    /**
     * 保存的相对路径（相对web根目录）
     */
    private String relativePath;

    /**
     * 保存的绝对路径
     */
    private String absolutePath;

    /**
     * 文件大小（字节）
     */
    private long size;

    /**
     * 文件后缀，不含点
     */
    private String suffix;

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public long getSize() {
        return size;
    }

    /**
     * Held as a long, so sizes beyond Integer.MAX_VALUE bytes fit.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public String getSuffix() {
        return suffix;
    }

    /**
     * For photo.jpg the stored suffix is jpg.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
