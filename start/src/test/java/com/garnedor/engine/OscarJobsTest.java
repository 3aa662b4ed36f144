/*
 * Spring Boot integration tests of the metadata-management service behind
 * IOscarLrMetadataManageTableService. Each test registers its own "oscar" datasource through
 * StandInTargets, with a database named by its own SID and setup SQL run there. It then calls the
 * service and checks both the stored metadata and the target database itself over JDBC. Stored
 * metadata is looked up by table name alone, so each test uses table names no other test uses. Two
 * calls take their datasource from the system property engine.default-datasource, which is set
 * just around the call and cleared in a finally block so it cannot leak into later tests.
 */
package com.garnedor.engine;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.model.OutputColumnVO;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.model.TableStructure;
import com.garnedor.engine.metadata.service.MetadataConfigService;
import com.garnedor.engine.metadata.service.MetadataInvokeService;
import com.garnedor.engine.oscar.service.IOscarLrMetadataManageTableService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

import static com.garnedor.engine.StandInTargets.column;
import static com.garnedor.engine.StandInTargets.param;
import static com.garnedor.engine.StandInTargets.query;
import static com.garnedor.engine.StandInTargets.sort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OscarJobsTest {

    @Autowired
    private IOscarLrMetadataManageTableService oscar;

    /**
     * The Oracle implementations are chosen by bean name; configService registers datasources and
     * invokeService runs published services by id.
     */
    @Autowired
    @Qualifier("engine.oracle.OracleMetadataConfigServiceImpl")
    private MetadataConfigService configService;

    @Autowired
    @Qualifier("engine.oracle.OracleMetadataInvokeServiceImpl")
    private MetadataInvokeService invokeService;

    /**
     * Stores the datasource first, then runs the setup SQL on the database named by sid; only the
     * generated id is kept, since the service calls below take that id.
     */
    private String register(String name, String sid, String... sql) throws Exception {
        return StandInTargets.register(configService, "oscar", name, sid, sql).getDatasourceId();
    }

    private static String columns(String sid, String table) throws Exception {
        // Each row has one cell, so the result is the column names joined by commas; ORDER BY
        // makes the assertion independent of column order, e.g. "ID,NAME,NOTE".
        return query(sid, "SELECT COLUMN_NAME FROM USER_TAB_COLUMNS WHERE TABLE_NAME = '" + table + "' ORDER BY COLUMN_NAME");
    }

    private TLrMetadataManageTable stored(String table) {
        TLrMetadataManageTable query = new TLrMetadataManageTable();
        query.setTableName(table);
        return oscar.selectTLrMetadataManageTableByTableName(query);
    }

    /**
     * Filters by datasource as well as name; the tests rely on a partial name match, as with
     * "OS_IT" and "ACT_".
     */
    private List<TLrMetadataManageTable> list(String tableName, String datasourceId) {
        TLrMetadataManageTable filter = new TLrMetadataManageTable();
        filter.setTableName(tableName);
        filter.setDatasourceId(datasourceId);
        return oscar.selectTLrMetadataManageTableList(filter);
    }

    @Test
    void createsAltersListsAndGetsTablesAndRegistersAView() throws Exception {
        String dsId = register("os_tab", "OS_TAB");
        // pk 1 marks ID as primary key and also required; NAME is neither.
        assertTrue(oscar.insertTLrMetadataManageTable(param("OS_ITEM", dsId, column("ID", "NUMBER", 10, 1, null), column("NAME", "VARCHAR2", 40, 0, null))));

        TLrMetadataManageTable item = stored("OS_ITEM");
        TLrMetadataParam edit = param("OS_ITEM", dsId, column("NOTE", "VARCHAR2", 100, 0, null));
        // The new column is marked "add" and tied to the stored table, and the stored columns are
        // appended so the update receives the full column list.
        edit.getColumnInfo().get(0).setOperation("add");
        edit.getColumnInfo().get(0).setTableId(item.getTableId());
        edit.getColumnInfo().addAll(item.getTableDetailList());
        // The table id on the base info selects which stored table the update changes.
        edit.getBaseInfo().setTableId(item.getTableId());
        assertTrue(oscar.updateTLrMetadataManageTable(edit));
        // Checked on the target database, so this proves the ALTER ran there and not only in the
        // metadata.
        assertEquals("ID,NAME,NOTE", columns("OS_TAB", "OS_ITEM"));

        // One match, because the view OS_ITEM_V is only created further down.
        assertEquals(1, list("OS_IT", dsId).size());
        assertEquals(3, stored("OS_ITEM").getTableDetailList().size());
        TLrMetadataDetail note = new TLrMetadataDetail();
        note.setColumnName("NOTE");
        note.setTableId(item.getTableId());
        assertEquals("VARCHAR2", oscar.selectColumnInfoByColumnName(note).getColumnType());

        TLrMetadataParam view = param("OS_ITEM_V", dsId, column("ID", "NUMBER", 10, 0, null));
        view.getBaseInfo().setViewSql("SELECT \"ID\" FROM \"OS_ITEM\"");
        // A view is registered from its SQL; the stored row carries viewFlag 1 to mark it.
        assertTrue(oscar.insertView(view));
        assertEquals(1, stored("OS_ITEM_V").getViewFlag().intValue());
    }

    @Test
    void importsResyncsAndImportsTheWorkflowTables() throws Exception {
        String dsId = register("os_imp", "OS_IMP", "CREATE TABLE OS_CUST (ID NUMBER(12) NOT NULL PRIMARY KEY, NAME VARCHAR2(60))",
                "COMMENT ON TABLE OS_CUST IS 'customers'", "RUNSCRIPT FROM 'classpath:workflow/act-tables.sql'");
        DbMetadataImportParam param = new DbMetadataImportParam();
        param.setDatasourceId(dsId);
        param.setTableNames(new ArrayList<>(Collections.singletonList("OS_CUST")));
        // Only the listed table is imported; its table comment and both columns are copied into
        // the metadata.
        assertTrue(oscar.import2LrDb(param));
        assertEquals("customers", stored("OS_CUST").getTableComment());
        assertEquals(2, stored("OS_CUST").getTableDetailList().size());

        // The column is added directly on the target, so only the resync below can bring it into
        // the metadata, giving 3 columns.
        StandInTargets.run("OS_IMP", "ALTER TABLE OS_CUST ADD (CITY VARCHAR2(30))");
        assertTrue(oscar.synchronizedUpdate(param));
        assertEquals(3, stored("OS_CUST").getTableDetailList().size());
        StandInTargets.run("OS_IMP", "CREATE TABLE OS_GONE (ID NUMBER(12) PRIMARY KEY)");
        DbMetadataImportParam both = new DbMetadataImportParam();
        both.setDatasourceId(dsId);
        both.setTableNames(new ArrayList<>(Arrays.asList("OS_GONE")));
        assertTrue(oscar.import2LrDb(both));
        // OS_GONE is stored in the metadata but no longer exists, so a resync that lists it fails
        // with TABLE_INFORMATION_NOT_OBTAINED.
        StandInTargets.run("OS_IMP", "DROP TABLE OS_GONE");
        both.setTableNames(new ArrayList<>(Arrays.asList("OS_CUST", "OS_GONE")));
        assertEquals(EngineExceptionEnum.TABLE_INFORMATION_NOT_OBTAINED.getCode(),
                assertThrows(EngineException.class, () -> oscar.synchronizedUpdate(both)).getCode());
        // Thirty copies of the ten-character "customers " make a 300-character comment; a resync
        // with it is expected to throw.
        StandInTargets.run("OS_IMP", "COMMENT ON TABLE OS_CUST IS '" + String.join("", Collections.nCopies(30, "customers ")) + "'");
        assertThrows(EngineException.class, () -> oscar.synchronizedUpdate(param));

        // import2LrDbForProceTable takes no datasource argument, so the property names the one
        // registered as "os_imp".
        System.setProperty("engine.default-datasource", "os_imp");
        try {
            assertTrue(oscar.import2LrDbForProceTable());
        } finally {
            System.clearProperty("engine.default-datasource");
        }
        // The workflow script run at registration supplies the tables; four whose names match
        // "ACT_" are expected.
        assertEquals(4, list("ACT_", dsId).size());
    }

    @Test
    void publishesASingleTableServiceThatRunsOnTheTarget() throws Exception {
        String dsId = register("os_pub", "OS_PUB");
        assertTrue(oscar.insertTLrMetadataManageTable(param("OS_NOTE", dsId, column("ID", "NUMBER", 10, 1, null), column("TXT", "VARCHAR2", 40, 0, null))));
        List<InputColumnVO> inputs = new ArrayList<>();
        for (TLrMetadataDetail c : stored("OS_NOTE").getTableDetailList()) {
            InputColumnVO in = new InputColumnVO();
            in.setType("row");
            in.setTableName("OS_NOTE");
            in.setColumnName(c.getColumnName());
            // The lower-case alias becomes the parameter name of the service, so it is called with
            // "id" and "txt".
            in.setColumnAliasDefined(c.getColumnName().toLowerCase());
            in.setInColumnId(c.getColumnId());
            in.setInTableId(c.getTableId());
            inputs.add(in);
        }
        TLrDataserviceConfigurationTable config = new TLrDataserviceConfigurationTable();
        config.setMapperType("INSERT");
        config.setDatasourceId(dsId);
        config.setInputColumnVOList(inputs);
        String serviceId = oscar.saveSingleTableService(config);

        Map<String, Object> values = new HashMap<>();
        values.put("id", 7);
        values.put("txt", "seven");
        // Keys are the aliases defined above; the inserted row is read back straight from the
        // target.
        invokeService.invokeMethod(values, serviceId);
        assertEquals("seven", query("OS_PUB", "SELECT TXT FROM OS_NOTE WHERE ID = 7"));

        // Row 8 and the workflow tables, seeded with rows for ids 7 and 8, are set up for the
        // PROCESELECT service saved next, which is expected to return both rows.
        StandInTargets.run("OS_PUB", "INSERT INTO OS_NOTE VALUES (8, 'eight')", "RUNSCRIPT FROM 'classpath:workflow/act-tables.sql'",
                "INSERT INTO ACT_HI_PROCINST VALUES ('p7', '7'), ('p8', '8')", "INSERT INTO ACT_RU_TASK VALUES ('t7', 'p7', 'admin'), ('t8', 'p8', NULL)",
                "INSERT INTO ACT_RU_IDENTITYLINK VALUES ('t8', 'candidate', 'admin')");
        List<OutputColumnVO> outputs = new ArrayList<>();
        // Outputs reuse the input names, aliases and ids; each input also becomes a LIKE condition
        // joined by AND.
        for (InputColumnVO in : inputs) {
            OutputColumnVO out = new OutputColumnVO();
            out.setTableName("OS_NOTE");
            out.setColumnName(in.getColumnName());
            out.setColumnAliasDefined(in.getColumnAliasDefined());
            out.setOutColumnId(in.getInColumnId());
            out.setOutTableId(in.getInTableId());
            outputs.add(out);
            in.setWhereFlag("LIKE");
            in.setInConnectFlag("AND");
        }
        config.setMapperType("PROCESELECT");
        config.setResultType((byte) 1);
        config.setPagination((byte) 0);
        config.setOutputColumnVOList(outputs);
        // Sort txt descending (22), then id ascending (21); "seven" sorts after "eight", so row 7
        // comes first.
        config.setConList(Arrays.asList(sort("txt", 22), sort("id", 21)));
        String procId = oscar.saveSingleTableService(config);
        // Both "seven" and "eight" contain "e", so two rows return, "seven" first by the
        // descending sort.
        List<?> rows = (List<?>) ((Map<?, ?>) StandInTargets.invoke(invokeService, procId, "txt", "e")).get("data");
        assertEquals("seven", ((Map<?, ?>) rows.get(0)).get("txt"));
        assertEquals(2, rows.size());
        // Only "eight" contains "eig", so one row.
        assertEquals(1, ((List<?>) ((Map<?, ?>) StandInTargets.invoke(invokeService, procId, "txt", "eig")).get("data")).size());
        // an output column that the table does not have is refused
        outputs.get(1).setColumnName("COLOR");
        assertThrows(EngineException.class, () -> oscar.saveSingleTableService(config));
    }

    @Test
    void exportsAStructureAndSyncsItToAnotherDatasource() throws Exception {
        // The source has five columns and the destination only ID; the sync must add the other
        // four.
        register("os_src", "OS_SRC", "CREATE TABLE OS_SYNC (ID NUMBER(10), NAME VARCHAR2(20), CITY VARCHAR2(30), ZONE_NO NUMBER(4) DEFAULT 1 NOT NULL, SHIPPED DATE NOT NULL)");
        register("os_dst", "OS_DST", "CREATE TABLE OS_SYNC (ID NUMBER(10))");
        TableStructure structure;
        System.setProperty("engine.default-datasource", "os_src");
        try {
            // The export reads its datasource from the property as well as the argument, so both
            // name "os_src".
            structure = oscar.exportTableStructure("os_src", "tenant1", Collections.singletonList("OS_SYNC"));
        } finally {
            System.clearProperty("engine.default-datasource");
        }
        String sql = oscar.generateSql(structure, "os_dst", "tenant1").getResultSql();
        // NUMBER(4) comes back as NUMBER(4,0), and the default and NOT NULL are carried over; sql
        // is the failure message, so a mismatch prints the whole script.
        assertTrue(sql.contains("ALTER TABLE OS_SYNC ADD(ZONE_NO NUMBER(4,0) DEFAULT 1 NOT NULL);") && sql.contains("ALTER TABLE OS_SYNC ADD(SHIPPED DATE NOT NULL);"), sql);
        assertTrue(oscar.excuteSql(sql, "os_dst"));
        // Sorted names on the destination now equal the source's five columns.
        assertEquals("CITY,ID,NAME,SHIPPED,ZONE_NO", columns("OS_DST", "OS_SYNC"));
    }
}
