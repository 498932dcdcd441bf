package tech.jalratra.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 2: controller methods become routes.
 */
class RoutingJobTest {
    @BeforeAll
    static void start() {
        ExampleServer.start();
    }

    @Test
    void controllerMethodIsRoutedByClassAndMethodName() throws Exception {
        HttpResponse<String> response = ExampleServer.get("/user/hello?name=bob");
        assertEquals(200, response.statusCode());
        assertEquals("{\"hello\":\"bob\"}", response.body());
    }
}
