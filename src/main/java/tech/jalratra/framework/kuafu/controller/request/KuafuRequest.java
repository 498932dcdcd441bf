/*
 * Wraps the servlet request and lazily builds three views of its input: form and multipart
 * parameters grouped by cleaned key, the top-level fields of a JSON body, and the path segments
 * that follow the matched route. Each getter builds its map on the first call and keeps it in a
 * field, so later calls on the same wrapper return that same map. The raw body is read once from
 * the original request's stream and kept as bytes, which the JSON view and the string getters
 * share. Multipart parsing goes through UploadHelper, and the path view reads the current action's
 * route from ActionContext, so both need an action bound to the running request.
 */
package tech.jalratra.framework.kuafu.controller.request;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.io.IOUtils;

import tech.jalratra.framework.kuafu.controller.action.ActionContext;
import tech.jalratra.framework.kuafu.controller.request.param.ParamUtil;
import tech.jalratra.framework.kuafu.kits.HttpKit;
import tech.jalratra.framework.kuafu.kits.JSONKit;
import tech.jalratra.framework.kuafu.kits.StringKit;

/**
 * 对原始http请求的封装，提供参数解析等功能
 * 对于session和cookie属性， 还是直接采用EE规范拿取
 *
 */
public class KuafuRequest extends HttpServletRequestWrapper {

	private HttpServletRequest originalRequest;
	
	public static final String CONTENTTYPE_JSON = "application/json";
	
	public static final String CONTENTTYPE_MULTIPART = "multipart/form-data";
	
	/**
	 * Filled by the first getRequestBody call and reused afterwards, because the servlet input
	 * stream can be consumed only once.
	 */
	private byte[] body;
	
	/**
	 * 普通请求参数Map
	 *    包含普通的参数传递，如果是multipart请求，还包括上传文件等
	 */
	private Map<String, List<Map.Entry<String, String[]>>> commonParameterMap;

	/**
	 * JSON请求参数Map
	 */
    private Map<String, JsonNode> jsonParameterMap;

    /**
     * 路径上的参数
     */
	private Map<Integer, String> urlParameterMap;

	/**
	 * 封装原始的http请求
	 * @param request 原始请求
	 */
	public KuafuRequest(HttpServletRequest request) {
		super(request);
		originalRequest = request;
	}
	
	/**
	 * 获取请求参数Map， 这里包括普通参数传递而且包括上传文件等
	 * @return commonParameterMap
	 */
	public Map<String, List<Map.Entry<String, String[]>>> getCommonParameterMap() {
		// Built once; when there are no parameters an empty map is cached rather than null, so
		// later calls skip the parse.
		if(commonParameterMap == null) {
			commonParameterMap = new HashMap<>();
			Map<String, String[]> parameterMap = this.resolveCommonRequestParameters();
			if (parameterMap != null && !parameterMap.isEmpty()) {
				Iterator<Map.Entry<String, String[]>> iterator = parameterMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String[]> item = iterator.next();
					// Raw keys that clean to the same string share one list, and each entry keeps
					// its raw key and values, so callers can still tell the variants apart.
					String key = ParamUtil.clean(item.getKey());
					List<Map.Entry<String, String[]>> groupItems = commonParameterMap.get(key);
					if (groupItems == null) {
						groupItems = new ArrayList<>();
						commonParameterMap.put(key, groupItems);
					}
					groupItems.add(item);
				}
			}
		}
		return commonParameterMap;
	}
	
	/**
	 * 参数处理，multipart请求还会解析其中的表单项和上传文件
	 * @return 处理后的参数map
	 */
	private Map<String, String[]> resolveCommonRequestParameters() {
		// The container's parameter map is copied into a mutable HashMap so multipart fields and
		// file paths can be added to it.
		HashMap<String, String[]> requestParams = new HashMap<String, String[]>(this.originalRequest.getParameterMap());
		if (this.isMultipartRequest()) {
			UploadHelper.resolveMultipartParameters(this.originalRequest, requestParams);
		}
		return requestParams;
	}

	/**
	 * 获取JSON请求的参数Map
	 * @return jsonParameterMap
	 */
	public Map<String, JsonNode> getJSONParameterMap() {
		// For a non-JSON request this stays null, so callers get null rather than an empty map; a
		// blank JSON body gives an empty map.
		if (this.jsonParameterMap == null && this.isJSONRequest()) {
			String body = this.getRequestBodyAsString();
			if (StringKit.isBlank(body)) {
				this.jsonParameterMap = new HashMap<>();
			} else {
				// Only the top-level keys become entries; nested objects and arrays stay as
				// JsonNode values.
				this.jsonParameterMap = JSONKit.toObjectMap(body, String.class, JsonNode.class);
			}
		}
		return this.jsonParameterMap;
	}

	/**
	 * 获取路径上的参数Map
	 * @return urlParameterMap
	 */
	public Map<Integer, String> getUrlParameterMap() {
		// Example: context path "/app", URI "/app/user/view/12/abc/", route "/user/view" gives
		// "/user/view/12/abc" after the cut and trim, route "/user/view/", then "12/abc" and the
		// map {0="12", 1="abc"}.
		if(this.urlParameterMap == null) {
			// The route path has no context path, so it is cut off the uri first.
			String uri = this.getRequestURI().substring(this.getContextPath().length());
			if(uri.length() > 1 && uri.endsWith("/")) {
				uri = uri.substring(0, uri.length() -  1);
			}
			// Needs the current action to be set in ActionContext for this request.
			String routeUri = ActionContext.getAction().getRoute().getPath();
			if(!routeUri.endsWith("/")) {
				routeUri += "/";
			}
			// A URI no longer than the route plus its slash, such as "/user/view" or
			// "/user/view/", has no path parameters.
			if(uri.length() > routeUri.length()) {
				// 得到路径参数部分
				String[] params = uri.substring(routeUri.length()).split("/");
				Map<Integer, String> map = new HashMap<>(8);
				for(int i = 0;i < params.length;i++) {
					map.put(i, params[i]);
				}
				this.urlParameterMap = map;
			} else {
				// This map is immutable, so callers can only read it.
				this.urlParameterMap = Collections.emptyMap();
			}
		}
		return this.urlParameterMap;
	}
	
	/**
	 * 判断是否是ajax请求
	 * @return 是否是ajax请求
	 */
	public boolean isAjaxRequest() {
		// A JSON content type alone counts as ajax; this test matches case as written, unlike
		// isJSONRequest, which lowercases first.
		boolean isAjax = this.getContentType() != null && this.getContentType().contains(KuafuRequest.CONTENTTYPE_JSON);
		if(isAjax) {
			// 已判定为ajax请求，就不进行下面的判断了
			return true;
		}
		String xrequestedwith = this.getHeader("x-requested-with");  
	    // Otherwise only the X-Requested-With header decides, compared with XMLHttpRequest
	    // ignoring case.
	    if(xrequestedwith == null){
	        isAjax = false;
	    } else {  
	        if(xrequestedwith.equalsIgnoreCase("XMLHttpRequest")){
	            isAjax = true;  
	        }  
	    } 
	    return isAjax;
	}
	
	/**
	 * 判断是否是上传文件请求
	 * @return 是否是上传文件请求
	 */
	public boolean isMultipartRequest() {
		String contentType = this.originalRequest.getContentType();
		// A substring test on the lowercased header, so "Multipart/Form-Data; boundary=..." also
		// matches.
		return contentType != null && contentType.toLowerCase().contains(CONTENTTYPE_MULTIPART);
	}
	
	/**
	 * 判断是否是json格式请求
	 * @return 是否是json格式请求
	 */
	public boolean isJSONRequest() {
		String contentType = this.originalRequest.getContentType();
		return contentType != null && contentType.toLowerCase().contains(CONTENTTYPE_JSON);
	}
	
	/**
	 * 获取原始请求的请求体
	 * @return 请求体
	 */
	public byte[] getRequestBody() {
		if(this.body == null) {
			// The stream is closed after reading, and an IOException is rethrown unchecked.
			try (InputStream is = this.originalRequest.getInputStream()) {
				this.body = IOUtils.toByteArray(is);
			} catch (IOException e) {
				throw new RuntimeException("解析请求体时，发生异常", e);
			} 
		}
		return this.body;
	}
	
	/**
	 * 把请求体当字符串
	 * @return body
	 */
	public String getRequestBodyAsString() {
		byte[] body = this.getRequestBody();
		if(body == null) {
			return null;
		}
		// Decoded with the platform default charset.
		return new String(body);
	}
	
	/**
	 * 把body按照指定编码解析成字符串
	 * @param encoding 编码格式
	 * @return body解析成的字符串，编码不支持时返回null
	 */
	public String getRequestBodyAsString(String encoding) {
		byte[] body = this.getRequestBody();
		if(body == null) {
			return null;
		}
		try {
			return new String(body, encoding);
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name is printed and null is returned instead of throwing.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取原始的servlet请求对象
	 * @return 原始的servlet请求对象
	 */
	public HttpServletRequest getOriginalRequest() {
		return originalRequest;
	}
	
	/**
	 * 获取访问者的ip地址
	 * @return 访问者的ip地址
	 */
	public String getIpAddress() {
		return HttpKit.getIPAddress(this.originalRequest);
	}

}
