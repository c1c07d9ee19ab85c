/*
 * Builds the request parameter maps for the study app's server API: every public method returns a
 * new HashMap whose "tag" entry names the server action and whose other entries carry that
 * action's arguments as strings. The base addresses are fixed once, at class load, from the
 * app.host system property with a built-in default, and the API path and storage folder URLs are
 * appended to it. Instances hold no changing state: the tag fields are set in the constructor and
 * only read afterwards, so one instance can build any number of maps in any order. Two methods,
 * checkoutInitiated and enroll, also read the signed-in user's details from AppManager through a
 * Context instead of taking them as arguments. Nothing here sends a request; each map is handed
 * back to the caller, and because it is a HashMap the order of the put calls does not decide the
 * order its entries are iterated in.
 */
package co.lorrefen.study.trend1.service;

import android.content.Context;

import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import java.util.HashMap;
import java.util.Map;

public class UserFunction {
    /**
     * Read once when the class is initialised; if app.host is unset the built-in default is used,
     * and setting the property afterwards changes none of the constants below, since they are all
     * computed from this value at that same moment.
     */
    private static final String HOST = System.getProperty("app.host", "https://learning-portal.example");

    /**
     * API base formed by appending a fixed folder path to HOST; with the property unset it is the
     * default host followed by /public/study_api_SPRINT6/.
     */
    public static final String APP_URL = HOST + "/public/study_api_SPRINT6/";

    /**
     * The storage hosts share HOST and differ only in their final folder name; each ends in a
     * slash, so a file name can be appended directly without adding a separator.
     */
    public static final String QUESTION_IMAGE_HOST = HOST + "/public/storage/question/";
    public static final String STREAM_IMAGE_HOST = HOST + "/public/storage/stream/";
    public static final String BANNER_IMAGE_HOST = HOST + "/public/storage/banner/";
    public static final String COURSE_IMAGE_HOST = HOST + "/public/storage/course/";
    public static final String EVENT_IMAGE_HOST = HOST + "/public/storage/event/";
    public static final String TICKET_IMAGE_HOST = HOST + "/public/storage/ticket/";
    public static final String VIDEO_IMAGE_HOST = HOST + "/public/storage/video/";
    public static final String PDF_HOST = HOST + "/public/storage/pdf/";

    /**
     * Not derived from HOST, so setting app.host leaves this address unchanged.
     */
    public static final String youtubeExtractURL = "https://video-extractor.example/extractor/";

    /**
     * Each tag field holds the value stored under the "tag" key, the one entry every map built
     * here carries; all are final and assigned exactly once in the constructor, so every instance
     * holds the same values.
     */
    private final String loginTag;
    private final String registerOTPTag;
    private final String registerTag;
    private final String forgotOTPTag;
    private final String validateForgotOTPTag;
    private final String resetPasswordTag;
    private final String allCoursesTag;
    private final String topCoursesTag;
    private final String myCoursesTag;
    private final String mySubjectTag;
    private final String myCourseVideoTag;
    private final String allCourseVideoTag;
    private final String myCoursePdfTag;
    private final String allCoursePdfTag;
    private final String liveClassTag;
    private final String bannerTag;
    private final String courseInfoTag;
    private final String freeCourseVideoTag;
    private final String freeCoursePdfTag;
    private final String booksTag;
    private final String testCourseListTag;
    private final String testListTag;
    private final String freeTestTag;
    private final String onlineTestTag;
    private final String saveTestRankTag;
    private final String testTopRankTag;
    private final String saveTestTag;
    private final String deleteSavedTestTag;
    private final String checkoutInitiatedTag;
    private final String checkoutUpdateTag;
    private final String checkoutCompletedTag;
    private final String myCommentsTag;
    private final String sendCommentTag;
    private final String deviceVerificationTag;
    private final String eventWatchingTag;
    private final String getPlansTag;
    private final String removeExpiredFilesTag;
    private final String getCategoryTag;
    private final String crashLogTag;
    private final String enrollTag;
    private final String streamTag;
    private final String checkStreamTag;
    private final String saveStreamTag;
    private final String configurationTag;
    private final String extractURLTag;
    private final String updateFcmIdTag;
    private final String getMyTicketsTag;
    private final String getTicketCategoryTag;
    private final String addTicketTag;
    private final String getExamTag;
    private final String updateExamTag;
    private final String myExamListTag;
    private final String myMCQRankTag;
    private final String validatePromoTag;

    /**
     * A map's "tag" value is the string assigned here, and a method's name and its tag do not
     * always match: getTestTopRank sends "testTopRank" and getExamByKey sends "getExam".
     */
    public UserFunction() {
        loginTag = "login";
        registerOTPTag = "registerOTP";
        registerTag = "register";
        forgotOTPTag = "forgotOTP";
        validateForgotOTPTag = "validateForgotOTP";
        resetPasswordTag = "resetPassword";
        allCoursesTag = "allCourses";
        topCoursesTag = "topCourses";
        myCoursesTag = "myCourses";
        mySubjectTag = "mySubject";
        myCourseVideoTag = "myCourseVideo";
        allCourseVideoTag = "allCourseVideo";
        myCoursePdfTag = "myCoursePdf";
        allCoursePdfTag = "allCoursePdf";
        liveClassTag = "liveClass";
        bannerTag = "banner";
        courseInfoTag = "courseInfo";
        freeCourseVideoTag = "freeCourseVideo";
        freeCoursePdfTag = "freeCoursePdf";
        booksTag = "books";
        testCourseListTag = "testCourseList";
        testListTag = "testList";
        freeTestTag = "freeTest";
        onlineTestTag = "onlineTest";
        saveTestRankTag = "saveTestRank";
        testTopRankTag = "testTopRank";
        saveTestTag = "saveTest";
        deleteSavedTestTag = "deleteSavedTest";
        checkoutInitiatedTag = "checkoutInitiated";
        checkoutUpdateTag = "checkoutUpdate";
        checkoutCompletedTag = "checkoutCompleted";
        myCommentsTag = "myComments";
        sendCommentTag = "sendComment";
        deviceVerificationTag = "deviceVerification";
        eventWatchingTag = "eventWatching";
        getPlansTag = "getPlans";
        removeExpiredFilesTag = "removeExpiredFiles";
        getCategoryTag = "getCategory";
        crashLogTag = "crashLog";
        enrollTag = "enroll";
        streamTag = "stream";
        checkStreamTag = "checkStream";
        saveStreamTag = "saveStream";
        configurationTag = "configuration";
        extractURLTag = "extractURL";
        updateFcmIdTag = "updateFcmId";
        getMyTicketsTag = "getMyTickets";
        getTicketCategoryTag = "getTicketCategory";
        addTicketTag = "addTicket";
        getExamTag = "getExam";
        updateExamTag = "updateExam";
        myExamListTag = "myExamList";
        myMCQRankTag = "myMCQRank";
        validatePromoTag = "validatePromo";
    }

    /**
     * Mobile number, password, androidId and fcmId are all stored as given; a null argument is
     * kept in the HashMap as a null value rather than dropping the key, and the same holds for
     * every method below.
     */
    public Map<String, String> loginAPI(String phone, String password, String androidId, String fcmId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", loginTag);
        params.put("mobile", phone);
        params.put("password", password);
        params.put("androidId", androidId);
        params.put("fcmId", fcmId);

        return params;
    }

    public Map<String, String> registerOTP(String phone, boolean isSignupOtpOn) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", registerOTPTag);
        params.put("mobile", phone);
        // Written with String.valueOf, so the flag is sent as "true" or "false", unlike the course
        // methods below that encode booleans as "1" or "0".
        params.put("isSignupOtpOn", String.valueOf(isSignupOtpOn));

        return params;
    }

    /**
     * token is sent under the key "fcmId", the same key loginAPI uses; isSignupOtpOn is encoded as
     * "true" or "false" as in registerOTP.
     */
    public Map<String, String> register(String name, String phone, String email, String state, String city, String password,
                                        String token, String otp, String androidId, boolean isSignupOtpOn) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", registerTag);
        params.put("name", name);
        params.put("mobile", phone);
        params.put("email", email);
        params.put("state", state);
        params.put("city", city);
        params.put("password", password);
        params.put("fcmId", token);
        params.put("otp", otp);
        params.put("androidId", androidId);
        params.put("isSignupOtpOn", String.valueOf(isSignupOtpOn));

        return params;
    }

    /**
     * Only the mobile number is sent here; the OTP itself goes in validateForgotOTP's map under
     * the key "otp", and resetPassword repeats the same "mobile" key.
     */
    public Map<String, String> forgotOTP(String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", forgotOTPTag);
        params.put("mobile", mobile);

        return params;
    }

    public Map<String, String> validateForgotOTP(String mobile, String forgotOTP) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", validateForgotOTPTag);
        params.put("mobile", mobile);
        params.put("otp", forgotOTP);

        return params;
    }

    public Map<String, String> resetPassword(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", resetPasswordTag);
        params.put("mobile", mobile);
        params.put("password", password);

        return params;
    }

    /**
     * isEBook becomes "1" when true and "0" when false; allCourses, myCourses and topCourses build
     * identical maps apart from the tag.
     */
    public Map<String, String> allCourses(String userId, boolean isEBook) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", allCoursesTag);
        params.put("userId", userId);
        params.put("isEBook", isEBook ? "1" : "0");

        return params;
    }

    public Map<String, String> myCourses(String userId, boolean isEBook) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myCoursesTag);
        params.put("userId", userId);
        params.put("isEBook", isEBook ? "1" : "0");

        return params;
    }

    public Map<String, String> topCourses(String userId, boolean isEBook) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", topCoursesTag);
        params.put("userId", userId);
        params.put("isEBook", isEBook ? "1" : "0");

        return params;
    }

    public Map<String, String> getCategory(String courseId, String categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", getCategoryTag);
        params.put("courseId", courseId);
        params.put("categoryId", categoryId);

        return params;
    }

    /**
     * tagId is a plain request value sent under "tagId", distinct from the map's "tag" key that
     * holds the action name.
     */
    public Map<String, String> mySubject(String courseId, String tagId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", mySubjectTag);
        params.put("courseId", courseId);
        params.put("tagId", tagId);

        return params;
    }

    /**
     * subjectId is sent under the key "categoryId", not "subjectId"; allCourseVideo, myCoursePdf
     * and allCoursePdf do the same and differ from this method only in their tag.
     */
    public Map<String, String> myCourseVideo(String subjectId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myCourseVideoTag);
        params.put("categoryId", subjectId);
        params.put("userId", userId);

        return params;
    }

    public Map<String, String> allCourseVideo(String subjectId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", allCourseVideoTag);
        params.put("categoryId", subjectId);
        params.put("userId", userId);

        return params;
    }

    public Map<String, String> myCoursePdf(String subjectId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myCoursePdfTag);
        params.put("categoryId", subjectId);
        params.put("userId", userId);

        return params;
    }

    public Map<String, String> allCoursePdf(String subjectId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", allCoursePdfTag);
        params.put("categoryId", subjectId);
        params.put("userId", userId);

        return params;
    }

    /**
     * liveClass, banner, freeCourseVideo and freeCoursePdf each send the user id alone beside the
     * tag.
     */
    public Map<String, String> liveClass(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", liveClassTag);
        params.put("userId", userId);

        return params;
    }

    public Map<String, String> banner(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", bannerTag);
        params.put("userId", userId);

        return params;
    }

    public Map<String, String> courseInfo(String courseId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", courseInfoTag);
        params.put("courseId", courseId);
        params.put("userId", userId);

        return params;
    }

    public Map<String, String> freeCourseVideo(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", freeCourseVideoTag);
        params.put("userId", userId);

        return params;
    }

    public Map<String, String> freeCoursePdf(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", freeCoursePdfTag);
        params.put("userId", userId);

        return params;
    }

    /**
     * books, configuration and getTicketCategory send only the tag, so their maps hold a single
     * entry.
     */
    public Map<String, String> books() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", booksTag);

        return params;
    }

    /**
     * Paging ints are converted with String.valueOf, so pageNumber 2 and pageItemSize 20 are sent
     * as "2" and "20"; nothing here checks the range, so 0 or -1 pass through as "0" or "-1".
     */
    public Map<String, String> testCourseList(String userId, String fetchType, String categoryId, int pageNumber, int pageItemSize) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", testCourseListTag);
        params.put("fetchType", fetchType);
        params.put("userId", userId);
        params.put("categoryId", categoryId);
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageItemSize", String.valueOf(pageItemSize));

        return params;
    }

    public Map<String, String> testList(String userId, String courseId, String categoryId, int pageNumber, int pageItemSize) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", testListTag);
        params.put("userId", userId);
        params.put("courseId", courseId);
        params.put("categoryId", categoryId);
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageItemSize", String.valueOf(pageItemSize));

        return params;
    }

    /**
     * Same paging encoding as testCourseList, with no course or category filter.
     */
    public Map<String, String> freeTest(String userId, int pageNumber, int pageItemSize) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", freeTestTag);
        params.put("userId", userId);
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("pageItemSize", String.valueOf(pageItemSize));

        return params;
    }

    public Map<String, String> onlineTest(String testId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", onlineTestTag);
        params.put("testId", testId);
        params.put("userId", userId);

        return params;
    }

    /**
     * score is a float formatted by String.valueOf, so 85.5f becomes "85.5" and a whole score such
     * as 90f becomes "90.0", never "90".
     */
    public Map<String, String> saveTestRank(String userId, String testId, float score) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", saveTestRankTag);
        params.put("userId", userId);
        params.put("testId", testId);
        params.put("score", String.valueOf(score));

        return params;
    }

    public Map<String, String> getTestTopRank(String testId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", testTopRankTag);
        params.put("testId", testId);

        return params;
    }

    /**
     * saveTest and deleteSavedTest take the same two ids and differ only in the tag.
     */
    public Map<String, String> saveTest(String userId, String testId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", saveTestTag);
        params.put("userId", userId);
        params.put("testId", testId);

        return params;
    }

    public Map<String, String> deleteSavedTest(String userId, String testId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", deleteSavedTestTag);
        params.put("userId", userId);
        params.put("testId", testId);

        return params;
    }

    /**
     * User id, name, email and mobile come from AppManager.getInstance(context) rather than from
     * parameters, so a Context is required and these four values are whatever AppManager returns
     * at the moment of the call.
     */
    public Map<String, String> checkoutInitiated(
            Context context, String courseId, String courseName, String coursePrice, String amount,
            String discount, String promotionId, String promoCode, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", checkoutInitiatedTag);
        params.put("userId", AppManager.getInstance(context).getUserId());
        params.put("userName", AppManager.getInstance(context).getProfileName());
        params.put("userEmail", AppManager.getInstance(context).getProfileEmail());
        params.put("userMobile", AppManager.getInstance(context).getProfileMobile());
        params.put("courseId", courseId);
        params.put("courseName", courseName);
        params.put("coursePrice", coursePrice);
        params.put("amount", amount);
        params.put("discount", discount);
        // When ObjectUtil.notNull returns false an empty string is stored instead, so both
        // promotion keys are always present with a non-null value; a purchase without a promo
        // sends promotionId "" and promoCode "".
        params.put("promotionId", ObjectUtil.notNull(promotionId) ? promotionId : "");
        params.put("promoCode", ObjectUtil.notNull(promoCode) ? promoCode : "");
        params.put("status", status);

        return params;
    }

    /**
     * The ledger identifier is sent under "paymentLedgerId", the key checkoutCompleted uses too,
     * so both updates refer to the same checkout record by one value.
     */
    public Map<String, String> checkoutUpdate(String paymentLedger, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", checkoutUpdateTag);
        params.put("paymentLedgerId", paymentLedger);
        params.put("status", status);

        return params;
    }

    /**
     * paymentId goes under the shorter key "payId"; status and coursePackageId are stored as
     * passed.
     */
    public Map<String, String> checkoutCompleted(String paymentLedger, String orderId, String paymentId, String status, String coursePackageId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", checkoutCompletedTag);
        params.put("paymentLedgerId", paymentLedger);
        params.put("orderId", orderId);
        params.put("payId", paymentId);
        params.put("status", status);
        params.put("coursePackageId", coursePackageId);

        return params;
    }

    /**
     * Reads the same four user fields from AppManager as checkoutInitiated, but carries no
     * discount, promotion or status keys; coursePackageId is its one extra field.
     */
    public Map<String, String> enroll(Context context, String courseId, String courseName, String coursePrice, String amount, String coursePackageId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", enrollTag);
        params.put("userId", AppManager.getInstance(context).getUserId());
        params.put("userName", AppManager.getInstance(context).getProfileName());
        params.put("userEmail", AppManager.getInstance(context).getProfileEmail());
        params.put("userMobile", AppManager.getInstance(context).getProfileMobile());
        params.put("courseId", courseId);
        params.put("courseName", courseName);
        params.put("coursePrice", coursePrice);
        params.put("amount", amount);
        params.put("coursePackageId", coursePackageId);

        return params;
    }

    public Map<String, String> getMyComments(String userId, String videoId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myCommentsTag);
        params.put("userId", userId);
        params.put("videoId", videoId);

        return params;
    }

    /**
     * The comment text cmnt is sent under "message" and the display name under "name".
     */
    public Map<String, String> sendComment(String userId, String name, String videoId, String cmnt) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", sendCommentTag);
        params.put("userId", userId);
        params.put("name", name);
        params.put("videoId", videoId);
        params.put("message", cmnt);

        return params;
    }

    public Map<String, String> deviceVerification(String androidId, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", deviceVerificationTag);
        params.put("androidId", androidId);
        params.put("userId", userId);
        return params;
    }

    /**
     * userName goes under "name", the same key sendComment uses for the commenter's name; action
     * is passed through unchanged.
     */
    public Map<String, String> eventWatching(String userId, String userName, String videoId, String action) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", eventWatchingTag);
        params.put("userId", userId);
        params.put("name", userName);
        params.put("videoId", videoId);
        params.put("action", action);
        return params;
    }

    public Map<String, String> getPlans(String courseId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", getPlansTag);
        params.put("courseId", courseId);
        return params;
    }

    /**
     * videoIds and pdfIds each travel as one string value; any list format inside them is built by
     * the caller, not here.
     */
    public Map<String, String> removeExpiredFiles(String userId, String videoIds, String pdfIds) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", removeExpiredFilesTag);
        params.put("userId", userId);
        params.put("videoIds", videoIds);
        params.put("pdfIds", pdfIds);
        return params;
    }

    /**
     * All four values are stored as given, price included as a string; unlike checkoutInitiated, a
     * null promoCode is not replaced by "" and stays a null value.
     */
    public Map<String, String> validatePromo(String userId, String courseId, String promoCode, String coursePrice) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", validatePromoTag);
        params.put("courseId", courseId);
        params.put("userId", userId);
        params.put("promoCode", promoCode);
        params.put("coursePrice", coursePrice);
        return params;
    }

    /**
     * The report text goes under the key "crashLog", the same string as this map's tag value, so
     * "crashLog" appears both as a value and as a key.
     */
    public Map<String, String> crashLog(String userId, String appVersion, String phoneVersion,
                                        String model, String brand, String activity, String report) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", crashLogTag);
        params.put("userId", userId);
        params.put("appVersion", appVersion);
        params.put("phoneVersion", phoneVersion);
        params.put("model", model);
        params.put("brand", brand);
        params.put("activity", activity);
        params.put("crashLog", report);
        return params;
    }

    /**
     * stream and checkStream build identical maps apart from the tag; saveStream adds streamId.
     */
    public Map<String, String> stream(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", streamTag);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> checkStream(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", checkStreamTag);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> saveStream(String userId, String streamId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", saveStreamTag);
        params.put("userId", userId);
        params.put("streamId", streamId);
        return params;
    }

    public Map<String, String> configuration() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", configurationTag);
        return params;
    }

    /**
     * Only the video id is sent, under "ytvideoId", with the tag "extractURL".
     */
    public Map<String, String> extractURL(String ytvideoId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", extractURLTag);
        params.put("ytvideoId", ytvideoId);
        return params;
    }

    public Map<String, String> updateFcmId(String userId, String fcmId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", updateFcmIdTag);
        params.put("userId", userId);
        params.put("fcmId", fcmId);
        return params;
    }

    public Map<String, String> getMyTickets(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", getMyTicketsTag);
        params.put("userId", userId);
        return params;
    }

    public Map<String, String> getTicketCategory() {
        Map<String, String> params = new HashMap<>();
        params.put("tag", getTicketCategoryTag);
        return params;
    }

    /**
     * Sends both categoryId and categoryName as passed; the name is not looked up from the id.
     */
    public Map<String, String> addTicket(String userId, String categoryId, String categoryName, String problem, String imageBase64) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", addTicketTag);
        params.put("userId", userId);
        params.put("categoryId", categoryId);
        params.put("categoryName", categoryName);
        params.put("problem", problem);
        // Unlike checkoutInitiated, where a rejected value becomes "", the imageBase64 key is left
        // out entirely when ObjectUtil.notNull returns false, so a ticket without an image carries
        // five entries and one with an image six.
        if (ObjectUtil.notNull(imageBase64)) {
            params.put("imageBase64", imageBase64);
        }
        return params;
    }

    /**
     * The tag is "getExam" although the method is getExamByKey; the exam is chosen by examKey
     * together with the user id.
     */
    public Map<String, String> getExamByKey(String examKey, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", getExamTag);
        params.put("examKey", examKey);
        params.put("userId", userId);
        return params;
    }

    /**
     * Flattens an Exam into string fields; exam must not be null, since the first getter call
     * would throw NullPointerException. Getters wrapped in String.valueOf always yield a string,
     * while usersAnswers, markedForReview and examStatus are stored as returned, so a null from
     * those becomes a null value.
     */
    public Map<String, String> updateExam(Exam exam, String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", updateExamTag);
        params.put("userId", userId);
        params.put("correct", String.valueOf(exam.getCorrect()));
        // The exam's id is sent under the bare key "id", whereas myMCQRank names its exam
        // "examId".
        params.put("id", String.valueOf(exam.getId()));
        params.put("wrong", String.valueOf(exam.getWrong()));
        params.put("usersAnswers", exam.getUsersAnswers());
        params.put("marksObtained", String.valueOf(exam.getMarksObtained()));
        params.put("markedForReview", exam.getMarkedForReview());
        params.put("partiallyCorrect", String.valueOf(exam.getPartiallyCorrect()));
        params.put("percentage", String.valueOf(exam.getPercentage()));
        params.put("accuracy", String.valueOf(exam.getAccuracy()));
        params.put("examStatus", exam.getExamStatus());
        return params;
    }

    public Map<String, String> myExamList(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myExamListTag);
        params.put("userId", userId);
        return params;
    }

    /**
     * examId is sent as a string; pairing it with userId lets this request name one user's result
     * for one exam.
     */
    public Map<String, String> myMCQRank(String userId, String examId) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", myMCQRankTag);
        params.put("userId", userId);
        params.put("examId", examId);
        return params;
    }
}
