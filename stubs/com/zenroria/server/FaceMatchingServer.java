package com.zenroria.server;

import com.google.gson.Gson;
import com.ralrevan.common.image.MatUtils;
import com.ralrevan.facesdk.engine.FaceEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.opencv.core.Mat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the face-matching server behind ElementFaceSdk's baseUrl, not project code: a small
 * HTTP server on loopback. Requests carry the api key it was started with (header apiKey) and a JSON
 * body {userId, firstName, lastName, appVersion, images: [{tag, data (base64 JPEG)}]}.
 * POST /api/enroll keeps the face features of the posted images under the user id and answers
 * {isModelReady, displayMessage}; POST /api/faceMatching compares the posted images' features with
 * the user's enrolled ones and answers {result, message, confidenceScore}, result VERIFIED when the
 * best cosine similarity reaches MATCH_THRESHOLD. Errors answer a non-200 status with {message}.
 * Faces and features come from the face engine stand-in (FaceEngine).
 */
public final class FaceMatchingServer {

    /**
     * the least cosine similarity of two faces' features that counts as the same person, as the
     * SDK's face_verification_threshold
     */
    static final double MATCH_THRESHOLD = 0.8;

    private final HttpServer server;
    private final String apiKey;
    private final FaceEngine engine = new FaceEngine();
    private final Map<String, List<float[]>> enrolled = new ConcurrentHashMap<>();

    /** the posted body */
    static final class Post {
        String userId;
        List<Image> images;
    }

    static final class Image {
        String tag;
        String data;
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private FaceMatchingServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/enroll", exchange -> answer(exchange, true));
        server.createContext("/api/faceMatching", exchange -> answer(exchange, false));
        server.start();
    }

    /** Starts a server on a free loopback port that accepts requests carrying apiKey. */
    public static FaceMatchingServer start(String apiKey) throws IOException {
        return new FaceMatchingServer(apiKey);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, boolean enroll) throws IOException {
        final Gson gson = new Gson();
        int code = 200;
        Map<String, Object> body;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Failure(405, "POST only");
            }
            if (apiKey == null || !apiKey.equals(exchange.getRequestHeaders().getFirst("apiKey"))) {
                throw new Failure(401, "Invalid api key");
            }
            final Post post = gson.fromJson(reader, Post.class);
            if (post == null || post.userId == null || post.userId.isEmpty() || post.images == null || post.images.isEmpty()) {
                throw new Failure(400, "userId and images are required");
            }
            final List<float[]> features = features(post.images);
            body = enroll ? enroll(post.userId, features) : match(post.userId, features);
        } catch (Failure failure) {
            code = failure.code;
            body = message(failure.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            body = message("Bad request: " + e.getMessage());
        }
        final byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** the features of each posted image on which the engine finds a face */
    private List<float[]> features(List<Image> images) {
        final List<float[]> features = new ArrayList<>();
        for (Image image : images) {
            final Mat decoded = MatUtils.jpeg2Mat(Base64.getDecoder().decode(image.data));
            final FaceEngine.Analysis analysis = engine.analyze(decoded, true, false);
            if (analysis.features != null) {
                features.add(analysis.features);
            }
        }
        return features;
    }

    private Map<String, Object> enroll(String userId, List<float[]> features) {
        final Map<String, Object> body = new LinkedHashMap<>();
        if (features.isEmpty()) {
            body.put("isModelReady", false);
            body.put("displayMessage", "No face found in the images");
        } else {
            enrolled.put(userId, features);
            body.put("isModelReady", true);
            body.put("displayMessage", "Enrolled " + userId + " with " + features.size() + " faces");
        }
        return body;
    }

    private Map<String, Object> match(String userId, List<float[]> features) throws Failure {
        final List<float[]> references = enrolled.get(userId);
        if (references == null) {
            throw new Failure(404, "User " + userId + " is not enrolled");
        }
        double best = 0;
        for (float[] probe : features) {
            for (float[] reference : references) {
                best = Math.max(best, cosine(probe, reference));
            }
        }
        final boolean verified = best >= MATCH_THRESHOLD;
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("result", features.isEmpty() ? "NO_FACE" : verified ? "VERIFIED" : "NOT_VERIFIED");
        body.put("message", features.isEmpty() ? "No face found in the images"
                : verified ? "Face matches " + userId : "Face does not match " + userId);
        body.put("confidenceScore", best);
        return body;
    }

    static double cosine(float[] a, float[] b) {
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        return na == 0 || nb == 0 ? 0 : dot / Math.sqrt(na * nb);
    }

    private static Map<String, Object> message(String message) {
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("message", message);
        return body;
    }
}
