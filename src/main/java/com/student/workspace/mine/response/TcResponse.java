/*
 * Carries a list of TcBean entries as the payload of a Response; getData returns whatever setData
 * last stored.
 */
package com.student.workspace.mine.response;

import com.student.base.json.Response;

import java.util.List;

/**
 * 金币套餐Response对象
 */
public class TcResponse extends Response {

    private List<TcBean> data;

    public List<TcBean> getData() {
        return data;
    }

    public void setData(List<TcBean> data) {
        this.data = data;
    }

}
