/*
 * Holds one exam's setup and result as a plain mutable bean. The activities load it from
 * DatabaseHelper, change it through setters and write it back with updateExam. Setup fields such
 * as question count, option count, the MFC and MFW weights, question type and duration decide
 * which input and comparison screens run. ComparisonActivity fills the result counts, marks,
 * percentage and accuracy, and AnalysisActivity only reads them. Per-question data lives in three
 * comma-separated strings with one slot per question, so their slot count must match
 * totalQuestion.
 */
package co.lorrefen.study.trend1.mcq.models;

import java.io.Serializable;

public class Exam implements Serializable {

    private int id;
    private String title;
    private String desc;
    /**
     * Number of questions. Each comma-separated string is split or padded to exactly this many
     * slots. Times MFC it gives full marks, e.g. 10 questions at MFC 4 give 40.
     */
    private int totalQuestion;
    /**
     * AnswerInputActivity uses the four-option input adapter when this is below 5 and the
     * five-option one otherwise.
     */
    private int options;
    /**
     * ComparisonActivity sets correct and wrong. AnalysisActivity derives unattempted questions as
     * totalQuestion minus correct, wrong and partiallyCorrect, e.g. 10 − (6 + 2 + 0) = 2.
     */
    private int correct;
    private int wrong;
    /**
     * Held in seconds; AnalysisActivity shows 3725 as 01:02:05.
     */
    private int duration;
    /**
     * Added once per correct answer, and multiplied by totalQuestion for full marks.
     */
    private float MFC;
    /**
     * Subtracted once per wrong answer, so marksObtained can go below zero, e.g. 1 correct and 5
     * wrong with both weights at 1 gives −4.
     */
    private float MFW;
    private float marksObtained;
    /**
     * Marks over full marks, times 100; a negative marksObtained gives a negative value.
     */
    private float percentage;
    /**
     * Correct answers over attempted answers, times 100. With no attempts the float division 0/0
     * stores NaN.
     */
    private float accuracy;
    /**
     * Comma-separated answer key with one entry per question. AnswerInputActivity writes it by
     * joining its entries, and ComparisonActivity compares trimmed entries.
     */
    private String correctAnswers;
    /**
     * Same layout as correctAnswers; an empty or blank slot counts as not attempted.
     */
    private String usersAnswers;
    private String markedForReview;
    private String time;
    /**
     * AnswerInputActivity sets this to "saved" when it stores the answer key.
     */
    private String examStatus;
    /**
     * Shown on the analysis screen only when questionType is "multiple"; ComparisonActivity never
     * sets it.
     */
    private int partiallyCorrect;
    /**
     * Compared case-insensitively with "multiple" to choose MultiCorrectComparisonActivity over
     * ComparisonActivity.
     */
    private String questionType;
    /**
     * Neither constructor sets this, so each new instance holds "CountDown" until setTimer is
     * called.
     */
    private String timer="CountDown";

    public Exam(int id, String title, String desc, int totalQuestion, int options, int correct, int wrong, int duration, float MFC, float MFW, float marksObtained, float percentage, float accuracy, String correctAnswers, String usersAnswers, String markedForReview, String time, String examStatus, int partiallyCorrect, String questionType) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.totalQuestion = totalQuestion;
        this.options = options;
        this.correct = correct;
        this.wrong = wrong;
        this.duration = duration;
        this.MFC = MFC;
        this.MFW = MFW;
        this.marksObtained = marksObtained;
        this.percentage = percentage;
        this.accuracy = accuracy;
        this.correctAnswers = correctAnswers;
        this.usersAnswers = usersAnswers;
        this.markedForReview = markedForReview;
        this.time = time;
        this.examStatus = examStatus;
        this.partiallyCorrect=partiallyCorrect;
        this.questionType=questionType;
    }

    /**
     * Takes no id, so id stays 0 until setId is called.
     */
    public Exam(String title, String desc, int totalQuestion, int options, int correct, int wrong, int duration, float MFC, float MFW, float marksObtained, float percentage, float accuracy, String correctAnswers, String usersAnswers, String markedForReview, String time, String examStatus, int partiallyCorrect,String questionType) {
        this.title = title;
        this.desc = desc;
        this.totalQuestion = totalQuestion;
        this.options = options;
        this.correct = correct;
        this.wrong = wrong;
        this.duration = duration;
        this.MFC = MFC;
        this.MFW = MFW;
        this.marksObtained = marksObtained;
        this.percentage = percentage;
        this.accuracy = accuracy;
        this.correctAnswers = correctAnswers;
        this.usersAnswers = usersAnswers;
        this.markedForReview = markedForReview;
        this.time = time;
        this.examStatus = examStatus;
        this.partiallyCorrect=partiallyCorrect;
        this.questionType=questionType;
    }

    @Override
    public String toString() {
        // Covers every field except timer, and labels examStatus as "status".
        return "Exam{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", totalQuestion=" + totalQuestion +
                ", options=" + options +
                ", correct=" + correct +
                ", wrong=" + wrong +
                ", duration=" + duration +
                ", MFC=" + MFC +
                ", MFW=" + MFW +
                ", marksObtained=" + marksObtained +
                ", percentage=" + percentage +
                ", accuracy=" + accuracy +
                ", correctAnswers='" + correctAnswers + '\'' +
                ", usersAnswers='" + usersAnswers + '\'' +
                ", markedForReview='" + markedForReview + '\'' +
                ", time='" + time + '\'' +
                ", status='" + examStatus + '\'' +
                ", partiallyCorrect=" + partiallyCorrect +
                ", questionType='" + questionType + '\'' +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(int totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getCorrect() {
        return correct;
    }
    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getMFC() {
        return MFC;
    }

    public void setMFC(float MFC) {
        this.MFC = MFC;
    }

    public float getMFW() {
        return MFW;
    }

    public void setMFW(float MFW) {
        this.MFW = MFW;
    }

    public float getMarksObtained() {
        return marksObtained;
    }

    public void setMarksObtained(float marksObtained) {
        this.marksObtained = marksObtained;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCorrectAnswers() {
        return correctAnswers;
    }

    public void setCorrectAnswers(String correctAnswers) {
        this.correctAnswers = correctAnswers;
    }

    public String getUsersAnswers() {
        return usersAnswers;
    }

    public void setUsersAnswers(String usersAnswers) {
        this.usersAnswers = usersAnswers;
    }

    public String getMarkedForReview() {
        return markedForReview;
    }

    public void setMarkedForReview(String markedForReview) {
        this.markedForReview = markedForReview;
    }

    public String getExamStatus() {
        return examStatus;
    }

    public void setExamStatus(String examStatus) {
        this.examStatus = examStatus;
    }

    public int getPartiallyCorrect() {
        return partiallyCorrect;
    }

    public void setPartiallyCorrect(int partiallyCorrect) {
        this.partiallyCorrect = partiallyCorrect;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }
}
