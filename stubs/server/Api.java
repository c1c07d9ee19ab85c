/*
 * Stand-in for the app's backend: the actions behind its one endpoint (/public/study_api_SPRINT6/,
 * field "tag"). The real server cannot be had, so this answers every tag of UserFunction from an
 * in-memory state seeded from data.json beside it; users, enrolments, tests taken, exams, tickets,
 * comments and device ids are made at run time. Replies are {"success": true, ...payload} or
 * {"success": false, "message": "..."}; an empty list is an error with a message.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

final class Api {

    private final Path dataFile;
    private final Random random = new Random();
    private JsonObject seed;

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> otpChecked = new LinkedHashSet<>();
    private final List<JsonObject> enrolments = new ArrayList<>();
    private final Map<String, JsonObject> ledgers = new HashMap<>();
    /** userId|testId -> questionId -> the user's answer */
    private final Map<String, Map<String, String>> savedAnswers = new HashMap<>();
    /** testId -> userId -> score */
    private final Map<String, Map<String, Float>> scores = new HashMap<>();
    /** examId -> userId -> the exam with the user's result */
    private final Map<String, Map<String, JsonObject>> examResults = new HashMap<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> watching = new HashMap<>();
    private final List<JsonObject> crashLogs = new ArrayList<>();
    /** "folder/file" -> bytes of files sent to the server (ticket pictures) */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int sequence;

    Api(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
    }

    /** Reseeds from the data file and forgets everything made at run time. */
    synchronized void reset() throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        users.clear(); otps.clear(); otpChecked.clear(); enrolments.clear(); ledgers.clear(); savedAnswers.clear();
        scores.clear(); examResults.clear(); tickets.clear(); comments.clear(); watching.clear(); crashLogs.clear();
        uploads.clear();
        sequence = 0;
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    synchronized String lastOtp(String mobile) {
        return otps.get(mobile);
    }

    synchronized void setConfiguration(String key, String value) {
        seed.getAsJsonObject("configuration").addProperty(key, value);
    }

    /** What the help desk does: answers a ticket and closes it. */
    synchronized boolean solveTicket(String ticketNumber, String solution) {
        for (JsonObject ticket : tickets) {
            if (s(ticket, "ticketNumber").equals(ticketNumber)) {
                ticket.addProperty("solution", solution);
                ticket.addProperty("status", "300");
                ticket.addProperty("updatedAt", now());
                return true;
            }
        }
        return false;
    }

    /** Whether a seeded video or live class has this link and source ("200" YouTube, "100" Vimeo). */
    synchronized boolean hasVideo(String link, String sourceType) {
        for (String list : new String[]{"videos", "liveClasses"}) {
            JsonObject video = find(list, "videoLink", link);
            if (video != null && s(video, "videoSourceType").equals(sourceType)) {
                return true;
            }
        }
        return false;
    }

    synchronized JsonObject state() {
        JsonObject state = new JsonObject();
        JsonArray userArray = new JsonArray();
        users.values().forEach(userArray::add);
        state.add("users", userArray);
        JsonArray logs = new JsonArray();
        crashLogs.forEach(logs::add);
        state.add("crashLogs", logs);
        JsonArray ledgerArray = new JsonArray();
        ledgers.values().forEach(ledgerArray::add);
        state.add("ledgers", ledgerArray);
        JsonObject watchers = new JsonObject();
        watching.forEach((videoId, set) -> watchers.addProperty(videoId, set.size()));
        state.add("watching", watchers);
        return state;
    }

    synchronized JsonObject handle(Map<String, String> p) {
        String tag = p.getOrDefault("tag", "");
        String userId = p.getOrDefault("userId", "");
        switch (tag) {
            case "login": return login(p);
            case "registerOTP": return registerOtp(p);
            case "register": return register(p);
            case "forgotOTP": return forgotOtp(p);
            case "validateForgotOTP": return validateForgotOtp(p);
            case "resetPassword": return resetPassword(p);
            case "deviceVerification": return deviceVerification(p);
            case "updateFcmId": return updateFcmId(p);
            case "crashLog": return crashLog(p);
            case "configuration": return configuration();
            case "stream": return streams(userId);
            case "checkStream": return checkStream(userId);
            case "saveStream": return saveStream(userId, p.getOrDefault("streamId", ""));
            case "banner": return banners(userId);
            case "allCourses": return courses(userId, p.get("isEBook"), "all");
            case "topCourses": return courses(userId, p.get("isEBook"), "top");
            case "myCourses": return courses(userId, p.get("isEBook"), "my");
            case "books": return books();
            case "getCategory": return categories(p.get("courseId"), p.getOrDefault("categoryId", ""));
            case "myCourseVideo": case "allCourseVideo": return ofCategory("videos", "video", userId, p.get("categoryId"), "No video found");
            case "myCoursePdf": case "allCoursePdf": return ofCategory("pdfs", "pdf", userId, p.get("categoryId"), "No PDF found");
            case "freeCourseVideo": return free("videos", "video", "No free video found");
            case "freeCoursePdf": return free("pdfs", "pdf", "No free PDF found");
            case "liveClass": return liveClasses(userId);
            case "courseInfo": return courseInfo(p.get("courseId"));
            case "enroll": return enroll(p);
            case "validatePromo": return validatePromo(p);
            case "checkoutInitiated": return checkoutInitiated(p);
            case "checkoutUpdate": return checkoutUpdate(p);
            case "checkoutCompleted": return checkoutCompleted(p);
            case "removeExpiredFiles": return removeExpiredFiles(userId, p.getOrDefault("videoIds", ""), p.getOrDefault("pdfIds", ""));
            case "myComments": return myComments(p.getOrDefault("videoId", ""));
            case "sendComment": return sendComment(p);
            case "eventWatching": return eventWatching(p);
            case "testCourseList": return testCourseList(p);
            case "testList": return testList(p, false);
            case "freeTest": return testList(p, true);
            case "onlineTest": return onlineTest(userId, p.getOrDefault("testId", ""));
            case "saveTest": return saveTest(p);
            case "saveTestRank": return saveTestRank(p);
            case "testTopRank": return testTopRank(p.getOrDefault("testId", ""));
            case "deleteSavedTest": return deleteSavedTest(userId, p.getOrDefault("testId", ""));
            case "getExam": return getExam(p.getOrDefault("examKey", ""));
            case "updateExam": return updateExam(p);
            case "myExamList": return myExamList(userId);
            case "myMCQRank": return myMcqRank(userId, p.getOrDefault("examId", ""));
            case "getTicketCategory": return list("ticketCategory", seed.getAsJsonArray("ticketCategories"), "No ticket category found");
            case "getMyTickets": return myTickets(userId);
            case "addTicket": return addTicket(p);
            default: return error("Unknown request: " + tag);
        }
    }

    // ---- account ----

    private JsonObject login(Map<String, String> p) {
        JsonObject user = userByMobile(p.get("mobile"));
        if (user == null || !s(user, "password").equals(p.get("password"))) {
            return error("Invalid mobile number or password");
        }
        user.addProperty("androidId", p.getOrDefault("androidId", ""));
        if (notEmpty(p.get("fcmId"))) {
            user.addProperty("fcmId", p.get("fcmId"));
        }
        return userReply(user);
    }

    private JsonObject registerOtp(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (userByMobile(mobile) != null) {
            return error("This mobile number is already registered, please login");
        }
        if ("true".equals(p.get("isSignupOtpOn"))) {
            sendOtp(mobile);
        }
        return ok();
    }

    private JsonObject register(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (userByMobile(mobile) != null) {
            return error("This mobile number is already registered, please login");
        }
        if (!notEmpty(p.get("name")) || mobile.length() != 10 || !notEmpty(p.get("password"))) {
            return error("Name, a 10 digit mobile number and a password are required");
        }
        if ("true".equals(p.get("isSignupOtpOn")) && (otps.get(mobile) == null || !otps.get(mobile).equals(p.get("otp")))) {
            return error("Invalid OTP");
        }
        otps.remove(mobile);
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(++sequence));
        for (String key : new String[]{"name", "mobile", "email", "state", "city", "password", "androidId", "fcmId"}) {
            user.addProperty(key, p.getOrDefault(key, ""));
        }
        user.addProperty("streamIds", "");
        users.put(s(user, "userId"), user);
        return userReply(user);
    }

    private JsonObject forgotOtp(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (userByMobile(mobile) == null) {
            return error("This mobile number is not registered");
        }
        otpChecked.remove(mobile);
        sendOtp(mobile);
        return ok();
    }

    private JsonObject validateForgotOtp(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (otps.get(mobile) == null || !otps.get(mobile).equals(p.get("otp"))) {
            return error("Invalid OTP");
        }
        otps.remove(mobile);
        otpChecked.add(mobile);
        return ok();
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        JsonObject user = userByMobile(mobile);
        if (user == null || !otpChecked.remove(mobile)) {
            return error("Please verify the OTP first");
        }
        if (!notEmpty(p.get("password"))) {
            return error("Please enter new Password");
        }
        user.addProperty("password", p.get("password"));
        return userReply(user);
    }

    private JsonObject deviceVerification(Map<String, String> p) {
        JsonObject user = users.get(p.getOrDefault("userId", ""));
        if (user == null) {
            return error("Your account was not found, please login again");
        }
        if (!s(user, "androidId").equals(p.get("androidId"))) {
            return error("You are logged in on another device, please login again to use the app on this one");
        }
        return ok();
    }

    private JsonObject updateFcmId(Map<String, String> p) {
        JsonObject user = users.get(p.getOrDefault("userId", ""));
        if (user == null) {
            return error("Please login again");
        }
        user.addProperty("fcmId", p.getOrDefault("fcmId", ""));
        return ok();
    }

    private JsonObject crashLog(Map<String, String> p) {
        JsonObject log = new JsonObject();
        for (String key : new String[]{"userId", "appVersion", "phoneVersion", "model", "brand", "activity", "crashLog"}) {
            log.addProperty(key, p.getOrDefault(key, ""));
        }
        log.addProperty("createdAt", now());
        crashLogs.add(log);
        return ok();
    }

    private JsonObject configuration() {
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("configuration").entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("key", entry.getKey());
            row.addProperty("value", entry.getValue().getAsString());
            rows.add(row);
        }
        return list("configuration", rows, "No configuration found");
    }

    private JsonObject streams(String userId) {
        List<String> chosen = chosenStreams(userId);
        JsonArray rows = new JsonArray();
        for (JsonObject stream : rows("streams")) {
            JsonObject row = stream.deepCopy();
            row.addProperty("isSelected", chosen.contains(s(stream, "id")) ? "1" : "0");
            rows.add(row);
        }
        return list("stream", rows, "No stream found");
    }

    private JsonObject checkStream(String userId) {
        List<String> names = new ArrayList<>();
        for (JsonObject stream : rows("streams")) {
            if (chosenStreams(userId).contains(s(stream, "id"))) {
                names.add(s(stream, "streamName"));
            }
        }
        if (names.isEmpty()) {
            return error("You have not selected your stream yet, please select your stream");
        }
        JsonObject reply = ok();
        reply.addProperty("streamName", String.join(", ", names));
        return reply;
    }

    private JsonObject saveStream(String userId, String streamIds) {
        JsonObject user = users.get(userId);
        if (user == null) {
            return error("Please login again");
        }
        List<String> chosen = new ArrayList<>();
        for (String id : streamIds.split(",")) {
            if (find("streams", "id", id.trim()) != null) {
                chosen.add(id.trim());
            }
        }
        if (chosen.isEmpty()) {
            return error("Please select at least one stream");
        }
        user.addProperty("streamIds", String.join(",", chosen));
        return ok();
    }

    // ---- courses and content ----

    private JsonObject banners(String userId) {
        JsonArray rows = new JsonArray();
        for (JsonObject banner : rows("banners")) {
            JsonObject row = banner.deepCopy();
            row.addProperty("isPurchased", owns(userId, s(banner, "courseId")) ? "1" : "0");
            rows.add(row);
        }
        return list("banner", rows, "No banner found");
    }

    private JsonObject courses(String userId, String isEBook, String which) {
        JsonArray rows = new JsonArray();
        for (JsonObject course : rows("courses")) {
            boolean wanted = "top".equals(which) ? "1".equals(s(course, "top"))
                    : !"my".equals(which) || owns(userId, s(course, "id"));
            if (wanted && s(course, "isEBook").equals(isEBook == null ? "0" : isEBook)) {
                rows.add(courseRow(course, userId));
            }
        }
        return list("courses", rows, "my".equals(which) ? "You have not purchased any course yet" : "No course found");
    }

    private JsonObject books() {
        JsonArray rows = new JsonArray();
        for (JsonObject course : rows("courses")) {
            if ("1".equals(s(course, "isEBook"))) {
                rows.add(courseRow(course, ""));
            }
        }
        return list("books", rows, "No book found");
    }

    private JsonObject courseRow(JsonObject course, String userId) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "courseName", "strikeoutPrice", "coursePrice", "whatsappGroupJoin", "courseImg", "isEBook"}) {
            row.addProperty(key, s(course, key));
        }
        JsonObject enrolment = enrolment(userId, s(course, "id"));
        if (enrolment == null) {
            row.add("assignedId", JsonNull.INSTANCE);
        } else {
            row.addProperty("assignedId", s(enrolment, "assignedId"));
            row.addProperty("expiryDate", s(enrolment, "expiryDate"));
        }
        return row;
    }

    private JsonObject categories(String courseId, String parentId) {
        JsonArray rows = new JsonArray();
        for (JsonObject category : rows("categories")) {
            if (s(category, "courseId").equals(courseId) && s(category, "parentId").equals(parentId)) {
                JsonObject row = category.deepCopy();
                row.addProperty("hasChild", find("categories", "parentId", s(category, "id")) != null ? "1" : "0");
                rows.add(row);
            }
        }
        return list("category", rows, "No category found");
    }

    /** A category's videos or PDFs (table "videos"/"pdfs"), marked bought when the user owns the course. */
    private JsonObject ofCategory(String table, String key, String userId, String categoryId, String none) {
        String purchased = owns(userId, courseOfCategory(categoryId)) ? "1" : "0";
        JsonArray rows = new JsonArray();
        for (JsonObject item : rows(table)) {
            if (s(item, "categoryId").equals(categoryId)) {
                JsonObject row = item.deepCopy();
                row.addProperty("isPurchased", purchased);
                rows.add(row);
            }
        }
        return list(key, rows, none);
    }

    /** The free videos or PDFs (access "0") of table "videos"/"pdfs". */
    private JsonObject free(String table, String key, String none) {
        JsonArray rows = new JsonArray();
        for (JsonObject item : rows(table)) {
            if ("0".equals(s(item, "access"))) {
                rows.add(item.deepCopy());
            }
        }
        return list(key, rows, none);
    }

    private JsonObject liveClasses(String userId) {
        JsonArray rows = new JsonArray();
        for (JsonObject event : rows("liveClasses")) {
            JsonObject row = event.deepCopy();
            row.addProperty("isPurchased", owns(userId, s(event, "courseId")) ? "1" : "0");
            rows.add(row);
        }
        return list("liveClass", rows, "No live class found");
    }

    private JsonObject courseInfo(String courseId) {
        JsonObject course = find("courses", "id", courseId);
        if (course == null) {
            return error("Course not found");
        }
        JsonObject row = courseRow(course, "");
        row.addProperty("courseDetail", s(course, "courseDetail"));
        row.addProperty("isPromoCreated", !promosOf(courseId).isEmpty());
        JsonArray courseArray = new JsonArray();
        courseArray.add(row);
        JsonObject reply = plans(courseId);
        reply.add("courses", courseArray);
        return reply;
    }

    private JsonObject plans(String courseId) {
        JsonObject course = find("courses", "id", courseId);
        JsonArray rows = new JsonArray();
        if (course != null) {
            for (JsonElement plan : course.getAsJsonArray("plans")) {
                JsonObject row = plan.getAsJsonObject().deepCopy();
                row.addProperty("courseId", courseId);
                rows.add(row);
            }
        }
        return list("plans", rows, "No plan found for this course");
    }

    // ---- purchase ----

    private JsonObject enroll(Map<String, String> p) {
        if (!users.containsKey(p.getOrDefault("userId", ""))) {
            return error("Please login again");
        }
        JsonObject plan = plan(p.get("courseId"), p.get("coursePackageId"));
        if (plan == null) {
            return error("Plan not found");
        }
        if (Float.parseFloat(s(plan, "amount")) != 0f) {
            return error("This plan is not free, please buy it");
        }
        JsonObject reply = ok();
        reply.addProperty("assignedId", s(assign(p.get("userId"), p.get("courseId"), plan), "assignedId"));
        return reply;
    }

    private JsonObject validatePromo(Map<String, String> p) {
        JsonObject promo = null;
        for (JsonObject candidate : promosOf(p.getOrDefault("courseId", ""))) {
            if (s(candidate, "promoCode").equalsIgnoreCase(p.getOrDefault("promoCode", "").trim())) {
                promo = candidate;
            }
        }
        if (promo == null) {
            return error("Invalid promo code");
        }
        float price;
        try {
            price = Float.parseFloat(p.getOrDefault("coursePrice", ""));
        } catch (NumberFormatException e) {
            return error("Invalid course price");
        }
        float discount = promo.get("promoType").getAsInt() == 1 ? promo.get("promoValue").getAsFloat()
                : price * promo.get("promoPercentage").getAsFloat() / 100f;
        if (discount >= price) {
            return error("This promo code is not applicable on this amount");
        }
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"id", "promoCode", "promoType", "promoValue", "promoPercentage"}) {
            detail.add(key, promo.get(key));
        }
        detail.addProperty("discount", discount);
        detail.addProperty("finalPrice", price - discount);
        JsonObject reply = ok();
        reply.add("promo", detail);
        return reply;
    }

    private JsonObject checkoutInitiated(Map<String, String> p) {
        if (!users.containsKey(p.getOrDefault("userId", "")) || find("courses", "id", p.get("courseId")) == null) {
            return error("Unable to start the payment");
        }
        JsonObject ledger = new JsonObject();
        String ledgerId = String.valueOf(++sequence);
        ledger.addProperty("paymentLedgerId", ledgerId);
        ledger.addProperty("orderId", "order_" + ledgerId + "_" + (100000 + random.nextInt(900000)));
        for (String key : new String[]{"userId", "courseId", "courseName", "coursePrice", "amount", "discount", "promotionId", "promoCode", "status"}) {
            ledger.addProperty(key, p.getOrDefault(key, ""));
        }
        ledger.addProperty("createdAt", now());
        ledgers.put(ledgerId, ledger);
        JsonObject reply = ok();
        reply.addProperty("paymentLedgerId", ledgerId);
        reply.addProperty("orderId", s(ledger, "orderId"));
        reply.addProperty("amount", s(ledger, "amount"));
        return reply;
    }

    private JsonObject checkoutUpdate(Map<String, String> p) {
        JsonObject ledger = ledgers.get(p.getOrDefault("paymentLedgerId", ""));
        if (ledger == null) {
            return error("Payment not found");
        }
        ledger.addProperty("status", p.getOrDefault("status", ""));
        return ok();
    }

    private JsonObject checkoutCompleted(Map<String, String> p) {
        JsonObject ledger = ledgers.get(p.getOrDefault("paymentLedgerId", ""));
        if (ledger == null || !s(ledger, "orderId").equals(p.get("orderId"))) {
            return error("Payment not found");
        }
        JsonObject plan = plan(s(ledger, "courseId"), p.get("coursePackageId"));
        if (plan == null) {
            return error("Plan not found");
        }
        ledger.addProperty("status", p.getOrDefault("status", ""));
        ledger.addProperty("payId", p.getOrDefault("payId", ""));
        if (!"success".equals(s(ledger, "status"))) {
            return error("Payment not completed");
        }
        JsonObject reply = ok();
        reply.addProperty("assignedId", s(assign(s(ledger, "userId"), s(ledger, "courseId"), plan), "assignedId"));
        return reply;
    }

    private JsonObject removeExpiredFiles(String userId, String videoIds, String pdfIds) {
        JsonArray activeVideos = new JsonArray();
        for (String link : quotedList(videoIds)) {
            JsonObject video = find("videos", "videoLink", link);
            if (video != null && ("0".equals(s(video, "access")) || owns(userId, courseOfCategory(s(video, "categoryId"))))) {
                JsonObject row = new JsonObject();
                row.addProperty("videoLink", link);
                activeVideos.add(row);
            }
        }
        JsonArray activePdfs = new JsonArray();
        for (String file : quotedList(pdfIds)) {
            JsonObject pdf = find("pdfs", "pdfFile", file);
            if (pdf != null && ("0".equals(s(pdf, "access")) || owns(userId, courseOfCategory(s(pdf, "categoryId"))))) {
                JsonObject row = new JsonObject();
                row.addProperty("pdfFile", file);
                activePdfs.add(row);
            }
        }
        if (activeVideos.size() == 0 && activePdfs.size() == 0) {
            return error("All your downloaded content has expired");
        }
        JsonObject reply = ok();
        reply.add("activeVideos", activeVideos);
        reply.add("activePDFs", activePdfs);
        return reply;
    }

    // ---- live class chat ----

    private JsonObject myComments(String videoId) {
        JsonArray rows = new JsonArray();
        comments.getOrDefault(videoId, new ArrayList<>()).forEach(rows::add);
        return list("comments", rows, "No message yet");
    }

    private JsonObject sendComment(Map<String, String> p) {
        if (!users.containsKey(p.getOrDefault("userId", ""))) {
            return error("Please login again");
        }
        if (!notEmpty(p.get("message"))) {
            return error("Please enter message");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", String.valueOf(++sequence));
        for (String key : new String[]{"userId", "name", "videoId", "message"}) {
            comment.addProperty(key, p.getOrDefault(key, ""));
        }
        comment.addProperty("createdAt", now());
        comments.computeIfAbsent(s(comment, "videoId"), k -> new ArrayList<>()).add(comment);
        return ok();
    }

    private JsonObject eventWatching(Map<String, String> p) {
        Set<String> viewers = watching.computeIfAbsent(p.getOrDefault("videoId", ""), k -> new LinkedHashSet<>());
        if ("enter".equals(p.get("action"))) {
            viewers.add(p.getOrDefault("userId", ""));
        } else {
            viewers.remove(p.getOrDefault("userId", ""));
        }
        JsonObject reply = ok();
        reply.addProperty("watching", String.valueOf(viewers.size()));
        return reply;
    }

    // ---- test series ----

    private JsonObject testCourseList(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        JsonArray rows = new JsonArray();
        for (JsonObject course : rows("courses")) {
            String courseId = s(course, "id");
            if (find("tests", "courseId", courseId) != null && (!"myTest".equals(p.get("fetchType")) || owns(userId, courseId))) {
                JsonObject row = new JsonObject();
                row.addProperty("courseId", courseId);
                row.addProperty("courseName", s(course, "courseName"));
                row.addProperty("courseImg", s(course, "courseImg"));
                row.addProperty("isPurchased", owns(userId, courseId) ? "1" : "0");
                row.addProperty("access", Float.parseFloat(s(course, "coursePrice")) == 0f ? "0" : "1");
                rows.add(row);
            }
        }
        return page("courses", rows, p, "No test series found");
    }

    private JsonObject testList(Map<String, String> p, boolean free) {
        String userId = p.getOrDefault("userId", "");
        String categoryId = p.getOrDefault("categoryId", "");
        JsonArray rows = new JsonArray();
        for (JsonObject test : rows("tests")) {
            boolean wanted = free ? "0".equals(s(test, "access"))
                    : s(test, "courseId").equals(p.get("courseId")) && (categoryId.isEmpty() || s(test, "categoryId").equals(categoryId));
            if (wanted) {
                rows.add(testRow(test, userId));
            }
        }
        return page("test", rows, p, "No test found");
    }

    private JsonObject testRow(JsonObject test, String userId) {
        String testId = s(test, "testId");
        JsonObject row = new JsonObject();
        for (String key : new String[]{"testId", "testName", "testTime", "live", "access", "supportAdvance", "supportNegativeMarking", "negativeMark"}) {
            row.addProperty(key, s(test, key));
        }
        List<String> names = new ArrayList<>();
        List<String> counts = new ArrayList<>();
        for (JsonElement section : test.getAsJsonArray("sections")) {
            names.add(s(section.getAsJsonObject(), "category"));
            counts.add(String.valueOf(section.getAsJsonObject().getAsJsonArray("questions").size()));
        }
        row.addProperty("category", String.join(",", names));
        row.addProperty("questionsNo", String.join(",", counts));
        row.addProperty("totalQuestion", String.valueOf(questions(test).size()));
        Map<String, Float> testScores = scores.getOrDefault(testId, new HashMap<>());
        row.addProperty("participants", String.valueOf(testScores.size()));
        row.addProperty("isTestAttempt", savedAnswers.containsKey(userId + "|" + testId) ? "1" : "0");
        row.addProperty("isTestFinished", testScores.containsKey(userId) ? "1" : "0");
        row.addProperty("isPurchased", owns(userId, s(test, "courseId")) ? "1" : "0");
        return row;
    }

    private JsonObject onlineTest(String userId, String testId) {
        JsonObject test = find("tests", "testId", testId);
        if (test == null) {
            return error("Test not found");
        }
        Map<String, String> answers = savedAnswers.getOrDefault(userId + "|" + testId, new HashMap<>());
        JsonArray rows = new JsonArray();
        for (JsonObject question : questions(test)) {
            JsonObject row = new JsonObject();
            for (String key : new String[]{"questionId", "question", "optionA", "optionB", "optionC", "optionD", "optionE", "questionImg",
                    "optionAImg", "optionBImg", "optionCImg", "optionDImg", "optionEImg", "answer", "solution", "solutionImg"}) {
                row.addProperty(key, s(question, key));
            }
            row.addProperty("testId", testId);
            row.addProperty("userAnswer", answers.getOrDefault(s(question, "questionId"), ""));
            rows.add(row);
        }
        return list("onlineTest", rows, "No question found in this test");
    }

    private JsonObject saveTest(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        String testId = p.getOrDefault("testId", "");
        if (!users.containsKey(userId) || find("tests", "testId", testId) == null) {
            return error("Unable to save the test");
        }
        Map<String, String> answers = new HashMap<>();
        for (int i = 0; p.containsKey("test[" + i + "][quesId]"); i++) {
            String answer = p.getOrDefault("test[" + i + "][userAns]", "");
            if (!answer.isEmpty()) {
                answers.put(p.get("test[" + i + "][quesId]"), answer);
            }
        }
        savedAnswers.put(userId + "|" + testId, answers);
        return ok();
    }

    private JsonObject saveTestRank(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        String testId = p.getOrDefault("testId", "");
        if (!users.containsKey(userId) || find("tests", "testId", testId) == null) {
            return error("Unable to save the result");
        }
        float score;
        try {
            score = Float.parseFloat(p.getOrDefault("score", ""));
        } catch (NumberFormatException e) {
            return error("Invalid score");
        }
        Map<String, Float> testScores = scores.computeIfAbsent(testId, k -> new LinkedHashMap<>());
        testScores.put(userId, score);
        int rank = 1;
        for (float other : testScores.values()) {
            if (other > score) {
                rank++;
            }
        }
        JsonObject reply = ok();
        reply.addProperty("rank", String.valueOf(rank));
        reply.addProperty("totalParticipants", String.valueOf(testScores.size()));
        return reply;
    }

    private JsonObject testTopRank(String testId) {
        JsonObject test = find("tests", "testId", testId);
        if (test == null) {
            return error("Test not found");
        }
        List<Map.Entry<String, Float>> ranked = new ArrayList<>(scores.getOrDefault(testId, new HashMap<>()).entrySet());
        ranked.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, Float> entry : ranked.subList(0, Math.min(10, ranked.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("name", users.containsKey(entry.getKey()) ? s(users.get(entry.getKey()), "name") : "");
            row.addProperty("percentage", String.format(Locale.US, "%.2f", entry.getValue() * 100f / questions(test).size()));
            rows.add(row);
        }
        return list("testTopRank", rows, "No one has finished this test yet");
    }

    private JsonObject deleteSavedTest(String userId, String testId) {
        boolean hadAnswers = savedAnswers.remove(userId + "|" + testId) != null;
        boolean hadScore = scores.getOrDefault(testId, new HashMap<>()).remove(userId) != null;
        return hadAnswers || hadScore ? ok() : error("No saved test found");
    }

    // ---- online MCQ ----

    private JsonObject getExam(String examKey) {
        JsonObject exam = find("exams", "examKey", examKey.trim());
        if (exam == null) {
            return error("Invalid exam key");
        }
        JsonObject data = exam.deepCopy();
        data.remove("examKey");
        for (String key : new String[]{"correct", "wrong", "partiallyCorrect", "marksObtained", "percentage", "accuracy"}) {
            data.addProperty(key, 0);
        }
        data.addProperty("usersAnswers", "");
        data.addProperty("markedForReview", "");
        data.addProperty("time", "");
        data.addProperty("examStatus", "started");
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    private JsonObject updateExam(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        JsonObject exam = find("exams", "id", p.getOrDefault("id", ""));
        if (!users.containsKey(userId) || exam == null) {
            return error("Unable to save the exam");
        }
        JsonObject result = exam.deepCopy();
        result.remove("examKey");
        // The app sends no duration: the result keeps the exam's time limit, in the seconds that
        // the analysis shows.
        result.addProperty("duration", exam.get("duration").getAsInt() * 60);
        try {
            for (String key : new String[]{"correct", "wrong", "partiallyCorrect"}) {
                result.addProperty(key, Integer.parseInt(p.getOrDefault(key, "0")));
            }
            for (String key : new String[]{"marksObtained", "percentage", "accuracy"}) {
                float value = Float.parseFloat(p.getOrDefault(key, "0"));
                result.addProperty(key, Float.isNaN(value) || Float.isInfinite(value) ? 0f : value);
            }
        } catch (NumberFormatException e) {
            return error("Invalid result");
        }
        result.addProperty("usersAnswers", p.getOrDefault("usersAnswers", ""));
        result.addProperty("markedForReview", p.getOrDefault("markedForReview", ""));
        result.addProperty("examStatus", p.getOrDefault("examStatus", ""));
        result.addProperty("time", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date()));
        examResults.computeIfAbsent(s(exam, "id"), k -> new LinkedHashMap<>()).put(userId, result);
        return ok();
    }

    private JsonObject myExamList(String userId) {
        JsonArray rows = new JsonArray();
        for (Map<String, JsonObject> results : examResults.values()) {
            if (results.containsKey(userId)) {
                rows.add(results.get(userId));
            }
        }
        return list("data", rows, "You have not attempted any online exam yet");
    }

    private JsonObject myMcqRank(String userId, String examId) {
        Map<String, JsonObject> results = examResults.getOrDefault(examId, new HashMap<>());
        if (!results.containsKey(userId)) {
            return error("You have not attempted this exam yet");
        }
        float marks = results.get(userId).get("marksObtained").getAsFloat();
        int rank = 1;
        for (JsonObject other : results.values()) {
            if (other.get("marksObtained").getAsFloat() > marks) {
                rank++;
            }
        }
        JsonObject reply = ok();
        reply.addProperty("myRank", String.valueOf(rank));
        reply.addProperty("totalParticipants", String.valueOf(results.size()));
        return reply;
    }

    // ---- help tickets ----

    private JsonObject myTickets(String userId) {
        JsonArray rows = new JsonArray();
        for (JsonObject ticket : tickets) {
            if (s(ticket, "userId").equals(userId)) {
                rows.add(ticket);
            }
        }
        return list("tickets", rows, "You have not raised any ticket yet");
    }

    private JsonObject addTicket(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        if (!users.containsKey(userId)) {
            return error("Please login again");
        }
        if (find("ticketCategories", "id", p.get("categoryId")) == null) {
            return error("Please choose your problem");
        }
        if (!notEmpty(p.get("problem"))) {
            return error("Please describe your problem");
        }
        for (JsonObject ticket : tickets) {
            if (s(ticket, "userId").equals(userId) && !"300".equals(s(ticket, "status"))) {
                return error("You can't open new ticket until closed your previous ticket");
            }
        }
        String number = String.valueOf(1000 + tickets.size() + 1);
        String image = "";
        if (notEmpty(p.get("imageBase64"))) {
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(p.get("imageBase64"));
                image = "ticket-" + number + ".png";
                uploads.put("ticket/" + image, bytes);
            } catch (IllegalArgumentException e) {
                return error("The picture could not be read");
            }
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", String.valueOf(++sequence));
        ticket.addProperty("ticketNumber", number);
        ticket.addProperty("userId", userId);
        ticket.addProperty("categoryId", p.get("categoryId"));
        ticket.addProperty("categoryName", p.getOrDefault("categoryName", ""));
        ticket.addProperty("problem", p.get("problem"));
        ticket.addProperty("ticketImage", image);
        ticket.addProperty("solution", "");
        ticket.addProperty("status", "100");
        ticket.addProperty("createdAt", now());
        ticket.addProperty("updatedAt", now());
        tickets.add(0, ticket);
        JsonObject reply = ok();
        reply.addProperty("ticketNumber", number);
        return reply;
    }

    // ---- helpers ----

    private void sendOtp(String mobile) {
        otps.put(mobile, String.format(Locale.US, "%06d", random.nextInt(1000000)));
    }

    private JsonObject userByMobile(String mobile) {
        for (JsonObject user : users.values()) {
            if (s(user, "mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject userReply(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String key : new String[]{"userId", "name", "email", "mobile"}) {
            profile.addProperty(key, s(user, key));
        }
        JsonObject reply = ok();
        reply.add("user", profile);
        return reply;
    }

    private List<String> chosenStreams(String userId) {
        JsonObject user = users.get(userId);
        List<String> chosen = new ArrayList<>();
        if (user != null && !s(user, "streamIds").isEmpty()) {
            for (String id : s(user, "streamIds").split(",")) {
                chosen.add(id);
            }
        }
        return chosen;
    }

    private JsonObject enrolment(String userId, String courseId) {
        String today = now();
        for (JsonObject enrolment : enrolments) {
            if (s(enrolment, "userId").equals(userId) && s(enrolment, "courseId").equals(courseId)
                    && s(enrolment, "expiryDate").compareTo(today) > 0) {
                return enrolment;
            }
        }
        return null;
    }

    private boolean owns(String userId, String courseId) {
        return enrolment(userId, courseId) != null;
    }

    /** Gives the user the course with the plan's expiry (its fixDate, else packageDay days from now). */
    private JsonObject assign(String userId, String courseId, JsonObject plan) {
        enrolments.removeIf(e -> s(e, "userId").equals(userId) && s(e, "courseId").equals(courseId));
        String expiry = s(plan, "fixDate");
        if (expiry.isEmpty()) {
            long days = notEmpty(s(plan, "packageDay")) ? Long.parseLong(s(plan, "packageDay")) : 365L;
            expiry = format(new Date(System.currentTimeMillis() + days * 24L * 3600L * 1000L));
        }
        JsonObject enrolment = new JsonObject();
        enrolment.addProperty("assignedId", String.valueOf(++sequence));
        enrolment.addProperty("userId", userId);
        enrolment.addProperty("courseId", courseId);
        enrolment.addProperty("coursePackageId", s(plan, "coursePackageId"));
        enrolment.addProperty("expiryDate", expiry);
        enrolments.add(enrolment);
        return enrolment;
    }

    private JsonObject plan(String courseId, String coursePackageId) {
        JsonObject course = find("courses", "id", courseId);
        if (course != null) {
            for (JsonElement plan : course.getAsJsonArray("plans")) {
                if (s(plan.getAsJsonObject(), "coursePackageId").equals(coursePackageId)) {
                    return plan.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private List<JsonObject> promosOf(String courseId) {
        List<JsonObject> promos = new ArrayList<>();
        for (JsonObject promo : rows("promoCodes")) {
            for (JsonElement id : promo.getAsJsonArray("courseIds")) {
                if (id.getAsString().equals(courseId)) {
                    promos.add(promo);
                }
            }
        }
        return promos;
    }

    private String courseOfCategory(String categoryId) {
        JsonObject category = find("categories", "id", categoryId);
        return category == null ? "" : s(category, "courseId");
    }

    private static List<JsonObject> questions(JsonObject test) {
        List<JsonObject> questions = new ArrayList<>();
        for (JsonElement section : test.getAsJsonArray("sections")) {
            for (JsonElement question : section.getAsJsonObject().getAsJsonArray("questions")) {
                questions.add(question.getAsJsonObject());
            }
        }
        return questions;
    }

    /** The app sends id lists as 'a','b' (or "" when it has none). */
    private static List<String> quotedList(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            String bare = id.trim().replaceAll("^'|'$", "");
            if (!bare.isEmpty()) {
                list.add(bare);
            }
        }
        return list;
    }

    private List<JsonObject> rows(String name) {
        List<JsonObject> list = new ArrayList<>();
        seed.getAsJsonArray(name).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject row : rows(name)) {
            if (s(row, key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** One page of rows: pageNumber counts from 0, pageItemSize rows each. */
    private static JsonObject page(String key, JsonArray rows, Map<String, String> p, String emptyMessage) {
        int number = Integer.parseInt(p.getOrDefault("pageNumber", "0"));
        int size = Integer.parseInt(p.getOrDefault("pageItemSize", "10"));
        JsonArray slice = new JsonArray();
        for (int i = number * size; i < Math.min(rows.size(), (number + 1) * size); i++) {
            slice.add(rows.get(i));
        }
        return list(key, slice, number == 0 ? emptyMessage : "No more records");
    }

    private static JsonObject list(String key, JsonArray rows, String emptyMessage) {
        if (rows.size() == 0) {
            return error(emptyMessage);
        }
        JsonObject reply = ok();
        reply.add(key, rows);
        return reply;
    }

    static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        return reply;
    }

    static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        return reply;
    }

    static String s(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
