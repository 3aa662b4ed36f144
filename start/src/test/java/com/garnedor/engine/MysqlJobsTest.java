/*
 * Integration tests for the MySQL services against a local MariaDB, with one database per test.
 * Each test recreates its database over plain JDBC and inserts a datasource row for it through the
 * datasource mapper. It then calls the table service, the master-slave model service or the
 * transactional execute service. Results are checked both in the real schema or data, through
 * information_schema and direct queries, and in the stored metadata read back through the service.
 * Published services are checked by running their stored SQL through the raw-SQL mapper while the
 * dynamic datasource is switched to the test database, and cleared afterwards.
 */
package com.garnedor.engine;

import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.metadata.dao.TLrBaseMapper;
import com.garnedor.engine.metadata.dao.TLrDataServiceSqlMapper;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.dao.TLrServiceDetailMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.ColumnNameDefinedVO;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.model.MasterSlaveColumnDefinedVO;
import com.garnedor.engine.metadata.model.MasterSlaveQueryColumnVO;
import com.garnedor.engine.metadata.model.OutputColumnVO;
import com.garnedor.engine.metadata.model.SlaveMultiOutputColumnVO;
import com.garnedor.engine.metadata.model.TLrDataserviceAutoConfig;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrMasterslaveModel;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.model.TLrServiceDetailTable;
import com.garnedor.engine.metadata.model.TLrTableRelationship;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.mysql.service.IMysqlLrMasterSlaveModelService;
import com.garnedor.engine.mysql.service.IMysqlLrMetadataManageTableService;
import com.garnedor.engine.mysql.service.MysqlTransactionalExecuteService;
import com.garnedor.engine.mysql.util.MysqlQueryConditionUtil;
import com.garnedor.engine.mysql.util.MysqlQuerySingleConditionUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.util.StreamUtils;

import static com.garnedor.engine.StandInTargets.sort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** MySQL part against the MariaDB of this machine (127.0.0.1:3306, root); each test has a database engine_mysql_* of its own. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MysqlJobsTest {

    @Autowired
    private IMysqlLrMetadataManageTableService tableService;
    @Autowired
    private IMysqlLrMasterSlaveModelService modelService;
    @Autowired
    private MysqlTransactionalExecuteService executeService;
    @Autowired
    private LrCacheService cacheService;
    @Autowired
    private TLrDatasourceTableMapper datasourceMapper;
    @Autowired
    private TLrServiceDetailMapper serviceDetailMapper;
    @Autowired
    private TLrDataServiceSqlMapper dataServiceSqlMapper;
    /**
     * Runs raw SQL passed inside the params map: under selectListSql for masterSelectList and
     * under insertSql for insert.
     */
    @Autowired
    private TLrBaseMapper baseMapper;
    /**
     * Routes mapper calls to a test datasource; each switch in these tests is paired with
     * clearDataSourceType in a finally block.
     */
    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    /** Runs statements on a MariaDB database ("" = none) and returns the rows of the last one as "a|b" lines. */
    private static List<String> sql(String db, String... statements) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db, "root", "");
             Statement st = c.createStatement()) {
            for (String s : statements) {
                // execute returns true only for statements that yield a result set, so rows are
                // reset per query, and updates leave the last query's rows in place.
                if (st.execute(s)) {
                    rows.clear();
                    try (ResultSet rs = st.getResultSet()) {
                        while (rs.next()) {
                            List<String> cells = new ArrayList<>();
                            // Cells are read as strings, so an SQL NULL is joined as the text
                            // "null".
                            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                                cells.add(rs.getString(i));
                            }
                            rows.add(String.join("|", cells));
                        }
                    }
                }
            }
        }
        return rows;
    }

    /** Creates the database anew and adds a datasource row for it (no part registers MySQL datasources). */
    private TLrDatasourceTable datasource(String name, String db) throws Exception {
        // Dropping the database first lets a rerun start from an empty one.
        sql("", "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db);
        TLrDatasourceTable ds = new TLrDatasourceTable();
        // The id comes from IdGenerateUtils, so each run inserts a new datasource row even when
        // the name repeats.
        ds.setDatasourceId(IdGenerateUtils.getId().toString());
        ds.setDatasourceName(name);
        ds.setDatasourceType("mysql");
        ds.setDatasourceDrive("com.mysql.cj.jdbc.Driver");
        ds.setDatasourceUrl("jdbc:mysql://127.0.0.1:3306/" + db);
        ds.setDatasourceInstantname(db);
        ds.setDatasourceUsername("root");
        ds.setDatasourcePassword("");
        ds.setTenantId("tenant1");
        ds.setStatus(1);
        datasourceMapper.insertTLrDatasourceTable(ds);
        return ds;
    }

    /**
     * Columns built here all have two decimal places and no auto-increment, and are required
     * exactly when they are keys.
     */
    private static TLrMetadataDetail column(String name, String type, Integer length, int pk) {
        TLrMetadataDetail column = new TLrMetadataDetail();
        column.setColumnName(name);
        column.setColumnType(type);
        column.setColumnLength(length);
        column.setPointLength(2);
        column.setIsPk((byte) pk);
        column.setIsRequired((byte) pk);
        column.setIsIncre((byte) 0);
        return column;
    }

    /**
     * Reads a table back through the service under test, by table name within one datasource.
     */
    private TLrMetadataManageTable stored(String tableName, String datasourceId) {
        TLrMetadataManageTable query = new TLrMetadataManageTable();
        query.setTableName(tableName);
        query.setDatasourceId(datasourceId);
        return tableService.selectTLrMetadataManageTableByTableName(query);
    }

    private static Map<String, TLrMetadataDetail> byName(TLrMetadataManageTable table) {
        // toMap throws IllegalStateException on a duplicate column name, so a duplicated stored
        // column fails the test at this point.
        return table.getTableDetailList().stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, c -> c));
    }

    /**
     * Imports one table by name, asserts that the import reports success, and returns the stored
     * table with its columns.
     */
    private TLrMetadataManageTable imported(TLrDatasourceTable ds, String table) throws EngineException {
        DbMetadataImportParam param = new DbMetadataImportParam();
        param.setDatasourceId(ds.getDatasourceId());
        param.setTableNames(new ArrayList<>(Collections.singletonList(table)));
        assertTrue(tableService.import2LrDb(param));
        return stored(table, ds.getDatasourceId());
    }

    /**
     * "row" is the condition type that the WHERE renderers write as a single predicate; the alias
     * serves as both the params key and the #{} name.
     */
    static InputColumnVO row(String table, String column, String alias, String whereFlag, String connect) {
        InputColumnVO in = new InputColumnVO();
        in.setType("row");
        in.setTableName(table);
        in.setColumnName(column);
        in.setColumnAliasDefined(alias);
        in.setWhereFlag(whereFlag);
        in.setInConnectFlag(connect);
        return in;
    }

    /**
     * A "child" group writes its connector after its closing bracket, which joins the group to the
     * following sibling.
     */
    static InputColumnVO group(String connect, InputColumnVO... children) {
        InputColumnVO in = new InputColumnVO();
        in.setType("child");
        in.setInConnectFlag(connect);
        in.setChildren(Arrays.asList(children));
        return in;
    }

    /**
     * Output columns reference stored table and column ids, so the column passed in must come from
     * stored metadata.
     */
    static OutputColumnVO out(String table, TLrMetadataDetail column, String alias) {
        OutputColumnVO out = new OutputColumnVO();
        out.setTableName(table);
        out.setColumnName(column.getColumnName());
        out.setColumnAliasDefined(alias);
        out.setOutTableId(column.getTableId());
        out.setOutColumnId(column.getColumnId());
        return out;
    }

    /** The stored SQL of a published service, in the order of its details. */
    private List<String> storedSqls(String serviceId) {
        // Each detail of the service points to a data service, whose SQL row is then loaded by its
        // id.
        return serviceDetailMapper.selectByServiceIds(Collections.singletonList(serviceId)).stream()
                .map(d -> dataServiceSqlMapper.selectByDataServiceId(d.getDataserviceId()).getDataServiceSql()).collect(Collectors.toList());
    }

    /**
     * Sets the alias on the given column and returns that same object, so the stored column maps
     * are changed in place.
     */
    private static TLrMetadataDetail in(TLrMetadataDetail column, String alias) {
        column.setColumnNameAlias(alias);
        return column;
    }

    private static TLrTableRelationship relation(TLrMetadataDetail masterColumn, TLrMetadataDetail slaveColumn) {
        TLrTableRelationship relation = new TLrTableRelationship();
        relation.setMasterTableId(masterColumn.getTableId());
        relation.setMasterColumnId(masterColumn.getColumnId());
        relation.setSlaveTableId(slaveColumn.getTableId());
        relation.setSlaveColumnId(slaveColumn.getColumnId());
        // Relations default to type 2; the 1:1 case further down sets a relation to 1.
        relation.setRelationType(2L);
        return relation;
    }

    private static TLrMasterslaveModel model(String name, TLrMetadataDetail masterColumn, TLrMetadataDetail slaveColumn) {
        TLrMasterslaveModel model = new TLrMasterslaveModel();
        model.setModelName(name);
        model.setMasterTableid(masterColumn.getTableId());
        model.setMasterTablename("MY_MS_BILL");
        model.setRelationlist(new ArrayList<>(Collections.singletonList(relation(masterColumn, slaveColumn))));
        return model;
    }

    /** Creates the workflow stand-in tables in a MariaDB database. */
    private void workflowTables(String db) throws Exception {
        try (InputStream script = getClass().getResourceAsStream("/workflow/act-tables.sql")) {
            String text = new String(StreamUtils.copyToByteArray(script), StandardCharsets.UTF_8);
            // Only pieces that contain CREATE are run, in script order on one connection; the
            // other statements of the script are not executed.
            sql(db, Arrays.stream(text.split(";")).filter(s -> s.contains("CREATE")).toArray(String[]::new));
        }
    }

    /** A workflow query's stored SQL with its ${WHERE} filled from the input, as the invoke fills it. */
    private static String workflowWhere(String storedSql, InputColumnVO in, Map<String, Object> params) {
        // Whatever follows ${WHERE} in the stored SQL is joined to the rendered clause with AND,
        // and the rendered clause itself begins with WHERE.
        return storedSql.replace("${WHERE}", MysqlQueryConditionUtil.dynamicWhereSql(Collections.singletonList(in), params) + " AND ");
    }

    /** Runs stored SQL with #{} inputs on the datasource, as the engine's raw-SQL mapper does. */
    private List<Map<String, Object>> select(TLrDatasourceTable ds, String storedSql, Map<String, Object> params) {
        // The SQL travels inside params, so the caller's map keeps a selectListSql entry
        // afterwards; a reused map simply has it overwritten.
        params.put("selectListSql", storedSql);
        dynamicDataSourceService.switchDataSource(ds);
        try {
            return baseMapper.masterSelectList(params);
        } finally {
            // Clearing in finally sends later mapper calls back to the default datasource, even
            // when the query throws.
            dynamicDataSourceService.clearDataSourceType();
        }
    }

    @Test
    void createsAltersListsAndGetsTables() throws Exception {
        TLrDatasourceTable ds = datasource("my_tables", "engine_mysql_tables");
        TLrMetadataManageTable base = new TLrMetadataManageTable();
        base.setTableName("MY_BILL");
        base.setTableComment("orders");
        base.setDatasourceId(ds.getDatasourceId());
        TLrMetadataDetail name = column("NAME", "varchar", 40, 0);
        name.setColumnComment("order name");
        TLrMetadataParam param = new TLrMetadataParam();
        param.setBaseInfo(base);
        param.setColumnInfo(new ArrayList<>(Arrays.asList(column("ID", "int", 11, 1), name, column("AMOUNT", "decimal", 10, 0))));
        assertTrue(tableService.insertTLrMetadataManageTable(param));
        // Rows follow ORDINAL_POSITION, so creation order is kept; PRI shows that ID became the
        // primary key, and empty text means no key or no comment.
        assertEquals(Arrays.asList("ID|int|PRI|", "NAME|varchar||order name", "AMOUNT|decimal||"), sql("information_schema",
                "SELECT COLUMN_NAME, DATA_TYPE, COLUMN_KEY, COLUMN_COMMENT FROM COLUMNS WHERE TABLE_SCHEMA = 'engine_mysql_tables' AND TABLE_NAME = 'MY_BILL' ORDER BY ORDINAL_POSITION"));
        // The table comment given in the base info is written to the real table.
        assertEquals(Collections.singletonList("orders"), sql("information_schema", "SELECT TABLE_COMMENT FROM TABLES WHERE TABLE_SCHEMA = 'engine_mysql_tables'"));

        TLrMetadataManageTable table = stored("MY_BILL", ds.getDatasourceId());
        Map<String, TLrMetadataDetail> columns = byName(table);
        // The stored NAME column is edited in place; because it keeps its column id while its name
        // becomes TITLE, the change is a rename and not a new column, as the comment check at the
        // end shows.
        TLrMetadataDetail renamed = columns.get("NAME");
        renamed.setColumnName("TITLE");
        renamed.setIsIncre((byte) 0);
        renamed.setOperation("edit");
        // ID is sent back with no operation set, and it stays the primary key afterwards.
        TLrMetadataDetail id = columns.get("ID");
        id.setIsIncre((byte) 0);
        TLrMetadataDetail note = column("NOTE", "varchar", 100, 0);
        note.setOperation("add");
        note.setTableId(table.getTableId());
        // The stored table is reused as base info, so the update carries its table id.
        param.setBaseInfo(table);
        param.setColumnInfo(new ArrayList<>(Arrays.asList(id, renamed, note)));
        // AMOUNT is removed by listing it in deletedCols, not by setting an operation on the
        // column.
        param.setDeletedCols(new ArrayList<>(Collections.singletonList(columns.get("AMOUNT"))));
        assertTrue(tableService.updateTLrMetadataManageTable(param));
        assertEquals(Arrays.asList("ID|PRI", "TITLE|", "NOTE|"), sql("information_schema",
                "SELECT COLUMN_NAME, COLUMN_KEY FROM COLUMNS WHERE TABLE_SCHEMA = 'engine_mysql_tables' AND TABLE_NAME = 'MY_BILL' ORDER BY ORDINAL_POSITION"));
        assertEquals(new HashSet<>(Arrays.asList("ID", "TITLE", "NOTE")), byName(stored("MY_BILL", ds.getDatasourceId())).keySet());

        TLrMetadataManageTable filter = new TLrMetadataManageTable();
        // A partial name is enough: MY_BI matches MY_BILL.
        filter.setTableName("MY_BI");
        filter.setDatasourceId(ds.getDatasourceId());
        assertEquals(1, tableService.selectTLrMetadataManageTableList(filter).size());
        TLrMetadataDetail query = new TLrMetadataDetail();
        query.setColumnName("TITLE");
        query.setTableId(table.getTableId());
        // The renamed column keeps the comment it had as NAME.
        assertEquals("order name", tableService.selectColumnInfoByColumnName(query).getColumnComment());
    }

    @Test
    void importsAndResyncsATable() throws Exception {
        TLrDatasourceTable ds = datasource("my_import", "engine_mysql_import");
        // The table has a key column with a comment, a sized VARCHAR with a comment, a LONGTEXT
        // with no comment, and a table comment.
        sql("engine_mysql_import", "CREATE TABLE MY_CLIENT (CUST_ID INT NOT NULL PRIMARY KEY COMMENT 'key', CUST_NAME VARCHAR(60) COMMENT 'name of customer', NOTES LONGTEXT) COMMENT 'customers'");
        TLrMetadataManageTable table = imported(ds, "MY_CLIENT");
        assertEquals("customers", table.getTableComment());
        Map<String, TLrMetadataDetail> columns = byName(table);
        // Imported types are upper case, as INT here, and the key flag follows the real primary
        // key.
        assertEquals(Arrays.asList(1, "INT", 0), Arrays.asList(columns.get("CUST_ID").getIsPk().intValue(), columns.get("CUST_ID").getColumnType(), columns.get("CUST_NAME").getIsPk().intValue()));
        assertEquals("name of customer", columns.get("CUST_NAME").getColumnComment());
        assertEquals(60, columns.get("CUST_NAME").getColumnLength().intValue());
        // LONGTEXT is declared without a length and is stored with Integer.MAX_VALUE as its
        // length.
        assertEquals(Arrays.asList("LONGTEXT", Integer.MAX_VALUE), Arrays.asList(columns.get("NOTES").getColumnType(), columns.get("NOTES").getColumnLength()));

        sql("engine_mysql_import", "ALTER TABLE MY_CLIENT ADD COLUMN CITY VARCHAR(30) DEFAULT 'Lyon'");
        DbMetadataImportParam param = new DbMetadataImportParam();
        param.setDatasourceId(ds.getDatasourceId());
        param.setTableNames(new ArrayList<>(Collections.singletonList("MY_CLIENT")));
        // The sync rereads the table from the database, so the column added by ALTER shows up with
        // its type and its default value.
        assertTrue(tableService.synchronizedUpdate(param));
        TLrMetadataDetail city = byName(stored("MY_CLIENT", ds.getDatasourceId())).get("CITY");
        assertEquals(Arrays.asList("VARCHAR", "Lyon"), Arrays.asList(city.getColumnType(), city.getDefaultValue()));
        // a table the target no longer holds: the sync is refused
        sql("engine_mysql_import", "CREATE TABLE MY_GONE (ID INT PRIMARY KEY)");
        imported(ds, "MY_GONE");
        sql("engine_mysql_import", "DROP TABLE MY_GONE");
        DbMetadataImportParam both = new DbMetadataImportParam();
        both.setDatasourceId(ds.getDatasourceId());
        both.setTableNames(new ArrayList<>(Arrays.asList("MY_CLIENT", "MY_GONE")));
        // With one listed table missing from the database, the whole call fails with
        // TABLE_INFORMATION_NOT_OBTAINED.
        assertEquals(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED.getCode(),
                assertThrows(EngineException.class, () -> tableService.synchronizedUpdate(both)).getCode());
        // a comment longer than the platform's TABLE_CHNAME column: the table's update fails
        sql("engine_mysql_import", "ALTER TABLE MY_CLIENT COMMENT '" + String.join("", Collections.nCopies(300, "c")) + "'");
        assertThrows(EngineException.class, () -> tableService.synchronizedUpdate(param));

        // Importing a table name that the database lacks gives the same error code.
        param.setTableNames(new ArrayList<>(Collections.singletonList("MY_NONE")));
        EngineException e = assertThrows(EngineException.class, () -> tableService.import2LrDb(param));
        assertEquals(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED.getCode(), e.getCode());
    }

    @Test
    void importsWorkflowTablesAndRegistersAView() throws Exception {
        TLrDatasourceTable ds = datasource("my_proc", "engine_mysql_proc");
        workflowTables("engine_mysql_proc");
        // The workflow import is pointed at the my_proc datasource through this system property,
        // which is cleared in finally so that no later test sees it.
        System.setProperty("engine.default-datasource", "my_proc");
        try {
            assertTrue(tableService.import2LrDbForProceTable());
        } finally {
            System.clearProperty("engine.default-datasource");
        }
        // Each column of the created workflow tables is imported: three for ACT_RU_TASK and two
        // for ACT_HI_PROCINST, matching the rows inserted in later tests.
        assertEquals(3, byName(stored("ACT_RU_TASK", ds.getDatasourceId())).size());
        assertEquals(2, byName(stored("ACT_HI_PROCINST", ds.getDatasourceId())).size());

        TLrMetadataManageTable base = new TLrMetadataManageTable();
        base.setTableName("MY_TASK_VIEW");
        base.setDatasourceId(ds.getDatasourceId());
        base.setViewSql("SELECT ID_, ASSIGNEE_ FROM ACT_RU_TASK");
        TLrMetadataParam param = new TLrMetadataParam();
        param.setBaseInfo(base);
        param.setColumnInfo(new ArrayList<>(Arrays.asList(column("ID_", "varchar", 64, 1), column("ASSIGNEE_", "varchar", 255, 0))));
        assertTrue(tableService.insertView(param));
        TLrMetadataManageTable view = stored("MY_TASK_VIEW", ds.getDatasourceId());
        // The view keeps its SQL verbatim with view flag 1, and the key flag passed for ID_ is
        // stored as 0.
        assertEquals(Arrays.asList(1, "SELECT ID_, ASSIGNEE_ FROM ACT_RU_TASK", 0), Arrays.asList(view.getViewFlag().intValue(), view.getViewSql(), byName(view).get("ID_").getIsPk().intValue()));
    }

    @Test
    void publishesASingleTableServiceWhoseSqlRunsOnMariadb() throws Exception {
        TLrDatasourceTable ds = datasource("my_single", "engine_mysql_single");
        sql("engine_mysql_single", "CREATE TABLE MY_PRODUCT (ID INT PRIMARY KEY, NAME VARCHAR(40), PRICE INT)",
                "INSERT INTO MY_PRODUCT VALUES (1, 'green tea', 3), (2, 'black tea', 4), (3, 'coffee', 5)");
        Map<String, TLrMetadataDetail> columns = byName(imported(ds, "MY_PRODUCT"));
        TLrDataserviceConfigurationTable config = new TLrDataserviceConfigurationTable();
        config.setDatasourceId(ds.getDatasourceId());
        config.setMapperType("SELECT");
        // "LIKE" renders a match on both sides and "<" a plain comparison, and both are joined
        // with AND.
        InputColumnVO like = row("MY_PRODUCT", "NAME", "name", "LIKE", "AND");
        InputColumnVO price = row("MY_PRODUCT", "PRICE", "maxPrice", "<", "AND");
        for (InputColumnVO in : Arrays.asList(like, price)) {
            // All columns of one table share its table id, so ID's table id serves both inputs,
            // while each input takes the column id of its own column.
            in.setInTableId(columns.get("ID").getTableId());
            in.setInColumnId(columns.get(in.getColumnName()).getColumnId());
        }
        config.setInputColumnVOList(Arrays.asList(like, price));
        config.setOutputColumnVOList(Arrays.asList(out("MY_PRODUCT", columns.get("ID"), "productId"), out("MY_PRODUCT", columns.get("NAME"), "productName")));
        String serviceId = tableService.saveSingleTableService(config);
        assertTrue(serviceId != null && !serviceId.isEmpty());

        String stored = dataServiceSqlMapper.selectByDataServiceId(config.getDataserviceId()).getDataServiceSql();
        // The single-table SQL backticks the table name without a table alias and writes CONCAT
        // with a space before its bracket.
        assertTrue(stored.contains("FROM `MY_PRODUCT`") && stored.contains("LIKE CONCAT ('%',#{name},'%')"), stored);
        Map<String, Object> params = new HashMap<>();
        params.put("name", "tea");
        params.put("maxPrice", 4);
        // Worked through: "tea" matches green tea (3) and black tea (4), and maxPrice 4 with "<"
        // keeps only green tea; coffee (5) fails both conditions.
        List<Map<String, Object>> rows = select(ds, stored, params);
        assertEquals(1, rows.size());
        // Row keys are the output aliases, such as productName, not the column names.
        assertEquals("green tea", rows.get(0).get("productName"));
        InputColumnVO color = row("MY_PRODUCT", "COLOR", "color", "=", "AND");
        color.setInTableId(columns.get("ID").getTableId());
        config.setInputColumnVOList(Collections.singletonList(color));
        // An input on COLOR, a column MY_PRODUCT does not have, makes publishing fail.
        assertThrows(EngineException.class, () -> tableService.saveSingleTableService(config));


        workflowTables("engine_mysql_single");
        // Task t1 under p1 is assigned to admin; task t2 under p2 has no assignee but a candidate
        // link for admin.
        sql("engine_mysql_single", "INSERT INTO ACT_HI_PROCINST VALUES ('p1', '1'), ('p2', '2')",
                "INSERT INTO ACT_RU_TASK VALUES ('t1', 'p1', 'admin'), ('t2', 'p2', NULL)", "INSERT INTO ACT_RU_IDENTITYLINK VALUES ('t2', 'candidate', 'admin')");
        // PROCESELECT publishes the same table as a workflow query, whose ${WHERE} is filled here
        // the way the invoke fills it.
        config.setMapperType("PROCESELECT");
        config.setInputColumnVOList(Collections.singletonList(like));
        // The sort entries come from the shared sort helper, and the expected row order below
        // depends on them.
        config.setConList(Arrays.asList(sort("productName", 22), sort("productId", 21)));
        tableService.saveSingleTableService(config);
        String proc = dataServiceSqlMapper.selectByDataServiceId(config.getDataserviceId()).getDataServiceSql();
        params.remove("maxPrice");
        // The user id goes in as userIdLR; admin is linked to both processes, once as assignee and
        // once as candidate.
        params.put("userIdLR", "admin");
        rows = select(ds, workflowWhere(proc, like, params), params);
        // Both tea products come back, in the order the sort entries give, while coffee is
        // filtered out by the name condition.
        assertEquals(Arrays.asList("green tea", "black tea"), rows.stream().map(r -> r.get("productName")).collect(Collectors.toList()));
        // "black" narrows the name filter to a single row.
        params.put("name", "black");
        assertEquals(1, select(ds, workflowWhere(proc, like, params), params).size());
    }

    @Test
    void rendersTheMysqlWhereOfANestedConditionTree() {
        // The tree holds a row, an OR-joined group of two rows, and a group whose only row gets a
        // blank value.
        List<InputColumnVO> tree = Arrays.asList(
                row("MY_T", "NAME", "name", "LIKE", "and"),
                group("or", row("MY_T", "CITY", "city", "RIGHT LIKE", "or"), row("MY_T", "ID", "ids", "IN", "and")),
                group("and", row("MY_T", "NOTE", "note", "=", "and")));
        Map<String, Object> params = new HashMap<>();
        params.put("name", "tea");
        params.put("city", "Ly");
        params.put("ids", "1,2");
        params.put("note", " ");
        // The single-table renderer omits the table alias and writes CONCAT with a space; after
        // cleaning, the trailing connectors and the empty last group are gone.
        assertEquals("WHERE `NAME` LIKE CONCAT ('%',#{name},'%') AND (`CITY` LIKE CONCAT (#{city},'%') OR `ID` IN (#{foreach_ids}) ) ",
                MysqlQuerySingleConditionUtil.dynamicWhereSql(tree, params));
        // With name empty, city null, ids missing and note blank, no condition renders, and the
        // result is "".
        params.put("name", "");
        params.put("city", null);
        params.remove("ids");
        assertEquals("", MysqlQuerySingleConditionUtil.dynamicWhereSql(tree, params));

        params.put("name", "tea");
        List<InputColumnVO> nested = Arrays.asList(group("or", row("MY_T", "NAME", "name", "LIKE", "and"),
                group("and", row("MY_T", "CITY", "city", "=", ""))), row("MY_T", "ID", "id", "<=", ""));
        params.put("city", "Lyon");
        params.put("id", 1);
        // The outer group's OR joins it to the ID row; the inner AND, left in front of a closing
        // bracket, is removed by cleaning, and an empty connector leaves two spaces after a
        // placeholder.
        assertEquals("WHERE (`NAME` LIKE CONCAT ('%',#{name},'%') AND (`CITY` = #{city}  ) ) OR `ID` <= #{id}  ",
                MysqlQuerySingleConditionUtil.dynamicWhereSql(nested, params));
        // The master-slave renderer produces the same shape but qualifies columns with the alias
        // myT for MY_T.
        assertTrue(MysqlQueryConditionUtil.dynamicWhereSql(nested, params).contains(") ) OR `myT`.`ID`"));
        List<InputColumnVO> lastEmpty = Arrays.asList(row("MY_T", "NAME", "name", "LIKE", "and"), group(null, row("MY_T", "NOTE", "note", "=", "and")));
        assertEquals("WHERE `NAME` LIKE CONCAT ('%',#{name},'%') ", MysqlQuerySingleConditionUtil.dynamicWhereSql(lastEmpty, params));
        // For the same tree, the two renderers differ only in the alias and the CONCAT spacing,
        // and both drop the empty group that has a null connector.
        assertEquals("WHERE `myT`.`NAME` LIKE CONCAT('%',#{name},'%') ", MysqlQueryConditionUtil.dynamicWhereSql(lastEmpty, params));
    }

    @Test
    void keepsMasterSlaveModelsAndPublishesTheirServices() throws Exception {
        TLrDatasourceTable ds = datasource("my_ms", "engine_mysql_ms");
        sql("engine_mysql_ms", "CREATE TABLE MY_MS_BILL (ID INT PRIMARY KEY, NAME VARCHAR(40))",
                "CREATE TABLE MY_MS_ITEM (ITEM_ID INT PRIMARY KEY, ORDER_ID INT, QTY INT)",
                "CREATE TABLE MY_MS_LINE (LINE_ID INT PRIMARY KEY, ORDER_ID INT, ORDER_NAME VARCHAR(40))");
        Map<String, TLrMetadataDetail> order = byName(imported(ds, "MY_MS_BILL"));
        Map<String, TLrMetadataDetail> item = byName(imported(ds, "MY_MS_ITEM"));
        Map<String, TLrMetadataDetail> line = byName(imported(ds, "MY_MS_LINE"));
        // A one-relation model that links the bill's ID to the item's ORDER_ID.
        assertTrue(modelService.insertTLrMasterSlaveModel(model("my_model_a", order.get("ID"), item.get("ORDER_ID"))));
        TLrMasterslaveModel filter = new TLrMasterslaveModel();
        filter.setModelName("my_model");
        // The name filter is a partial match: my_model finds my_model_a.
        List<TLrMasterslaveModel> found = modelService.selectTLrMasterSlaveModelList(filter);
        assertEquals(Arrays.asList(1, "my_model_a", 1), Arrays.asList(found.size(), found.get(0).getModelName(), found.get(0).getRelationlist().size()));
        TLrMasterslaveModel renamed = model("my_model_b", order.get("ID"), item.get("ORDER_ID"));
        renamed.setModelId(found.get(0).getModelId());
        renamed.getRelationlist().addAll(Arrays.asList(relation(order.get("ID"), line.get("ORDER_ID")), relation(order.get("NAME"), line.get("ORDER_NAME"))));
        // The update renames the model and leaves it with three relations, two of them to
        // MY_MS_LINE.
        assertTrue(modelService.updateTLrMasterSlaveModel(renamed));
        TLrMasterslaveModel byName = new TLrMasterslaveModel();
        byName.setModelName("my_model_b");
        assertEquals(renamed.getModelId(), modelService.selectTLrMasterSlaveModelByModelName(byName).get(0).getModelId());
        // checkModelNameUnique returns the text "1" for a name in use and "0" for the old name
        // that the rename freed.
        assertEquals("1", modelService.checkModelNameUnique(byName));
        filter.setModelName("my_model_a");
        assertEquals("0", modelService.checkModelNameUnique(filter));
        // a missing slave table, saved by name or by id: the model keeps its relations
        TLrMasterslaveModel broken = model("my_model_b", order.get("ID"), item.get("ORDER_ID"));
        broken.getRelationlist().get(0).setSlaveTableId("missing");
        assertThrows(EngineException.class, () -> modelService.insertTLrMasterSlaveModel(broken));
        broken.setModelName("my_model_c");
        broken.setModelId(renamed.getModelId());
        assertThrows(EngineException.class, () -> modelService.updateTLrMasterSlaveModel(broken));
        // Both failed saves leave the stored model as it was: still named my_model_b, with three
        // relations.
        assertEquals(3, modelService.selectTLrMasterSlaveModelByModelName(byName).get(0).getRelationlist().size());

        MasterSlaveColumnDefinedVO insert = new MasterSlaveColumnDefinedVO();
        insert.setTableId(order.get("ID").getTableId());
        insert.setTableName("MY_MS_BILL");
        insert.setModelId(renamed.getModelId());
        insert.setMapperType("INSERT");
        // Master inputs use the aliases orderId and orderName, and each slave lists its key, its
        // relation column and its own fields.
        insert.setMasterInColumn(Arrays.asList(in(order.get("ID"), "orderId"), in(order.get("NAME"), "orderName")));
        ColumnNameDefinedVO slave = new ColumnNameDefinedVO();
        slave.setTableId(item.get("ITEM_ID").getTableId());
        slave.setTableName("MY_MS_ITEM");
        slave.setInColumn(Arrays.asList(in(item.get("ITEM_ID"), "itemId"), in(item.get("ORDER_ID"), "ref"), in(item.get("QTY"), "qty")));
        ColumnNameDefinedVO lineSlave = new ColumnNameDefinedVO();
        lineSlave.setTableId(line.get("LINE_ID").getTableId());
        lineSlave.setTableName("MY_MS_LINE");
        lineSlave.setInColumn(Arrays.asList(in(line.get("LINE_ID"), "lineId"), in(line.get("ORDER_ID"), "lineRef"), in(line.get("ORDER_NAME"), "lineName")));
        insert.setSlave(Arrays.asList(slave, lineSlave));
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", 1);
        params.put("orderName", "tea order");
        params.put("itemId", 10);
        params.put("qty", 3);
        params.put("lineId", 30);
        // params holds no ref, lineRef or lineName, yet the rows below get 1 and "tea order": the
        // related slave columns take the master's values through the model's relations.
        List<String> inserts = storedSqls(modelService.saveMasterSlaveService(insert));
        dynamicDataSourceService.switchDataSource(ds);
        try {
            // Each stored SQL is run on the test database through the insert mapper, in the order
            // of the service details.
            for (String stored : inserts) {
                params.put("insertSql", stored);
                baseMapper.insert(params);
            }
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        assertEquals(Collections.singletonList("10|1|3"), sql("engine_mysql_ms", "SELECT * FROM MY_MS_ITEM"));
        assertEquals(Collections.singletonList("30|1|tea order"), sql("engine_mysql_ms", "SELECT * FROM MY_MS_LINE"));

        MasterSlaveQueryColumnVO query = new MasterSlaveQueryColumnVO();
        query.setModelId(renamed.getModelId());
        query.setMapperType("SELECT");
        query.setResultType((byte) 1);
        query.setPagination(false);
        InputColumnVO like = row("MY_MS_BILL", "NAME", "name", "LIKE", "and");
        like.setInTableId(order.get("NAME").getTableId());
        like.setInColumnId(order.get("NAME").getColumnId());
        query.setInputColumnVoList(Collections.singletonList(like));
        query.setMasteroutputColumnVoList(Arrays.asList(out("MY_MS_BILL", order.get("ID"), "orderId"), out("MY_MS_BILL", order.get("NAME"), "orderName")));
        SlaveMultiOutputColumnVO items = new SlaveMultiOutputColumnVO();
        items.setSlaveTableId(item.get("ITEM_ID").getTableId());
        items.setSlavetableName("MY_MS_ITEM");
        items.setSlaveoutputColumnVoList(Arrays.asList(out("MY_MS_ITEM", item.get("ORDER_ID"), "ref"), out("MY_MS_ITEM", item.get("QTY"), "qty")));
        query.setSlavemultioutputColumnVoList(Collections.singletonList(items));
        // selects.get(0) is the master query and selects.get(1) is the item query, as the aliases
        // they return show.
        List<String> selects = storedSqls(modelService.selectMasterSlaveService(query));
        params.put("name", "tea");
        assertEquals("tea order", select(ds, selects.get(0), params).get(0).get("orderName"));
        assertEquals(3, select(ds, selects.get(1), params).get(0).get("qty"));

        workflowTables("engine_mysql_ms");
        sql("engine_mysql_ms", "INSERT INTO ACT_HI_PROCINST VALUES ('p1', '1')", "INSERT INTO ACT_RU_TASK VALUES ('t1', 'p1', 'admin')");
        query.setMapperType("PROCESELECT");
        // A PROCESELECT publish of the same query stores a single SQL.
        String proc = storedSqls(modelService.selectMasterSlaveService(query)).get(0);
        params.put("userIdLR", "admin");
        assertEquals("tea order", select(ds, workflowWhere(proc, like, params), params).get(0).get("orderName"));
        params.put("name", "coffee");
        // coffee matches no bill, so no row comes back even though a task exists for admin.
        assertEquals(0, select(ds, workflowWhere(proc, like, params), params).size());
        // an output column that the table does not have is refused
        OutputColumnVO unknown = out("MY_MS_BILL", order.get("NAME"), "note");
        unknown.setColumnName("NOTE");
        query.setMasteroutputColumnVoList(Arrays.asList(out("MY_MS_BILL", order.get("ID"), "orderId"), unknown));
        assertThrows(EngineException.class, () -> modelService.selectMasterSlaveService(query));

        // a view as master, master only (1:n) and 1:1: the condition follows the view's own SQL
        TLrMetadataParam viewParam = StandInTargets.param("MY_MS_VIEW", ds.getDatasourceId(), column("ID", "int", 11, 0), column("NAME", "varchar", 40, 0));
        // The view's own WHERE ID > 0 keeps bill 1, so the name condition on the view still finds
        // "tea order".
        viewParam.getBaseInfo().setViewSql("SELECT ID, NAME FROM MY_MS_BILL WHERE ID > 0");
        assertTrue(tableService.insertView(viewParam));
        Map<String, TLrMetadataDetail> view = byName(stored("MY_MS_VIEW", ds.getDatasourceId()));
        InputColumnVO viewLike = row("MY_MS_VIEW", "NAME", "name", "LIKE", "and");
        viewLike.setInTableId(view.get("NAME").getTableId());
        viewLike.setInColumnId(view.get("NAME").getColumnId());
        query.setInputColumnVoList(Collections.singletonList(viewLike));
        query.setMasteroutputColumnVoList(Arrays.asList(out("MY_MS_VIEW", view.get("ID"), "orderId"), out("MY_MS_VIEW", view.get("NAME"), "orderName")));
        query.setMapperType("SELECT");
        params.put("name", "tea");
        TLrMasterslaveModel viewModel = model("my_model_view", view.get("ID"), item.get("ORDER_ID"));
        assertTrue(modelService.insertTLrMasterSlaveModel(viewModel));
        query.setModelId(viewModel.getModelId());
        assertEquals("tea order", select(ds, storedSqls(modelService.selectMasterSlaveService(query)).get(0), params).get(0).get("orderName"));
        viewModel = model("my_model_view_one", view.get("ID"), item.get("ORDER_ID"));
        viewModel.getRelationlist().get(0).setRelationType(1L);
        assertTrue(modelService.insertTLrMasterSlaveModel(viewModel));
        query.setModelId(viewModel.getModelId());
        // For 1:1, the item outputs move into the single-output list, and the master query's first
        // row then carries qty.
        query.setSlavesingleoutputColumnVoList(items.getSlaveoutputColumnVoList());
        assertEquals(3, select(ds, storedSqls(modelService.selectMasterSlaveService(query)).get(0), params).get(0).get("qty"));
    }

    @Test
    void executesMasterSlaveWritesAndMapsResultAliases() throws Exception {
        TLrDatasourceTable ds = datasource("my_exec", "engine_mysql_exec");
        sql("engine_mysql_exec", "CREATE TABLE MY_X_ORDER (ID VARCHAR(32) PRIMARY KEY, NAME VARCHAR(40))",
                "CREATE TABLE MY_X_ITEM (ITEM_ID INT, ORDER_ID VARCHAR(32), QTY INT)");
        // SQL as the master-slave publish stores it
        Map<String, String> sqls = new HashMap<>();
        sqls.put("master", "INSERT INTO  `MY_X_ORDER` ( `ID`, `NAME`)  VALUES  ( #{id}, #{name})");
        sqls.put("items", "INSERT INTO  `MY_X_ITEM` ( `ITEM_ID`, `ORDER_ID`, `QTY`) VALUES  ( #{itemId}, #{id}, #{qty})");
        // Column metadata passed to the update and save calls: ID of MY_X_ORDER under the key id,
        // and ORDER_ID of MY_X_ITEM, aliased id, under the key items.
        TLrMetadataDetail id = column("ID", "varchar", 32, 1);
        id.setTableName("MY_X_ORDER");
        TLrMetadataDetail name = column("NAME", "varchar", 40, 0);
        TLrMetadataDetail ref = column("ORDER_ID", "varchar", 32, 0);
        ref.setTableName("MY_X_ITEM");
        ref.setColumnNameAlias("id");
        Map<String, String> multi = Collections.singletonMap("items", "items");
        String orderRows = "SELECT ID, NAME FROM MY_X_ORDER ORDER BY NAME";
        String itemRows = "SELECT ITEM_ID, ORDER_ID, QTY FROM MY_X_ITEM ORDER BY ITEM_ID";

        dynamicDataSourceService.switchDataSource(ds);
        try {
            // With no items entry at all, only the order row is written and no error is raised.
            Map<String, Object> noItems = items("0", "no items");
            noItems.remove("items");
            executeService.executeAddMasterSlave("master", noItems, Collections.emptySet(), multi, sqls);
            assertEquals(Collections.singletonList("0|no items"), sql("engine_mysql_exec", orderRows));
            sql("engine_mysql_exec", "DELETE FROM MY_X_ORDER");
            // Two item rows, each carrying order id 1 and a qty equal to its item id.
            executeService.executeAddMasterSlave("master", items("1", "first", 1, 2), Collections.emptySet(), multi, sqls);
            assertEquals(Arrays.asList("1|1|1", "2|1|2"), sql("engine_mysql_exec", itemRows));
            // The update renames the order and leaves only item 3; items 1 and 2 are gone
            // afterwards.
            executeService.executeUpdateMasterSlave("master", "MY_X_ORDER", items("1", "renamed", 3), Collections.emptySet(), multi, new HashMap<>(), new HashMap<>(),
                    Collections.singletonMap("name", name), Collections.singletonMap("id", id), new HashMap<>(), Collections.singletonMap("items", ref), sqls);
            assertEquals(Collections.singletonList("1|renamed"), sql("engine_mysql_exec", orderRows));
            assertEquals(Collections.singletonList("3|1|3"), sql("engine_mysql_exec", itemRows));

            Map<String, Object> update = items("1", "upserted", 4);
            // An id that is already present makes the save an update and is returned, and item 4
            // then replaces item 3.
            assertEquals("1", executeService.executeSaveOrUpdateMasterSlave("master", "MY_X_ORDER", update, Collections.emptySet(), multi, new HashMap<>(), new HashMap<>(),
                    Collections.singletonMap("name", name), Collections.singletonMap("id", id), new HashMap<>(), Collections.singletonMap("items", ref), sqls));
            // Without an id the save inserts: a new id is returned and is used as the ORDER_ID of
            // item 5.
            Map<String, Object> insert = items("", "added", 5);
            insert.remove("id");
            Object newId = executeService.executeSaveOrUpdateMasterSlave("master", "MY_X_ORDER", insert, Collections.emptySet(), multi, new HashMap<>(), new HashMap<>(),
                    Collections.singletonMap("name", name), Collections.singletonMap("id", id), new HashMap<>(), Collections.singletonMap("items", ref), sqls);
            // Ordered by NAME, "added" sorts before "upserted".
            assertEquals(Arrays.asList(newId + "|added", "1|upserted"), sql("engine_mysql_exec", orderRows));
            assertEquals(Arrays.asList("4|1|4", "5|" + newId + "|5"), sql("engine_mysql_exec", itemRows));

            TLrDataserviceAutoConfig output = new TLrDataserviceAutoConfig();
            output.setPutType("01");
            output.setColumnAlias("NAME");
            output.setColumnAliasDefined("orderName");
            // The output config is put straight into the cache under the key that the result
            // mapping for service my_exec_select reads.
            cacheService.put("lr-core-runtime", "LR:CORE:BUSINESS:INPUT:AUTOCONFIG:my_exec_select", Collections.singletonList(output));
            Map<String, Object> query = new HashMap<>();
            query.put("selectListSql", orderRows);
            List<Map<String, Object>> rows = executeService.handleResultList("my_exec_select", baseMapper.masterSelectList(query));
            // Only configured outputs survive: NAME comes back as orderName, and ID is dropped.
            assertEquals(Arrays.asList(Collections.singletonMap("orderName", "added"), Collections.singletonMap("orderName", "upserted")), rows);
            assertEquals(Collections.singletonMap("orderName", "added"), executeService.handleResultMap("my_exec_select", baseMapper.masterSelectList(query).get(0)));

            sqls.put("master", "DELETE FROM `MY_X_ORDER`  WHERE `ID` = #{id}");
            sqls.put("items", "DELETE FROM `MY_X_ITEM`  WHERE `ORDER_ID` = #{id}");
            Map<String, Object> delete = new HashMap<>();
            // foreach_column names the key and foreach_id lists both order ids, so one delete
            // removes both orders and their items.
            delete.put("foreach_column", "id");
            delete.put("foreach_id", "1, " + newId);
            executeService.executeDeleteMasterSlave(Arrays.asList(detail("master"), detail("items")), delete, sqls);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
        // This is checked after the datasource is cleared: no order row and no item row is left.
        assertEquals(Collections.emptyList(), sql("engine_mysql_exec", "SELECT ID FROM MY_X_ORDER UNION ALL SELECT ORDER_ID FROM MY_X_ITEM"));
    }

    /**
     * Builds master params plus one item row per item id; each row repeats the order id and uses
     * its item id as qty.
     */
    private static Map<String, Object> items(String id, String name, int... itemIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("name", name);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int itemId : itemIds) {
            Map<String, Object> row = new HashMap<>();
            row.put("itemId", itemId);
            row.put("id", id);
            row.put("qty", itemId);
            rows.add(row);
        }
        params.put("items", rows);
        return params;
    }

    /**
     * A detail that holds only a dataservice id, which matches a key of the sqls map.
     */
    private static TLrServiceDetailTable detail(String dataserviceId) {
        TLrServiceDetailTable detail = new TLrServiceDetailTable();
        detail.setDataserviceId(dataserviceId);
        return detail;
    }
}
