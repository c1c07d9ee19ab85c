/*
 * Holds one question of an online test: its text, five options A to E, an optional image for the
 * question and for each option, the correct answer, the solution, the user's answer and whether
 * the attempt counts. Each field is read and written through a getter and a setter, except testId,
 * which has only a setter. The object carries no logic, so the test screen decides when userAnswer
 * and attempt change.
 */
package co.lorrefen.study.trend1;

/**
 * One question of an online test, with the field names of the onlineTest reply's question objects.
 * attempt is set by the test screen once the user's answer counts.
 */
public class TestDetail {
    /**
     * Field names follow the keys of the reply's question objects, so renaming one breaks that
     * match.
     */
    private String questionId;
    /**
     * Write-only in this class, since nothing here reads it back.
     */
    private String testId;
    private String question;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    /**
     * The fifth option and its image may be absent, in which case they stay null.
     */
    private String optionE;
    private String questionImg;
    private String optionAImg;
    private String optionBImg;
    private String optionCImg;
    private String optionDImg;
    private String optionEImg;
    /**
     * This field is public as well as behind getAnswer and setAnswer, so direct writes and the
     * accessors change the same value.
     */
    public String answer;
    private String solution;
    private String solutionImg;
    /**
     * Stays null until setUserAnswer is called.
     */
    private String userAnswer;
    /**
     * Defaults to false, so a question counts as unattempted until setAttempt(true).
     */
    private boolean attempt;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = optionE;
    }

    public String getQuestionImg() {
        return questionImg;
    }

    public void setQuestionImg(String questionImg) {
        this.questionImg = questionImg;
    }

    public String getOptionAImg() {
        return optionAImg;
    }

    public void setOptionAImg(String optionAImg) {
        this.optionAImg = optionAImg;
    }

    public String getOptionBImg() {
        return optionBImg;
    }

    public void setOptionBImg(String optionBImg) {
        this.optionBImg = optionBImg;
    }

    public String getOptionCImg() {
        return optionCImg;
    }

    public void setOptionCImg(String optionCImg) {
        this.optionCImg = optionCImg;
    }

    public String getOptionDImg() {
        return optionDImg;
    }

    public void setOptionDImg(String optionDImg) {
        this.optionDImg = optionDImg;
    }

    public String getOptionEImg() {
        return optionEImg;
    }

    public void setOptionEImg(String optionEImg) {
        this.optionEImg = optionEImg;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getSolutionImg() {
        return solutionImg;
    }

    public void setSolutionImg(String solutionImg) {
        this.solutionImg = solutionImg;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean isAttempt() {
        return attempt;
    }

    public void setAttempt(boolean attempt) {
        this.attempt = attempt;
    }
}
