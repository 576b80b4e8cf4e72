/*
 * Carries the dynamic token that a login's second step sends: its kind in dtt and the token text.
 * For a security question, the question and answer go in secq, which the constructor leaves null.
 */
package com.yy.android.udbopensdk.entity;

/**
 * The second step of a login: a dynamic token of one kind (2 phone token, 4 Huawei token,
 * 8 SMS code, 16 security question).
 */
public class DynamicToken {
    public int dtt;
    public String token;
    public LoginSecq secq;

    public DynamicToken(int dtt, String token) {
        this.dtt = dtt;
        this.token = token;
    }

    /**
     * The answer to a security question.
     */
    public static class LoginSecq {
        public String question;
        public String answer;

        public LoginSecq(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }
}
