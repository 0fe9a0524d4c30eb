/*
 * Starts the service once on a random port, with CORS on and a ten-second shutdown timeout, then
 * checks it over real HTTP. Legacy /health paths answer 301 toward the /q prefix, unknown paths
 * answer 404, and the CORS header echoes the origin. Health endpoints report UP, and a DOWN
 * liveness check turns liveness and the combined endpoint to 503 while readiness stays 200. The
 * last step stops the application while a slow check is mid-request and expects that request to
 * finish.
 */
package io.quarkus.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.quarkus.arc.Arc;
import io.smallrye.health.registry.LivenessHealthRegistry;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import org.eclipse.microprofile.health.HealthCheckResponse;
import org.eclipse.microprofile.health.Liveness;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ApplicationImplTest {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static ApplicationImpl application;
    private static String base;

    @BeforeAll
    static void start() {
        // Port 0 asks for a free port; base then reads quarkus.http.port back, relying on the
        // server to have written the bound port there.
        System.setProperty("quarkus.http.port", "0");
        System.setProperty("quarkus.http.cors", "true");
        // Gives stop up to ten seconds to drain requests, well over the one-second slow check
        // below.
        System.setProperty("quarkus.shutdown.timeout", "10s");
        application = new ApplicationImpl();
        application.start(new String[0]);
        base = "http://localhost:" + System.getProperty("quarkus.http.port");
    }

    @AfterAll
    static void stopWaitsForRunningRequests() throws Exception {
        CountDownLatch checkStarted = new CountDownLatch(1);
        // The check is never removed, since the application is stopped right after it runs.
        livenessRegistry().register("slow", () -> {
            checkStarted.countDown();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return HealthCheckResponse.up("slow-check");
        });
        CompletableFuture<HttpResponse<String>> running = CLIENT.sendAsync(
                HttpRequest.newBuilder(URI.create(base + "/q/health/live")).build(),
                HttpResponse.BodyHandlers.ofString());
        // Waiting here makes sure the request is already inside the check when stop begins, so
        // stop has to wait for it.
        checkStarted.await();
        application.stop();
        // A 200 shows the in-flight request completed during shutdown instead of being cut off.
        assertEquals(200, running.get().statusCode());
    }

    private static LivenessHealthRegistry livenessRegistry() {
        return Arc.container().instance(LivenessHealthRegistry.class, Liveness.Literal.INSTANCE).get();
    }

    private static HttpResponse<String> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (headers.length > 0) {
            request.headers(headers);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void oldHealthPathsRedirectToFrameworkPaths() throws Exception {
        for (String path : new String[] { "/health", "/health/live", "/health/ready", "/health/group", "/health/well",
                "/health/live?x=1" }) {
            HttpResponse<String> response = get(path);
            assertEquals(301, response.statusCode(), path);
            // The query string is kept, e.g. /health/live?x=1 must redirect to /q/health/live?x=1.
            assertEquals("/q" + path, response.headers().firstValue("Location").orElse(null));
        }
    }

    @Test
    void unknownPathAnswersNotFound() throws Exception {
        assertEquals(404, get("/nothing/here").statusCode());
    }

    @Test
    void corsFilterEchoesTheOrigin() throws Exception {
        HttpResponse<String> response = get("/nothing/here", "Origin", "http://client.test");
        // The header appears even on a 404 response because quarkus.http.cors was set to true
        // before start.
        assertEquals("http://client.test", response.headers().firstValue("access-control-allow-origin").orElse(null));
    }

    @Test
    void healthRoutesAnswerUp() throws Exception {
        for (String path : new String[] { "/q/health", "/q/health/live", "/q/health/ready", "/q/health/group",
                "/q/health/well" }) {
            HttpResponse<String> response = get(path);
            assertEquals(200, response.statusCode(), path);
            // Matches the reporter's exact spacing of "status": "UP", so a change in the JSON
            // layout fails this check.
            assertTrue(response.body().contains("\"status\": \"UP\""), path);
        }
    }

    @Test
    void failingLivenessCheckAnswersServiceUnavailable() throws Exception {
        LivenessHealthRegistry registry = livenessRegistry();
        // The registry is shared by all tests, so the finally block removes the check to keep
        // healthRoutesAnswerUp passing in any test order.
        registry.register("broken", () -> HealthCheckResponse.down("broken-check"));
        try {
            for (String path : new String[] { "/q/health/live", "/q/health" }) {
                HttpResponse<String> response = get(path);
                assertEquals(503, response.statusCode(), path);
                assertTrue(response.body().contains("\"status\": \"DOWN\""), path);
                assertTrue(response.body().contains("broken-check"), path);
            }
            // Readiness ignores liveness checks, so it still answers 200 while liveness is DOWN.
            assertEquals(200, get("/q/health/ready").statusCode());
        } finally {
            registry.remove("broken");
        }
    }

}
