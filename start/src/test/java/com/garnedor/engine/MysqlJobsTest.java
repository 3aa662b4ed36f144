package com.garnedor.engine;

import com.garnedor.engine.metadata.dao.TLrBaseMapper;
import com.garnedor.engine.metadata.dao.TLrDataServiceSqlMapper;
import com.garnedor.engine.metadata.dao.TLrDatasourceTableMapper;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.model.OutputColumnVO;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.service.DynamicDataSourceService;
import com.garnedor.engine.metadata.util.IdGenerateUtils;
import com.garnedor.engine.mysql.service.IMysqlLrMetadataManageTableService;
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** MySQL part against the MariaDB of this machine (127.0.0.1:3306, root); each test has a database engine_mysql_* of its own. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MysqlJobsTest {

    @Autowired
    private IMysqlLrMetadataManageTableService tableService;
    @Autowired
    private TLrDatasourceTableMapper datasourceMapper;
    @Autowired
    private TLrDataServiceSqlMapper dataServiceSqlMapper;
    @Autowired
    private TLrBaseMapper baseMapper;
    @Autowired
    private DynamicDataSourceService dynamicDataSourceService;

    /** Runs statements on a MariaDB database ("" = none) and returns the rows of the last one as "a|b" lines. */
    private static List<String> sql(String db, String... statements) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + db, "root", "");
             Statement st = c.createStatement()) {
            for (String s : statements) {
                if (st.execute(s)) {
                    rows.clear();
                    try (ResultSet rs = st.getResultSet()) {
                        while (rs.next()) {
                            List<String> cells = new ArrayList<>();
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
        sql("", "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db);
        TLrDatasourceTable ds = new TLrDatasourceTable();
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

    private TLrMetadataManageTable stored(String tableName, String datasourceId) {
        TLrMetadataManageTable query = new TLrMetadataManageTable();
        query.setTableName(tableName);
        query.setDatasourceId(datasourceId);
        return tableService.selectTLrMetadataManageTableByTableName(query);
    }

    private static Map<String, TLrMetadataDetail> byName(TLrMetadataManageTable table) {
        return table.getTableDetailList().stream().collect(Collectors.toMap(TLrMetadataDetail::getColumnName, c -> c));
    }

    private TLrMetadataManageTable imported(TLrDatasourceTable ds, String table) throws EngineException {
        DbMetadataImportParam param = new DbMetadataImportParam();
        param.setDatasourceId(ds.getDatasourceId());
        param.setTableNames(new ArrayList<>(Collections.singletonList(table)));
        assertTrue(tableService.import2LrDb(param));
        return stored(table, ds.getDatasourceId());
    }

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

    static InputColumnVO group(String connect, InputColumnVO... children) {
        InputColumnVO in = new InputColumnVO();
        in.setType("child");
        in.setInConnectFlag(connect);
        in.setChildren(Arrays.asList(children));
        return in;
    }

    static OutputColumnVO out(String table, TLrMetadataDetail column, String alias) {
        OutputColumnVO out = new OutputColumnVO();
        out.setTableName(table);
        out.setColumnName(column.getColumnName());
        out.setColumnAliasDefined(alias);
        out.setOutTableId(column.getTableId());
        out.setOutColumnId(column.getColumnId());
        return out;
    }

    /** Runs stored SQL with #{} inputs on the datasource, as the engine's raw-SQL mapper does. */
    private List<Map<String, Object>> select(TLrDatasourceTable ds, String storedSql, Map<String, Object> params) {
        params.put("selectListSql", storedSql);
        dynamicDataSourceService.switchDataSource(ds);
        try {
            return baseMapper.masterSelectList(params);
        } finally {
            dynamicDataSourceService.clearDataSourceType();
        }
    }

    @Test
    void createsAltersListsAndGetsTables() throws Exception {
        TLrDatasourceTable ds = datasource("my_tables", "engine_mysql_tables");
        TLrMetadataManageTable base = new TLrMetadataManageTable();
        base.setTableName("MY_ORDER");
        base.setTableComment("orders");
        base.setDatasourceId(ds.getDatasourceId());
        TLrMetadataDetail name = column("NAME", "varchar", 40, 0);
        name.setColumnComment("order name");
        TLrMetadataParam param = new TLrMetadataParam();
        param.setBaseInfo(base);
        param.setColumnInfo(new ArrayList<>(Arrays.asList(column("ID", "int", 11, 1), name, column("AMOUNT", "decimal", 10, 0))));
        assertTrue(tableService.insertTLrMetadataManageTable(param));
        assertEquals(Arrays.asList("ID|int|PRI|", "NAME|varchar||order name", "AMOUNT|decimal||"), sql("information_schema",
                "SELECT COLUMN_NAME, DATA_TYPE, COLUMN_KEY, COLUMN_COMMENT FROM COLUMNS WHERE TABLE_SCHEMA = 'engine_mysql_tables' AND TABLE_NAME = 'MY_ORDER' ORDER BY ORDINAL_POSITION"));
        assertEquals(Collections.singletonList("orders"), sql("information_schema", "SELECT TABLE_COMMENT FROM TABLES WHERE TABLE_SCHEMA = 'engine_mysql_tables'"));

        TLrMetadataManageTable table = stored("MY_ORDER", ds.getDatasourceId());
        Map<String, TLrMetadataDetail> columns = byName(table);
        TLrMetadataDetail renamed = columns.get("NAME");
        renamed.setColumnName("TITLE");
        renamed.setIsIncre((byte) 0);
        renamed.setOperation("edit");
        TLrMetadataDetail id = columns.get("ID");
        id.setIsIncre((byte) 0);
        TLrMetadataDetail note = column("NOTE", "varchar", 100, 0);
        note.setOperation("add");
        note.setTableId(table.getTableId());
        param.setBaseInfo(table);
        param.setColumnInfo(new ArrayList<>(Arrays.asList(id, renamed, note)));
        param.setDeletedCols(new ArrayList<>(Collections.singletonList(columns.get("AMOUNT"))));
        assertTrue(tableService.updateTLrMetadataManageTable(param));
        assertEquals(Arrays.asList("ID|PRI", "TITLE|", "NOTE|"), sql("information_schema",
                "SELECT COLUMN_NAME, COLUMN_KEY FROM COLUMNS WHERE TABLE_SCHEMA = 'engine_mysql_tables' AND TABLE_NAME = 'MY_ORDER' ORDER BY ORDINAL_POSITION"));
        assertEquals(new java.util.HashSet<>(Arrays.asList("ID", "TITLE", "NOTE")), byName(stored("MY_ORDER", ds.getDatasourceId())).keySet());

        TLrMetadataManageTable filter = new TLrMetadataManageTable();
        filter.setTableName("MY_ORD");
        filter.setDatasourceId(ds.getDatasourceId());
        assertEquals(1, tableService.selectTLrMetadataManageTableList(filter).size());
        TLrMetadataDetail query = new TLrMetadataDetail();
        query.setColumnName("TITLE");
        query.setTableId(table.getTableId());
        assertEquals("order name", tableService.selectColumnInfoByColumnName(query).getColumnComment());
    }

    @Test
    void importsAndResyncsATable() throws Exception {
        TLrDatasourceTable ds = datasource("my_import", "engine_mysql_import");
        sql("engine_mysql_import", "CREATE TABLE MY_CUSTOMER (CUST_ID INT NOT NULL PRIMARY KEY COMMENT 'key', CUST_NAME VARCHAR(60) COMMENT 'name of customer') COMMENT 'customers'");
        TLrMetadataManageTable table = imported(ds, "MY_CUSTOMER");
        assertEquals("customers", table.getTableComment());
        Map<String, TLrMetadataDetail> columns = byName(table);
        assertEquals(Arrays.asList(1, "INT", 0), Arrays.asList(columns.get("CUST_ID").getIsPk().intValue(), columns.get("CUST_ID").getColumnType(), columns.get("CUST_NAME").getIsPk().intValue()));
        assertEquals("name of customer", columns.get("CUST_NAME").getColumnComment());
        assertEquals(60, columns.get("CUST_NAME").getColumnLength().intValue());

        sql("engine_mysql_import", "ALTER TABLE MY_CUSTOMER ADD COLUMN CITY VARCHAR(30) DEFAULT 'Lyon'");
        DbMetadataImportParam param = new DbMetadataImportParam();
        param.setDatasourceId(ds.getDatasourceId());
        param.setTableNames(new ArrayList<>(Collections.singletonList("MY_CUSTOMER")));
        assertTrue(tableService.synchronizedUpdate(param));
        TLrMetadataDetail city = byName(stored("MY_CUSTOMER", ds.getDatasourceId())).get("CITY");
        assertEquals(Arrays.asList("VARCHAR", "Lyon"), Arrays.asList(city.getColumnType(), city.getDefaultValue()));

        param.setTableNames(new ArrayList<>(Collections.singletonList("MY_NONE")));
        EngineException e = assertThrows(EngineException.class, () -> tableService.import2LrDb(param));
        assertEquals(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED.getCode(), e.getCode());
    }

    @Test
    void importsWorkflowTablesAndRegistersAView() throws Exception {
        TLrDatasourceTable ds = datasource("my_proc", "engine_mysql_proc");
        try (InputStream script = getClass().getResourceAsStream("/workflow/act-tables.sql")) {
            String text = new String(org.springframework.util.StreamUtils.copyToByteArray(script), StandardCharsets.UTF_8);
            sql("engine_mysql_proc", Arrays.stream(text.split(";")).filter(s -> s.contains("CREATE")).toArray(String[]::new));
        }
        System.setProperty("engine.default-datasource", "my_proc");
        try {
            assertTrue(tableService.import2LrDbForProceTable());
        } finally {
            System.clearProperty("engine.default-datasource");
        }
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
        InputColumnVO like = row("MY_PRODUCT", "NAME", "name", "LIKE", "AND");
        InputColumnVO price = row("MY_PRODUCT", "PRICE", "maxPrice", "<", "AND");
        for (InputColumnVO in : Arrays.asList(like, price)) {
            in.setInTableId(columns.get("ID").getTableId());
            in.setInColumnId(columns.get(in.getColumnName()).getColumnId());
        }
        config.setInputColumnVOList(Arrays.asList(like, price));
        config.setOutputColumnVOList(Arrays.asList(out("MY_PRODUCT", columns.get("ID"), "productId"), out("MY_PRODUCT", columns.get("NAME"), "productName")));
        String serviceId = tableService.saveSingleTableService(config);
        assertTrue(serviceId != null && !serviceId.isEmpty());

        String stored = dataServiceSqlMapper.selectByDataServiceId(config.getDataserviceId()).getDataServiceSql();
        assertTrue(stored.contains("FROM `MY_PRODUCT`") && stored.contains("LIKE CONCAT ('%',#{name},'%')"), stored);
        Map<String, Object> params = new HashMap<>();
        params.put("name", "tea");
        params.put("maxPrice", 4);
        List<Map<String, Object>> rows = select(ds, stored, params);
        assertEquals(1, rows.size());
        assertEquals("green tea", rows.get(0).get("productName"));
    }

    @Test
    void rendersTheMysqlWhereOfANestedConditionTree() {
        List<InputColumnVO> tree = Arrays.asList(
                row("MY_T", "NAME", "name", "LIKE", "and"),
                group("or", row("MY_T", "CITY", "city", "RIGHT LIKE", "or"), row("MY_T", "ID", "ids", "IN", "and")),
                group("and", row("MY_T", "NOTE", "note", "=", "and")));
        Map<String, Object> params = new HashMap<>();
        params.put("name", "tea");
        params.put("city", "Ly");
        params.put("ids", "1,2");
        params.put("note", " ");
        assertEquals("WHERE `NAME` LIKE CONCAT ('%',#{name},'%') AND (`CITY` LIKE CONCAT (#{city},'%') OR `ID` IN (#{foreach_ids}) ) ",
                MysqlQuerySingleConditionUtil.dynamicWhereSql(tree, params));
        params.put("name", "");
        params.put("city", null);
        params.remove("ids");
        assertEquals("", MysqlQuerySingleConditionUtil.dynamicWhereSql(tree, params));
    }
}
