/*
 * Holds a question's numeric id and its text. QuestionAdapter1 shows only the text.
 */
package com.lanvitix.echo.echo.bean;

/**
 * 可以回答的问题
 */
public class Question {
    private int Id;
    private String Question;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }
}
