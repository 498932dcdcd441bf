package tech.jalratra.framework.kuafu.controller.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * http响应头的Content-Type
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentType {
	
	/**
	 * 响应头的值，例如：
	 * "application/javascript", "application/xml", "application/rtf", "application/xhtml+xml", "application/doc",
	   "application/pdf", "application/zip", "application/rar", "application/json"
	   "multipart/alternative", "multipart/related", "multipart/mixed", "multipart/form-data",
       "text/plain", "text/html", "text/css", "text/javascript", "text/cellml", "text/csv", "text/markdown", "text/xif", "text/xml"
       "image/bmp", "image/gif", "image/png", "image/x-medsrc", "image/tiff", "image/jpeg", "image/webp"
	 * @return contentType
	 */
	String[] value();

}
