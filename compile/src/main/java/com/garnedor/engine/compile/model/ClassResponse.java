/*
 * Result item returned by the compile and import methods of ClassConfigService. It carries a class
 * name, an invoke ID and a method name, and is not mapped to any table.
 */
package com.garnedor.engine.compile.model;

/**
 * 编译返回数据
 */
public class ClassResponse {

    private String className;

    private String invokeId;

    private String methodName;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getInvokeId() {
        return invokeId;
    }

    public void setInvokeId(String invokeId) {
        this.invokeId = invokeId;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
