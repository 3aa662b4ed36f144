/*
 * Each constant carries one fixed lowercase text, returned unchanged by getType, so callers
 * compare and replace by this text and not by the constant name.
 */
package com.garnedor.engine.metadata.enums;

/**
 * 查询条件连接符
 * <p>
 * _ROW/_CHILD 是入参字段 InputColumnVO.type 的取值（单个条件 / 条件分组）；
 * 其余是拼装后 WHERE 子句中需要清理的连接片段（小写，按小写比较、按大写替换）。
 */
public enum ConnectEnum {

    _ROW("row"),
    _CHILD("child"),
    _AND("and "),
    _OR("or "),
    /**
     * The text is the connector, a space and a closing parenthesis, so it matches a connector left
     * dangling just before a group closes.
     */
    _ANDNO("and )"),
    _ORNO("or )"),
    _ANDAND("and and"),
    _ANDOR("and or"),
    _ORAND("or and"),
    _OROR("or or"),
    _WHEREAND("where and"),
    _WHEREOR("where or"),
    _SIGNAND("(and"),
    _SIGNOR("(or");

    private final String type;

    ConnectEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
