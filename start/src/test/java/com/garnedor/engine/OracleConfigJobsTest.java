/*
 * Integration tests for the Oracle MetadataConfigService bean, checking both sides of each
 * operation: the target schema's data dictionary and the platform's stored metadata. Each test
 * registers a datasource with register and prepares tables through run. It then calls one service
 * method and reads the target back through rows and columns, and the stored metadata through table
 * and stored. Every test uses its own schema and datasource name, so tests share only the Spring
 * context. The two tests that set a system property clear it in a finally block.
 */
package com.garnedor.engine;

import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.GenerateSqlResult;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrMasterslaveModel;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.model.TLrTableRelationship;
import com.garnedor.engine.metadata.model.TableStructure;
import com.garnedor.engine.metadata.model.TableStructureView;
import com.garnedor.engine.metadata.service.MetadataConfigService;
import com.garnedor.engine.oracle.service.IOracleLrMasterSlaveModelService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

import static com.garnedor.engine.StandInTargets.column;
import static com.garnedor.engine.StandInTargets.connect;
import static com.garnedor.engine.StandInTargets.register;
import static com.garnedor.engine.StandInTargets.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RANDOM_PORT starts the full web application context, so the autowired fields are the
 * application's real beans.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OracleConfigJobsTest {

    /**
     * The qualifier picks the bean registered under this name, which is the implementation every
     * test here calls.
     */
    @Autowired
    @Qualifier("engine.oracle.OracleMetadataConfigServiceImpl")
    private MetadataConfigService configService;

    /**
     * Used only at the end of the master-slave test, for its checkModelNameUnique method.
     */
    @Autowired
    private IOracleLrMasterSlaveModelService modelService;

    /** The rows of a query with its bind values, each as "a|b|…". */
    private static List<String> rows(String sid, String query, String... binds) throws Exception {
        // Each row becomes one string of its columns joined by '|'. A null value after the first
        // column is appended as the text "null", as in "ID|NUMBER|null".
        List<String> rows = new ArrayList<>();
        // Bind values are all set as strings, at positions 1, 2, … in the order given.
        try (Connection c = connect(sid); PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < binds.length; i++) {
                ps.setString(i + 1, binds[i]);
            }
            // The ResultSet is not in the try header; it closes when its PreparedStatement closes
            // at the end of the try block.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                StringBuilder row = new StringBuilder(rs.getString(1));
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.append('|').append(rs.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static List<String> columns(String sid, String table) throws Exception {
        // Joins each column to its comment and sorts by column name, giving rows like
        // "NOTE|VARCHAR2|new note". The table name must be passed in upper case, as the data
        // dictionary stores it.
        return rows(sid, "SELECT c.COLUMN_NAME, c.DATA_TYPE, m.COMMENTS FROM USER_TAB_COLUMNS c JOIN USER_COL_COMMENTS m"
                + " ON m.TABLE_NAME = c.TABLE_NAME AND m.COLUMN_NAME = c.COLUMN_NAME WHERE c.TABLE_NAME = ? ORDER BY 1", table);
    }

    private static TLrMetadataParam param(String table, String datasourceId, TLrMetadataDetail... columns) {
        // Builds the argument for insertTLrMetadataManageTable and insertView: the table name and
        // datasource id as base info, plus the given column details. The details go into a fresh
        // ArrayList, so the list can be changed later.
        TLrMetadataParam param = new TLrMetadataParam();
        TLrMetadataManageTable base = new TLrMetadataManageTable();
        base.setTableName(table);
        base.setDatasourceId(datasourceId);
        param.setBaseInfo(base);
        param.setColumnInfo(new ArrayList<>(Arrays.asList(columns)));
        return param;
    }

    private TLrMetadataManageTable table(String tableName, String datasourceId) {
        // Reads the stored metadata of one table, including its detail list, through the shared
        // lookup in OracleJobsTest.
        return OracleJobsTest.tableMetadata(configService, tableName, datasourceId);
    }

    /** The stored columns of a table, by name. */
    private Map<String, TLrMetadataDetail> stored(TLrMetadataManageTable table) {
        // A TreeMap orders the keys alphabetically, so tests can compare keySet() with a sorted
        // list of names. If two details share a name, the later one wins.
        Map<String, TLrMetadataDetail> byName = new TreeMap<>();
        table.getTableDetailList().forEach(d -> byName.put(d.getColumnName(), d));
        return byName;
    }

    private static DbMetadataImportParam importParam(String datasourceId, String... tables) {
        // Builds the argument shared by import2LrDb and synchronizedUpdate: a datasource id and
        // the table names to read from that target.
        DbMetadataImportParam param = new DbMetadataImportParam();
        param.setDatasourceId(datasourceId);
        param.setTableNames(new ArrayList<>(Arrays.asList(tables)));
        return param;
    }

    @Test
    void altersATableAndItsMetadataInOneCall() throws Exception {
        // The fourth argument of register is the schema name that run, connect and rows use later.
        TLrDatasourceTable ds = register(configService, "oracle", "oc_alter", "OC_ALTER");
        assertTrue(configService.insertTLrMetadataManageTable(param("OC_ALTER_T", ds.getDatasourceId(), column("ID", "NUMBER", 10, 1, "key"),
                column("NAME", "VARCHAR2", 40, 0, "name"), column("NOTE", "VARCHAR2", 20, 0, "note"), column("GONE", "VARCHAR2", 10, 0, "gone"))));
        // Reloaded from storage, so each detail carries the column and table ids that the update
        // needs to find it.
        TLrMetadataManageTable base = table("OC_ALTER_T", ds.getDatasourceId());
        Map<String, TLrMetadataDetail> old = stored(base);

        TLrMetadataDetail added = column("ADDED", "VARCHAR2", 15, 0, "added");
        added.setOperation("add");
        added.setTableId(base.getTableId());
        TLrMetadataDetail renamed = old.get("NAME");
        // The NAME detail is edited in place, so it keeps its column id and the update treats it
        // as a rename of that column.
        renamed.setColumnName("FULL_NAME");
        renamed.setOperation("edit");
        TLrMetadataDetail commented = old.get("NOTE");
        commented.setColumnComment("new note");
        commented.setOperation("edit");
        TLrMetadataParam param = new TLrMetadataParam();
        // The base info goes out without its stored detail list. The column changes reach the
        // service only through columnInfo and deletedCols.
        base.setTableDetailList(null);
        param.setBaseInfo(base);
        // ID is sent unchanged beside the edits, so the list holds every column that remains after
        // the call.
        param.setColumnInfo(new ArrayList<>(Arrays.asList(old.get("ID"), renamed, commented, added)));
        param.setDeletedCols(new ArrayList<>(Collections.singletonList(old.get("GONE"))));
        assertTrue(configService.updateTLrMetadataManageTable(param));

        // Shows the target was altered in the same call: ADDED exists, NAME is now FULL_NAME, NOTE
        // has its new comment and GONE was dropped.
        assertEquals(Arrays.asList("ADDED|VARCHAR2|added", "FULL_NAME|VARCHAR2|name", "ID|NUMBER|key", "NOTE|VARCHAR2|new note"),
                columns("OC_ALTER", "OC_ALTER_T"));
        // The primary-key constraint still covers only ID after the other columns are altered.
        assertEquals(Collections.singletonList("ID"), rows("OC_ALTER", "SELECT k.COLUMN_NAME FROM USER_CONSTRAINTS c JOIN USER_CONS_COLUMNS k"
                + " ON k.CONSTRAINT_NAME = c.CONSTRAINT_NAME WHERE c.TABLE_NAME = ? AND c.CONSTRAINT_TYPE = 'P'", "OC_ALTER_T"));
        Map<String, TLrMetadataDetail> now = stored(table("OC_ALTER_T", ds.getDatasourceId()));
        // The stored metadata matches the target column for column, and the key flag on ID is
        // kept.
        assertEquals(Arrays.asList("ADDED", "FULL_NAME", "ID", "NOTE"), new ArrayList<>(now.keySet()));
        assertEquals("new note", now.get("NOTE").getColumnComment());
        assertEquals(1, now.get("ID").getIsPk().intValue());
    }

    @Test
    void resyncsTheMetadataFromTheTargetForTheCurrentTenant() throws Exception {
        TLrDatasourceTable ds = register(configService, "oracle", "oc_sync", "OC_SYNC");
        run("OC_SYNC", "CREATE TABLE OC_SYNC_T (ID NUMBER(10) PRIMARY KEY, OLD_COL VARCHAR2(20), KEEP VARCHAR2(20))");
        assertTrue(configService.import2LrDb(importParam(ds.getDatasourceId(), "OC_SYNC_T")));
        // Changes the target only after the import, so the stored metadata still lists OLD_COL
        // until the resync.
        run("OC_SYNC", "ALTER TABLE OC_SYNC_T ADD (NEW_COL NUMBER(5))", "ALTER TABLE OC_SYNC_T DROP (OLD_COL)");

        // Re-reads the table from the target and replaces its stored columns: OLD_COL disappears
        // and NEW_COL appears.
        assertTrue(configService.synchronizedUpdate(importParam(ds.getDatasourceId(), "OC_SYNC_T")));
        TLrMetadataManageTable table = table("OC_SYNC_T", ds.getDatasourceId());
        assertNotNull(table);
        // Both the table row and the new column row are stamped with the tenant and user of the
        // test context.
        assertEquals("tenant1|admin", table.getTenantId() + "|" + table.getUserId());
        Map<String, TLrMetadataDetail> now = stored(table);
        assertEquals(Arrays.asList("ID", "KEEP", "NEW_COL"), new ArrayList<>(now.keySet()));
        assertEquals("tenant1|admin", now.get("NEW_COL").getTenantId() + "|" + now.get("NEW_COL").getUserId());

        EngineException e = assertThrows(EngineException.class,
                () -> configService.synchronizedUpdate(importParam(ds.getDatasourceId(), "OC_NEVER_IMPORTED")));
        assertEquals(EngineExceptionEnum.TABLE_NOT_EXIST.getCode(), e.getCode());

        // A table that was imported and then dropped on the target makes the whole sync call fail
        // with TABLE_INFORMATION_NOT_OBTAINED, even though OC_SYNC_T in the same call still
        // exists.
        run("OC_SYNC", "CREATE TABLE OC_SYNC_GONE (ID NUMBER(10) PRIMARY KEY)");
        assertTrue(configService.import2LrDb(importParam(ds.getDatasourceId(), "OC_SYNC_GONE")));
        run("OC_SYNC", "DROP TABLE OC_SYNC_GONE");
        e = assertThrows(EngineException.class, () -> configService.synchronizedUpdate(importParam(ds.getDatasourceId(), "OC_SYNC_T", "OC_SYNC_GONE")));
        assertEquals(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED.getCode(), e.getCode());
        // a table comment longer than the platform's TABLE_CHNAME: its metadata update fails
        run("OC_SYNC", "COMMENT ON TABLE OC_SYNC_T IS '" + String.join("", Collections.nCopies(300, "c")) + "'");
        e = assertThrows(EngineException.class, () -> configService.synchronizedUpdate(importParam(ds.getDatasourceId(), "OC_SYNC_T")));
        assertEquals(EngineExceptionEnum.EDIT_TABLE_INFORMATION_FAILED.getCode(), e.getCode());
    }

    @Test
    void importsTheWorkflowTablesOfTheDefaultDatasourceOnce() throws Exception {
        TLrDatasourceTable ds = register(configService, "oracle", "oc_flow", "OC_FLOW");
        // Loads the workflow table definitions from a script on the test classpath into the
        // OC_FLOW schema.
        run("OC_FLOW", "RUNSCRIPT FROM 'classpath:workflow/act-tables.sql'");
        TLrMetadataManageTable filter = new TLrMetadataManageTable();
        filter.setDatasourceId(ds.getDatasourceId());
        try {
            // The property names the default datasource by the name given to register ("oc_flow"),
            // not by its datasource id.
            System.setProperty("engine.default-datasource", "oc_flow");
            assertTrue(configService.import2LrDbForProceTable());
            assertEquals(4, configService.selectTLrMetadataManageTableList(filter).size());
            // A second import does not add tables: the count stays at 4.
            assertTrue(configService.import2LrDbForProceTable());
            assertEquals(4, configService.selectTLrMetadataManageTableList(filter).size());
        } finally {
            // Cleared in finally so that no later test sees this default datasource.
            System.clearProperty("engine.default-datasource");
        }
        assertEquals(3, table("ACT_RU_TASK", ds.getDatasourceId()).getCountColumn().intValue());
        // With the property cleared, the import fails with
        // CREATE_DEFALUT_TENANT_DRIVERNAME_FAILED.
        EngineException e = assertThrows(EngineException.class, () -> configService.import2LrDbForProceTable());
        assertEquals(EngineExceptionEnum.CREATE_DEFALUT_TENANT_DRIVERNAME_FAILED.getCode(), e.getCode());
    }

    @Test
    void registersAView() throws Exception {
        TLrDatasourceTable ds = register(configService, "oracle", "oc_view", "OC_VIEW");
        // ORDER_ID has no comment and TOTAL has "sum". This shows how insertView fills in a
        // missing comment.
        TLrMetadataParam param = param("OC_V_ORDERS", ds.getDatasourceId(), column("ORDER_ID", "NUMBER", 10, 0, null), column("TOTAL", "NUMBER", 12, 0, "sum"));
        param.getBaseInfo().setViewSql("SELECT ORDER_ID, SUM(AMOUNT) TOTAL FROM OC_LINES GROUP BY ORDER_ID");
        assertTrue(configService.insertView(param));

        TLrMetadataManageTable view = table("OC_V_ORDERS", ds.getDatasourceId());
        // The stored row is marked as a view and keeps the view SQL text exactly as given.
        assertEquals(1, view.getViewFlag().intValue());
        assertEquals("SELECT ORDER_ID, SUM(AMOUNT) TOTAL FROM OC_LINES GROUP BY ORDER_ID", view.getViewSql());
        // A column saved without a comment gets its own name as its stored comment.
        assertEquals("ORDER_ID", stored(view).get("ORDER_ID").getColumnComment());
        assertEquals("sum", stored(view).get("TOTAL").getColumnComment());
    }

    @Test
    void verifiesCreatesQueriesAndDropsAScratchViewOnThePlatformDatabase() throws Exception {
        // Runs on the platform's own schema, "LR", not on a registered datasource.
        run("LR", "CREATE TABLE OC_SCRATCH (ID NUMBER(10), LABEL VARCHAR2(30))", "INSERT INTO OC_SCRATCH VALUES (7, 'seven')");
        String select = "SELECT ID, LABEL FROM OC_SCRATCH";
        // viewSqlVerify runs the SELECT and returns its rows as maps keyed by column label, here
        // one row with LABEL "seven".
        List<Map> rows = configService.viewSqlVerify(select);
        assertEquals(1, rows.size());
        assertEquals("seven", rows.get(0).get("LABEL"));

        assertTrue(configService.viewCreate(select));
        // After viewCreate, viewQuery("sa") lists the created view's columns as maps with
        // columnName, columnType and columnLength, in select order.
        List<?> viewColumns = configService.viewQuery("sa");
        assertEquals(2, viewColumns.size());
        assertEquals("ID|NUMBER|10", ((Map<?, ?>) viewColumns.get(0)).get("columnName") + "|" + ((Map<?, ?>) viewColumns.get(0)).get("columnType")
                + "|" + ((Map<?, ?>) viewColumns.get(0)).get("columnLength"));
        assertTrue(configService.viewDelete());
        // Once viewDelete has run, the same query finds no columns.
        assertTrue(configService.viewQuery("sa").isEmpty());

        // A SELECT that does not parse reaches the caller as a RuntimeException.
        assertThrows(RuntimeException.class, () -> configService.viewSqlVerify("SELECT ID FROM WHERE"));
    }

    @Test
    void readsTheColumnStructureOfPlatformTables() throws Exception {
        run("LR", "CREATE TABLE OC_GC_A (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(40))",
                "CREATE TABLE OC_GC_B (CODE VARCHAR2(8) NOT NULL, AMOUNT NUMBER(12,2))",
                "COMMENT ON TABLE OC_GC_A IS 'table a'", "COMMENT ON COLUMN OC_GC_B.AMOUNT IS 'amount'");
        // Table names are passed in lower case but come back in upper case. The results are
        // grouped by table in the order asked, with each table's columns in definition order.
        List<TableStructureView> found = configService.getColumnInfo("sa", new ArrayList<>(Arrays.asList("oc_gc_a", "oc_gc_b")));
        List<String> described = new ArrayList<>();
        for (TableStructureView v : found) {
            // Writes each column as one line so a single assertion covers type, length, scale,
            // comment, key and required flags and the table comment.
            described.add(v.getTableName() + "." + v.getColumnName() + " " + v.getColumnType() + "(" + v.getColumnLength() + "," + v.getPointLength()
                    + ") " + v.getColumnComment() + " pk=" + v.getIsPk() + " req=" + v.getIsRequired() + " " + v.getTableComment());
        }
        // NUMBER(10) has scale 0 while VARCHAR2 has none (null). A primary key or NOT NULL gives
        // req=1. The table comment is repeated on every column of its table, and is null for
        // OC_GC_B, which has none.
        assertEquals(Arrays.asList("OC_GC_A.ID NUMBER(10,0) null pk=1 req=1 table a", "OC_GC_A.NAME VARCHAR2(40,null) null pk=0 req=0 table a",
                "OC_GC_B.CODE VARCHAR2(8,null) null pk=0 req=1 null", "OC_GC_B.AMOUNT NUMBER(12,2) amount pk=0 req=0 null"), described);
    }

    @Test
    void exportsComparesAndSyncsTableStructures() throws Exception {
        register(configService, "oracle", "oc_src", "OC_SRC");
        register(configService, "oracle", "oc_dst", "OC_DST");
        // OC_S2 includes columns with a numeric default, a string default, NOT NULL and a DATE, so
        // each kind appears in the generated ALTER statements.
        run("OC_SRC", "CREATE TABLE OC_S1 (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(30))", "COMMENT ON COLUMN OC_S1.NAME IS 'name'",
                "CREATE TABLE OC_S2 (ID NUMBER(10) PRIMARY KEY, QTY NUMBER(8,2), NOTE VARCHAR2(50), ZONE_NO NUMBER(4) DEFAULT 1 NOT NULL,"
                        + " STATE VARCHAR2(10) DEFAULT 'new', SHIPPED DATE NOT NULL)", "COMMENT ON COLUMN OC_S2.NOTE IS 'note'");
        // The destination already has OC_S2 with only ID and QTY, and has no OC_S1.
        run("OC_DST", "CREATE TABLE OC_S2 (ID NUMBER(10) PRIMARY KEY, QTY NUMBER(8,2))");

        TableStructure structure = configService.exportTableStructure("oc_src", "tenant1", Arrays.asList("OC_S1", "OC_S2"));
        assertEquals(2, structure.getTables().size());
        // 8 is OC_S1's 2 columns plus OC_S2's 6.
        assertEquals(8, structure.getColumns().size());
        // Compares the exported structure with oc_dst. OC_S1 is missing there and gets a create
        // table statement. OC_S2 exists there and gets one ALTER … ADD per column it lacks: NOTE,
        // ZONE_NO, STATE and SHIPPED.
        GenerateSqlResult result = configService.generateSql(structure, "oc_dst", "tenant1");
        String sql = result.getResultSql();
        assertTrue(sql.startsWith("create table OC_S1("), sql);
        assertTrue(sql.contains("ALTER TABLE OC_S2 ADD(NOTE VARCHAR2(50)"), sql);
        // NUMBER(4) is written as NUMBER(4,0), and its default is placed before NOT NULL.
        assertTrue(sql.contains("ALTER TABLE OC_S2 ADD(ZONE_NO NUMBER(4,0) DEFAULT 1 NOT NULL);"), sql);
        assertTrue(sql.contains("ALTER TABLE OC_S2 ADD(SHIPPED DATE NOT NULL);"), sql);
        // A table created whole gets no separate ALTER statements.
        assertFalse(sql.contains("ALTER TABLE OC_S1"), sql);
        assertEquals(Collections.singletonList("OC_S1"), result.getAddTableResult().getTableNames());
        assertEquals(Collections.singleton("OC_S2"), result.getEditTableResults().getTableMessage().keySet());

        // Runs the generated script on oc_dst. The checks below read back what it created.
        assertTrue(configService.excuteSql(sql, "oc_dst"));
        assertEquals(Arrays.asList("ID|NUMBER|null", "NAME|VARCHAR2|name"), columns("OC_DST", "OC_S1"));
        // COALESCE shows precision for numbers and character length for strings. DATE has neither,
        // so it shows 0. The defaults 1 and 'new' and the NOT NULL flags (N) arrive as exported.
        assertEquals(Arrays.asList("ID|NUMBER|10|N|null", "NOTE|VARCHAR2|50|Y|null", "QTY|NUMBER|8|Y|null", "SHIPPED|DATE|0|N|null", "STATE|VARCHAR2|10|Y|'new'",
                "ZONE_NO|NUMBER|4|N|1"), rows("OC_DST", "SELECT COLUMN_NAME, DATA_TYPE, COALESCE(DATA_PRECISION, CHAR_LENGTH), NULLABLE, DATA_DEFAULT"
                + " FROM USER_TAB_COLUMNS WHERE TABLE_NAME = ? ORDER BY 1", "OC_S2"));
    }

    @Test
    void insertsListsEditsAndChecksMasterSlaveModels() throws Exception {
        TLrDatasourceTable ds = register(configService, "oracle", "oc_ms", "OC_MS");
        run("OC_MS", "CREATE TABLE OC_ORDER (ORDER_ID NUMBER(10) PRIMARY KEY, ORDER_NO VARCHAR2(20))",
                "CREATE TABLE OC_ITEM (ITEM_ID NUMBER(10) PRIMARY KEY, ORDER_ID NUMBER(10))");
        // The master-slave model helper needs the stored column ids, so both tables must be
        // imported first.
        configService.import2LrDb(importParam(ds.getDatasourceId(), "OC_ORDER", "OC_ITEM"));
        TLrMetadataManageTable order = table("OC_ORDER", ds.getDatasourceId());
        TLrMetadataManageTable item = table("OC_ITEM", ds.getDatasourceId());

        assertTrue(configService.insertTLrMasterSlaveModel(model(null, "oc_model_a", order, item, "ORDER_ID", 2L, "items")));
        assertTrue(configService.insertTLrMasterSlaveModel(model(null, "oc_model_b", order, item, "ORDER_ID", 2L, "lines")));
        TLrMasterslaveModel filter = new TLrMasterslaveModel();
        // The name filter "oc_model_" finds both models, so the list query matches on part of the
        // name.
        filter.setModelName("oc_model_");
        assertEquals(2, configService.selectTLrMasterSlaveModelList(filter).size());
        // Looking up by model name returns only the exact model, with its relation list filled in.
        List<TLrMasterslaveModel> byName = configService.selectTLrMasterSlaveModelByModelName(model(null, "oc_model_a", null, null, null, null, null));
        assertEquals(1, byName.size());
        assertEquals("items", byName.get(0).getRelationlist().get(0).getTableNamesAlias());

        String modelId = byName.get(0).getModelId();
        // The update replaces the model's relations rather than adding to them: afterwards one
        // relation remains, on ITEM_ID with type 1 and alias "item".
        assertTrue(configService.updateTLrMasterSlaveModel(model(modelId, "oc_model_a", order, item, "ITEM_ID", 1L, "item")));
        List<TLrTableRelationship> relations = configService.selectTLrMasterSlaveModelByModelName(model(null, "oc_model_a", null, null, null, null, null))
                .get(0).getRelationlist();
        assertEquals(1, relations.size());
        assertEquals("item|1", relations.get(0).getTableNamesAlias() + "|" + relations.get(0).getRelationType());
        // a missing slave table, saved by name or by id: the model keeps its relation
        TLrMasterslaveModel broken = model(modelId, "oc_model_a", order, item, "ITEM_ID", 2L, "gone");
        // Points the relation at a slave table id that no stored table has.
        broken.getRelationlist().get(0).setSlaveTableId("missing");
        assertThrows(EngineException.class, () -> configService.updateTLrMasterSlaveModel(broken));
        // Without an id the same model goes through the insert path, which is refused as well.
        broken.setModelId(null);
        assertThrows(EngineException.class, () -> configService.insertTLrMasterSlaveModel(broken));
        // After both refusals the stored relation still has alias "item", so neither failed call
        // changed it.
        assertEquals("item", configService.selectTLrMasterSlaveModelByModelName(model(null, "oc_model_a", null, null, null, null, null))
                .get(0).getRelationlist().get(0).getTableNamesAlias());

        // "0" is returned for a name no model has, and for a name held only by the model with the
        // given id. "1" is returned when another model (oc_model_b) already has the name.
        assertEquals("0", modelService.checkModelNameUnique(model(null, "oc_model_new", null, null, null, null, null)));
        assertEquals("1", modelService.checkModelNameUnique(model(modelId, "oc_model_b", null, null, null, null, null)));
        assertEquals("0", modelService.checkModelNameUnique(model(modelId, "oc_model_a", null, null, null, null, null)));
    }

    /** A model over master {@code order} with one relation to {@code item} on the item's column {@code slaveColumn}. */
    private TLrMasterslaveModel model(String id, String name, TLrMetadataManageTable order, TLrMetadataManageTable item,
                                      String slaveColumn, Long type, String alias) {
        // With order null, only id and name are set. Such a model serves only for lookups and name
        // checks.
        TLrMasterslaveModel model = new TLrMasterslaveModel();
        model.setModelId(id);
        model.setModelName(name);
        if (order != null) {
            model.setMasterTableid(order.getTableId());
            model.setMasterTablename(order.getTableName());
            TLrTableRelationship relation = new TLrTableRelationship();
            relation.setMasterTableId(order.getTableId());
            // The master side always joins on ORDER_ID of the order table. The slave column is
            // looked up by name in the item table's stored details.
            relation.setMasterColumnId(stored(order).get("ORDER_ID").getColumnId());
            relation.setSlaveTableId(item.getTableId());
            relation.setSlaveColumnId(stored(item).get(slaveColumn).getColumnId());
            relation.setRelationType(type);
            relation.setTableNamesAlias(alias);
            model.setRelationlist(new ArrayList<>(Collections.singletonList(relation)));
        }
        return model;
    }
}
