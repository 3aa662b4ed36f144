package com.garnedor.engine.metadata.exception;

/**
 * 引擎异常
 */
public class EngineException extends Exception {

    private static final long serialVersionUID = 1L;

    private Integer code;

    public EngineException(String message) {
        super(message);
    }

    public EngineException(String message, Throwable cause) {
        super(message, cause);
    }

    public EngineException(Integer code, String message) {
        super(message);
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
