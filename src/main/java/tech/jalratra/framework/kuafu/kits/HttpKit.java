package tech.jalratra.framework.kuafu.kits;

import javax.servlet.http.HttpServletRequest;

/**
 * Http工具
 */
public class HttpKit {

    /**
     * Headers are tried in this order, and the first usable one wins.
     */
    private static final String[] PROXY_HEADERS = {"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"};

    /**
     * The client's IP address: the first address of the first proxy header that has one, else the
     * remote address of the connection.
     *
     * @param request 请求
     * @return ip地址
     */
    public static String getIPAddress(HttpServletRequest request) {
        for (String header : PROXY_HEADERS) {
            String ip = request.getHeader(header);
            // A value of "unknown" is skipped like a blank one, and the next header is tried.
            if (StringKit.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                // X-Forwarded-For holds "client, proxy1, proxy2"
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
