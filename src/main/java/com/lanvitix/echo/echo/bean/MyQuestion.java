/*
 * Pairs a question's text with the user's answer text and that answer's numeric id.
 * QuestionAdapter shows the two texts.
 */
package com.lanvitix.echo.echo.bean;

/**
 * 我回答过的问题：问题、我的回答，删除时用回答的 id
 */
public class MyQuestion {
    /**
     * AnswerId is 0 until set.
     */
    private int AnswerId;
    private String Question;
    private String AnswerContent;

    public int getAnswerId() {
        return AnswerId;
    }

    public void setAnswerId(int answerId) {
        AnswerId = answerId;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getAnswerContent() {
        return AnswerContent;
    }

    public void setAnswerContent(String answerContent) {
        AnswerContent = answerContent;
    }
}
