package co.lorrefen.study.trend1.mcq.utils;

/**
 * Receives a sheet row's changes: the answer chosen for a question ("" when cleared) and the
 * toggling of its mark for review.
 */
public interface AnswerChangeListener {

    void onAnswerChange(int position, String answer);

    void markForReview(int position);
}
