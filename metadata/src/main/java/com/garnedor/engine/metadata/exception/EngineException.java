/*
 * A checked exception with an optional numeric code; constructors taking an EngineExceptionEnum
 * copy both its message and its code, while the constructors taking only a String leave the code
 * null.
 */
package com.garnedor.engine.metadata.exception;

import com.garnedor.engine.metadata.enums.EngineExceptionEnum;

/**
 * 引擎异常
 */
public class EngineException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless a constructor taking a code or an enum set it, so callers reading getCode must
     * handle null.
     */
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

    public EngineException(EngineExceptionEnum exceptionEnum) {
        super(exceptionEnum.getMessage());
        this.code = exceptionEnum.getCode();
    }

    public EngineException(EngineExceptionEnum exceptionEnum, Throwable cause) {
        super(exceptionEnum.getMessage(), cause);
        this.code = exceptionEnum.getCode();
    }

    public Integer getCode() {
        return code;
    }
}
