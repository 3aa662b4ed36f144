/*
 * Combines the outcome of a table-structure sync: the tables added, the tables modified, and the
 * generated SQL text.
 */
package com.garnedor.engine.metadata.model;

/**
 * 表结构同步SQL生成结果
 */
public class GenerateSqlResult {

    private AddTableResult addTableResult;

    /**
     * Named in the plural but holds a single ModifyTableResult, whose map carries a list of
     * strings for each key.
     */
    private ModifyTableResult editTableResults;

    private String resultSql;

    public AddTableResult getAddTableResult() {
        return addTableResult;
    }

    public void setAddTableResult(AddTableResult addTableResult) {
        this.addTableResult = addTableResult;
    }

    public ModifyTableResult getEditTableResults() {
        return editTableResults;
    }

    public void setEditTableResults(ModifyTableResult editTableResults) {
        this.editTableResults = editTableResults;
    }

    public String getResultSql() {
        return resultSql;
    }

    public void setResultSql(String resultSql) {
        this.resultSql = resultSql;
    }
}
