/*
 * Sends hand-built multipart posts to the example's upload routes and checks where a file lands
 * and whether it is refused. A session cookie from /w/bind/session feeds the session part of the
 * save path. The date part is compared with today, and the saved file is read back from the
 * absolute path the server reports. Other tests push the size limit and the suffix filter. Files
 * saved under src/main/webapp/upload-test are removed after the class.
 */
package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Multipart uploads to web.WebUploadController, saved under webTest.upload.savePath
 * (/upload-test/{date:yyyyMMdd}/{session:wv}/{random:5}-{uuid}/{originalName}.{suffix}).
 */
class UploadJobTest {
    private static final Path DIR = Path.of("src/main/webapp/upload-test");

    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @AfterAll
    static void clean() throws IOException {
        if (Files.exists(DIR)) {
            try (var paths = Files.walk(DIR)) {
                // Reverse order puts each file before its parent directory, so every directory is
                // already empty when its turn to be deleted comes.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @Test
    void uploadedFileIsMovedToTheSavePathPattern() throws Exception {
        // Keeps only the name=value part of the first Set-Cookie, which is the form the Cookie
        // header needs.
        String session = ExampleServer.get("/w/bind/session?v=sv").headers().firstValue("Set-Cookie").orElseThrow()
                .split(";")[0];
        String day = today();
        HttpResponse<String> response = upload("/w/upload/save", session, "a.txt", "hello".getBytes());
        // The name ends in a.txt.txt because the pattern appends .suffix to an original name that
        // already has it. The random part is 5 letters or digits, and the uuid is 32 lowercase hex
        // digits with no dashes.
        Matcher m = Pattern.compile("\\{\"file\":\\{\"originalName\":\"a.txt\","
                + "\"relativePath\":\"(/upload-test/(\\d{8})/sv/[A-Za-z0-9]{5}-[0-9a-f]{32}/a\\.txt\\.txt)\","
                + "\"absolutePath\":\"([^\"]+)\",\"size\":5,\"suffix\":\"txt\"},"
                + "\"note\":\"n1\"}").matcher(response.body());
        assertTrue(m.matches(), response.body());
        // The day is taken before the upload and again after it, so a run that crosses midnight
        // still matches one of the two.
        assertTrue(m.group(2).equals(day) || m.group(2).equals(today()));
        // The reported absolute path must end with the relative path.
        assertTrue(m.group(3).endsWith(m.group(1)));
        assertEquals("hello", Files.readString(Path.of(m.group(3))));
    }

    @Test
    void fileOverTheSizeLimitIsRefused() throws Exception {
        // singleMaxSize = 1 Kb (1000 bytes)
        assertEquals(200, upload("/w/upload/small", null, "s.txt", new byte[900]).statusCode());
        // 1100 bytes is over the 1000-byte limit while 900 stayed under it, so the limit is
        // checked from both sides.
        HttpResponse<String> response = upload("/w/upload/small", null, "b.txt", new byte[1100]);
        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("500 - server error"));
    }

    @Test
    void disallowedSuffixIsRefused() throws Exception {
        // notAllowSuffix of default-config.json, matched without case
        assertEquals(500, upload("/w/upload/save", null, "x.EXE", "MZ".getBytes()).statusCode());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    private static HttpResponse<String> upload(String path, String cookie, String name, byte[] content)
            throws IOException {
        // The boundary must not occur in the content. None of the bodies sent here contain wtest.
        String boundary = "wtest";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A note field with value n1 comes first, and the save route echoes it back as note.
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nn1\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\n\r\n").getBytes());
        body.writeBytes(content);
        // The CRLF before the closing delimiter ends the file part and is not counted in its size,
        // which is why hello reports size 5.
        body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes());
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ExampleServer.BASE + path))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()));
        // Without a cookie the request carries no session.
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        return ExampleServer.send(request);
    }
}
