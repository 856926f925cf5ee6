/*
 * Test-scope stand-in for the app's web service: every www.*.example/webservice/ host the app names
 * is this one service. A small in-memory HTTP server on 127.0.0.1, seeded from seed.json beside
 * it, that answers each endpoint the app calls by computing from its store and the request, the
 * images its data names, the terms and privacy pages, and the Vimeo config of its Vimeo videos.
 * In the data, "{server}" stands for this server's own address.
 */
package com.ralnolia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubWebService implements AutoCloseable {
    private static final Pattern VIMEO_CONFIG = Pattern.compile("/video/(\\d+)/config");
    private final HttpServer server;
    private final JSONObject store;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextOrderId = 1001;

    public StubWebService(File seed) throws IOException, JSONException {
        store = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's address, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String self = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Matcher vimeo = VIMEO_CONFIG.matcher(path);
            byte[] image = path.startsWith("/images/") ? image(path.substring("/images/".length())) : null;
            JSONObject config = vimeo.matches() ? vimeoConfig(vimeo.group(1), self) : null;
            String page = path.substring(1);
            if (path.startsWith("/webservice/")) {
                JSONObject answer = answer(path.substring("/webservice/".length()), form(exchange));
                body = answer.toString().replace("{server}", self).getBytes(StandardCharsets.UTF_8);
            } else if (image != null) {
                type = "image/png";
                body = image;
            } else if (config != null) {
                body = config.toString().getBytes(StandardCharsets.UTF_8);
            } else if (store.getJSONObject("pages").has(page)) {
                type = "text/html; charset=utf-8";
                body = ("<html><body>" + store.getJSONObject("pages").getString(page) + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = "{\"status\":false,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            body = ("{\"status\":false,\"message\":\"" + e.getMessage().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JSONObject answer(String endpoint, Map<String, String> p) throws JSONException {
        String userId = p.getOrDefault("user_id", "");
        switch (endpoint) {
            case "login": {
                JSONObject user = find("users", "username", p.getOrDefault("username", ""));
                if (user == null || !user.getString("password").equals(p.get("password"))) {
                    return fail("Invalid Username or Password");
                }
                return ok("Login successful").put("user_id", user.getString("id")).put("user_name", user.getString("account_name"));
            }
            case "getuser": {
                JSONObject user = find("users", "id", userId);
                if (user == null) {
                    return fail("User not found");
                }
                JSONObject profile = new JSONObject(user.toString());
                profile.remove("username");
                profile.remove("password");
                return profile.put("status", true);
            }
            case "updateuser": {
                JSONObject user = find("users", "id", userId);
                if (user == null) {
                    return fail("User not found");
                }
                for (String key : new String[]{"account_name", "email", "phone", "country_code", "qualification", "speciality", "sub_speciality"}) {
                    if (p.containsKey(key)) {
                        user.put(key, p.get(key));
                    }
                }
                if (p.containsKey("country_id")) {
                    user.put("country_name", p.get("country_id"));
                }
                return ok("Profile updated successfully");
            }
            case "updateuserimage": {
                JSONObject user = find("users", "id", userId);
                if (user == null || p.getOrDefault("image", "").isEmpty()) {
                    return fail("No image received");
                }
                String name = "user-" + userId + "-" + (uploads.size() + 1) + "." + p.getOrDefault("ext", "png").toLowerCase();
                uploads.put(name, Base64.getMimeDecoder().decode(p.get("image")));
                user.put("profile", "{server}/images/" + name);
                return ok("Profile image updated").put("profile", user.getString("profile"));
            }
            case "getresult":
                return result(userId, p.getOrDefault("quiz_id", ""));
            case "resetquiz": {
                JSONArray answers = store.getJSONArray("answers");
                int removed = 0;
                for (int i = answers.length() - 1; i >= 0; i--) {
                    JSONObject answer = answers.getJSONObject(i);
                    if (answer.getString("user_id").equals(userId) && answer.getString("quiz_id").equals(p.get("quiz_id"))) {
                        answers.remove(i);
                        removed++;
                    }
                }
                return removed == 0 ? fail("There are no answers to reset") : ok("Your answers have been reset");
            }
            case "getleaderboard":
                return leaderboard();
            case "getvideo":
                return list(store.getJSONArray("videos"), "video_payments", "video_id", userId);
            case "video_payment": {
                if (find("videos", "id", p.getOrDefault("video_id", "")) == null) {
                    return fail("Video not found");
                }
                if (!paid("video_payments", "video_id", p.get("video_id"), userId)) {
                    store.getJSONArray("video_payments").put(new JSONObject().put("user_id", userId).put("video_id", p.get("video_id")));
                }
                return ok("Payment successful");
            }
            case "getbook":
                return list(store.getJSONArray("books"), "book_payments", "book_id", userId);
            case "getmockexam":
                return list(withoutQuestions("mock_exams"), "exam_payments", "quiz_id", userId);
            case "getplacementtest":
                return list(withoutQuestions("placement_tests"), "exam_payments", "quiz_id", userId);
            case "get_company_code": {
                JSONArray codes = store.getJSONArray("company_codes");
                for (int i = 0; i < codes.length(); i++) {
                    JSONObject code = codes.getJSONObject(i);
                    if (code.getString("code").equalsIgnoreCase(p.getOrDefault("company_code", "").trim())) {
                        return ok("Company code applied").put("company_price", code.getString("company_price"))
                                .put("company_type", code.getString("company_type"));
                    }
                }
                return fail("Invalid company code");
            }
            case "submit_in_person_course": {
                JSONObject booking = new JSONObject(p).put("order_id", String.valueOf(nextOrderId++)).put("paid", false);
                store.getJSONArray("bookings").put(booking);
                return ok("Booking saved").put("order_id", booking.getString("order_id"));
            }
            case "in_person_course_payment": {
                JSONObject booking = find("bookings", "order_id", p.getOrDefault("order_id", ""));
                if (booking == null || !booking.getString("user_id").equals(userId)) {
                    return fail("Order not found");
                }
                booking.put("paid", true);
                return ok("Payment received, your course is booked");
            }
            case "submit_refer_friend":
                store.getJSONArray("referrals").put(new JSONObject(p));
                return ok("Thank you for referring " + p.getOrDefault("name", "your friend"));
            case "get_in_person_courses":
                return ok("").put("center_location", store.getString("center_location")).put("result", store.getJSONArray("courses"));
            case "gettips":
                return ok("").put("result", store.getJSONArray("tips"));
            case "get_country":
                return ok("").put("result", store.getJSONArray("countries"));
            case "speciality":
                return ok("").put("result", store.getJSONArray("specialities"));
            case "get_refer_button":
                return ok("").put("result", store.getJSONArray("refer_buttons"));
            default:
                return fail("Unknown endpoint " + endpoint);
        }
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", true).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", false).put("message", message);
    }

    private JSONObject find(String collection, String field, String value) throws JSONException {
        JSONArray items = store.optJSONArray(collection);
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.getJSONObject(i).optString(field).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean paid(String payments, String field, String id, String userId) throws JSONException {
        JSONArray items = store.getJSONArray(payments);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(field).equals(id) && items.getJSONObject(i).getString("user_id").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** The items, each with "payment" telling whether this user has paid for it. */
    private JSONObject list(JSONArray items, String payments, String field, String userId) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            result.put(item.put("payment", paid(payments, field, item.getString("id"), userId)));
        }
        return ok("").put("result", result);
    }

    private JSONArray withoutQuestions(String collection) throws JSONException {
        JSONArray quizzes = new JSONArray(store.getJSONArray(collection).toString());
        for (int i = 0; i < quizzes.length(); i++) {
            quizzes.getJSONObject(i).remove("questions");
        }
        return quizzes;
    }

    /** The user's answers to every question of the quiz, with totals; per section for a placement test. */
    private JSONObject result(String userId, String quizId) throws JSONException {
        JSONObject quiz = find("mock_exams", "id", quizId);
        boolean placement = quiz == null;
        if (placement) {
            quiz = find("placement_tests", "id", quizId);
        }
        if (quiz == null) {
            return fail("Quiz not found");
        }
        JSONArray questions = quiz.getJSONArray("questions");
        JSONArray answers = store.getJSONArray("answers");
        JSONArray result = new JSONArray();
        Map<String, int[]> sections = new LinkedHashMap<>();
        int correct = 0;
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            JSONObject row = new JSONObject(question.toString()).put("question_id", question.getString("id"))
                    .put("quiz_id", quizId).put("user_id", userId).put("s_no", String.valueOf(i + 1))
                    .put("selected_ans", "").put("created_date", "");
            row.remove("section");
            for (int j = 0; j < answers.length(); j++) {
                JSONObject answer = answers.getJSONObject(j);
                if (answer.getString("user_id").equals(userId) && answer.getString("quiz_id").equals(quizId)
                        && answer.getString("question_id").equals(question.getString("id"))) {
                    row.put("selected_ans", answer.getString("selected_ans")).put("created_date", answer.getString("created_date"));
                }
            }
            boolean right = row.getString("selected_ans").equals(question.getString("ans"));
            correct += right ? 1 : 0;
            int[] section = sections.computeIfAbsent(question.optString("section", quiz.getString("title")), k -> new int[2]);
            section[0]++;
            section[1] += right ? 1 : 0;
            result.put(row);
        }
        JSONObject answer = ok("").put("title", quiz.getString("title")).put("total_questions", String.valueOf(questions.length()))
                .put("total_currect", String.valueOf(correct)).put("result", result);
        if (placement) {
            JSONArray scores = new JSONArray();
            for (Map.Entry<String, int[]> section : sections.entrySet()) {
                scores.put(new JSONObject().put("title", section.getKey()).put("total_questions", String.valueOf(section.getValue()[0]))
                        .put("currect_ans", String.valueOf(section.getValue()[1]))
                        .put("percentage", Math.round(100.0 * section.getValue()[1] / section.getValue()[0]) + "%"));
            }
            double percentage = 100.0 * correct / Math.max(1, questions.length());
            // An IELTS band, 0 to 9 in half bands, in proportion to the share of right answers.
            answer.put("placementtest", scores).put("total_percentage", String.valueOf(Math.round(percentage)))
                    .put("overall_score", String.valueOf(Math.round(percentage * 18 / 100) / 2.0));
        }
        return answer;
    }

    /** The stored attempts, best marks first and the quicker first on equal marks. */
    private JSONObject leaderboard() throws JSONException {
        JSONArray attempts = store.getJSONArray("attempts");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < attempts.length(); i++) {
            JSONObject attempt = attempts.getJSONObject(i);
            JSONObject user = find("users", "id", attempt.getString("user_id"));
            JSONObject quiz = find("mock_exams", "id", attempt.getString("quiz_id"));
            rows.add(new JSONObject().put("name", user == null ? "" : user.getString("account_name"))
                    .put("total_question", attempt.getString("marks")).put("currect_ans", attempt.getString("marks"))
                    .put("title", quiz == null ? "" : quiz.getString("title")).put("time", attempt.getString("time")));
        }
        rows.sort((a, b) -> a.optInt("total_question") != b.optInt("total_question")
                ? b.optInt("total_question") - a.optInt("total_question") : a.optInt("time") - b.optInt("time"));
        return ok("").put("result", new JSONArray(rows));
    }

    private byte[] image(String name) throws JSONException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        JSONObject colours = store.getJSONObject("images");
        if (!colours.has(name)) {
            return null;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.decode(colours.getString(name)));
        graphics.fillRect(0, 0, 96, 96);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /** The progressive streams of the Vimeo video with that id, or null when no video has it. */
    private JSONObject vimeoConfig(String id, String self) throws JSONException {
        JSONArray videos = store.getJSONArray("videos");
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("video_id").endsWith("player.vimeo.com/video/" + id)) {
                JSONArray progressive = new JSONArray();
                for (String quality : new String[]{"360p", "720p"}) {
                    progressive.put(new JSONObject().put("quality", quality).put("url", self + "/media/vimeo-" + id + "-" + quality + ".mp4"));
                }
                return new JSONObject().put("request", new JSONObject().put("files", new JSONObject().put("progressive", progressive)));
            }
        }
        return null;
    }
}
