/*
 * Carries a list of JbjlBean records as the data payload of a Response; getData returns whatever
 * setData last stored.
 */
package com.student.workspace.mine.response;

import com.student.base.json.Response;

import java.util.List;

/**
 * 金币记录Response对象
 */
public class JbjlResponse extends Response {

    private List<JbjlBean> data;

    public List<JbjlBean> getData() {
        return data;
    }

    public void setData(List<JbjlBean> data) {
        this.data = data;
    }

}
