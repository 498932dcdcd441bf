/*
 * Writes raw content to the response from a byte array or an input stream, after setting headers
 * given as name/value pairs. render closes the stream whether or not the copy succeeds.
 */
package tech.jalratra.framework.kuafu.view;

import cn.hutool.core.io.IoUtil;

import java.io.File;
import java.io.InputStream;

import tech.jalratra.framework.kuafu.context.ApplicationContext;

public class StreamView extends View {

    private String[] headers;
    private InputStream is;
    public byte[] bytes;

    public StreamView(byte[] bytes, String... headers) {
        this.headers = headers;
        this.bytes = bytes;
    }

    public StreamView(InputStream is, String... headers) {
        this.headers = headers;
        this.is = is;
    }

    public StreamView(File file, String... headers) {
        this.headers = headers;
        is = IoUtil.toStream(file);
    }

    public StreamView(String path, String... headers) {
        this.headers = headers;
        // A leading slash means a filesystem path; anything else is read as a servlet context
        // resource.
        if(path.startsWith("/")){
            is = IoUtil.toStream(new File(path));
        }else {
            is = ApplicationContext.getServletContext().getResourceAsStream(path);
        }
    }

    @Override
    public void render() {
        if (headers != null) {
            // Steps by two, reading headers[i] as the name and headers[i + 1] as the value, so the
            // array needs an even length.
            for (int i = 0; i < headers.length; i = i + 2) {
                getResponse().setHeader(headers[i], headers[i + 1]);
            }
        }
        try {
            // When bytes are set they are written and any stream is ignored.
            if (bytes != null) {
                getResponse().getOutputStream().write(bytes);
            } else {
                IoUtil.copy(is, getResponse().getOutputStream());
            }
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        } finally {
            if (is != null) {
                IoUtil.close(is);
            }
        }
    }

}
