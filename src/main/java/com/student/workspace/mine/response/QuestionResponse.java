/*
 * Carries one QuestionMsgBean as the payload of a Response; getData returns whatever setData last
 * stored.
 */
package com.student.workspace.mine.response;

import com.student.base.json.Response;

/**
 * 我的问题信息Response对象
 */
public class QuestionResponse extends Response {

    private QuestionMsgBean data;

    public QuestionMsgBean getData() {
        return data;
    }

    public void setData(QuestionMsgBean data) {
        this.data = data;
    }

}
