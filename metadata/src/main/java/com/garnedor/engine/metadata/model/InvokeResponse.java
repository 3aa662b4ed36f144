/*
 * Result of a service call: a success flag plus an optional payload of any type.
 */
package com.garnedor.engine.metadata.model;

/**
 * 服务调用结果
 */
public class InvokeResponse {

    private boolean success;

    private Object data;

    /**
     * Leaves data null, so a response built this way carries no payload; the two-argument
     * constructor sets both fields.
     */
    public InvokeResponse(boolean success) {
        this.success = success;
    }

    public InvokeResponse(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
