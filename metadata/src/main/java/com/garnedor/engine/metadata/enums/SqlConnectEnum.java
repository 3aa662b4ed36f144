/*
 * Maps each comparison operator to its text key; keys containing letters are uppercase, and the
 * three LIKE forms differ only by a LEFT or RIGHT prefix.
 */
package com.garnedor.engine.metadata.enums;

/**
 * 查询条件比较符（InputColumnVO.whereFlag 的取值，按忽略大小写比较）
 */
public enum SqlConnectEnum {

    _EQUAL("="),
    _GREAT_THAN(">"),
    _LESS_THAN("<"),
    _GREAT_AND_THAN(">="),
    _LESS_AND_THAN("<="),
    _NOT_EQUAL("!="),
    _LEFT_LIKE("LEFT LIKE"),
    _RIGHT_LIKE("RIGHT LIKE"),
    _FULL_LIKE("LIKE");

    private final String key;

    SqlConnectEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
