/*
 * Holds one data service identifier produced by a business service node, with a single getter and
 * setter and no checks.
 */
package com.garnedor.engine.metadata.model;

/**
 * 业务服务节点产出信息
 */
public class TLrServiceOutputInputTable {

    private String outDataserviceId;

    public String getOutDataserviceId() {
        return outDataserviceId;
    }

    public void setOutDataserviceId(String outDataserviceId) {
        this.outDataserviceId = outDataserviceId;
    }
}
