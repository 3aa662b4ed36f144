-- Stand-in for the workflow engine's tables (the engine is a host program, not rebuilt): only the ACT_*
-- tables and columns that the process queries (PROCESELECT data services) and the process-table import
-- read. Run in a target database when a test or a run needs them.
CREATE TABLE IF NOT EXISTS ACT_HI_PROCINST (
    ID_ VARCHAR(64) PRIMARY KEY,
    BUSINESS_KEY_ VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS ACT_RU_TASK (
    ID_ VARCHAR(64) PRIMARY KEY,
    PROC_INST_ID_ VARCHAR(64),
    ASSIGNEE_ VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS ACT_RU_IDENTITYLINK (
    TASK_ID_ VARCHAR(64),
    TYPE_ VARCHAR(255),
    USER_ID_ VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS ACT_HI_TASKINST (
    PROC_INST_ID_ VARCHAR(64),
    ASSIGNEE_ VARCHAR(255),
    END_TIME_ TIMESTAMP(6)
);
