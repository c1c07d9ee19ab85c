package co.lorrefen.study.trend1;

import java.io.Serializable;

/**
 * One category (subject) of a test: its questions come in a block of questionsNo in the test's order.
 * correct and wrong are filled in when the test is submitted. Travels in an Intent, so Serializable.
 */
public class TestCategoryDetail implements Serializable {
    private String category;
    private int questionsNo;
    private int correct;
    private int wrong;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getQuestionsNo() {
        return questionsNo;
    }

    public void setQuestionsNo(int questionsNo) {
        this.questionsNo = questionsNo;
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
}
