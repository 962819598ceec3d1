/*
 * Groups two counts and a list of QuestionBean entries into the single payload object that
 * QuestionResponse carries.
 */
package com.student.workspace.mine.response;

import java.util.List;

/**
 * 我的提问页面信息
 */
public class QuestionMsgBean {

    private int hand_count;// 问题单数量
    private int wait_comment_count;// 等待点评数量
    /**
     * Null until set; the getter returns the stored list itself, so changes made through it show
     * up in this bean.
     */
    private List<QuestionBean> kdyQuestions;// 提问信息列表

    public int getHand_count() {
        return hand_count;
    }

    public void setHand_count(int hand_count) {
        this.hand_count = hand_count;
    }

    public int getWait_comment_count() {
        return wait_comment_count;
    }

    public void setWait_comment_count(int wait_comment_count) {
        this.wait_comment_count = wait_comment_count;
    }

    public List<QuestionBean> getKdyQuestions() {
        return kdyQuestions;
    }

    public void setKdyQuestions(List<QuestionBean> kdyQuestions) {
        this.kdyQuestions = kdyQuestions;
    }

}
