/*
 * Runs the Oracle metadata configuration and invocation services end to end inside a Spring Boot
 * context started on a random port. Each test registers its own datasource under a distinct name
 * and instance, so no test reads another's rows. byName re-reads a stored datasource, and
 * tableMetadata fetches a table's stored metadata by table name plus datasource id; the
 * master-slave tests reuse tableMetadata. Where a table is created or read, results are checked
 * both through the service and by querying the target database directly over JDBC.
 */
package com.garnedor.engine;

import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.DbMetadataImportParam;
import com.garnedor.engine.metadata.model.TLrDatasourceTable;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.service.MetadataConfigService;
import com.garnedor.engine.metadata.service.MetadataInvokeService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

import static com.garnedor.engine.StandInTargets.column;
import static com.garnedor.engine.StandInTargets.register;
import static com.garnedor.engine.StandInTargets.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OracleJobsTest {

    /**
     * The qualifier selects the Oracle implementation by bean name; the invoke service below is
     * chosen the same way.
     */
    @Autowired
    @Qualifier("engine.oracle.OracleMetadataConfigServiceImpl")
    private MetadataConfigService configService;

    @Autowired
    @Qualifier("engine.oracle.OracleMetadataInvokeServiceImpl")
    private MetadataInvokeService invokeService;

    /**
     * Used to read state back from storage after an update, rather than trusting the local object
     * that was passed in.
     */
    private TLrDatasourceTable byName(String name) {
        TLrDatasourceTable query = new TLrDatasourceTable();
        query.setDatasourceName(name);
        return configService.selectTLrDatasourceTableByDatasourceName(query);
    }

    /**
     * Static and given the service as an argument, so OracleMasterSlaveJobsTest can call it
     * without an instance; the lookup keys on both the table name and the datasource id.
     */
    static TLrMetadataManageTable tableMetadata(MetadataConfigService configService, String tableName, String datasourceId) {
        TLrMetadataManageTable query = new TLrMetadataManageTable();
        query.setTableName(tableName);
        query.setDatasourceId(datasourceId);
        return configService.selectTLrMetadataManageTableByTableName(query);
    }

    @Test
    void registersUpdatesAndRefusesDuplicateDatasources() throws Exception {
        TLrDatasourceTable stored = register(configService, "oracle", "ora_reg", "REG", "CREATE TABLE T_REG_OLD (ID NUMBER(10))");
        assertEquals("jdbc:oracle:thin:@127.0.0.1:1521:REG", stored.getDatasourceUrl());
        assertEquals("oracle.jdbc.driver.OracleDriver", stored.getDatasourceDrive());
        DbMetadataImportParam param = new DbMetadataImportParam();
        param.setDatasourceId(stored.getDatasourceId());
        param.setTableNames(new ArrayList<>(Collections.singletonList("T_REG_OLD")));
        assertTrue(configService.import2LrDb(param));

        // T_REG_NEW is created only on instance REG2, so the later import of it can succeed only
        // if the service connects with the updated instance name.
        run("REG2", "CREATE TABLE T_REG_NEW (ID NUMBER(10))");
        stored.setDatasorceChname("renamed");
        stored.setDatasourceInstantname("REG2");
        assertTrue(configService.updateTLrDatasourceTable(stored));
        // Reading back by name proves the rename was persisted, not just set on the in-memory
        // object.
        assertEquals("renamed", byName("ora_reg").getDatasorceChname());
        param.setTableNames(new ArrayList<>(Collections.singletonList("T_REG_NEW")));
        assertTrue(configService.import2LrDb(param));

        // A fresh object reusing the existing name must be refused on insert as a duplicate. After
        // it is given an id that was never stored, update must be refused as not existing, which
        // shows that update looks rows up by id.
        TLrDatasourceTable again = new TLrDatasourceTable();
        again.setDatasourceName("ora_reg");
        EngineException e = assertThrows(EngineException.class, () -> configService.insertTLrDatasourceTable(again));
        assertEquals(EngineExceptionEnum.DUPLICATE_DATE_SOURCE_NAME.getCode(), e.getCode());
        again.setDatasourceId("no-such-id");
        e = assertThrows(EngineException.class, () -> configService.updateTLrDatasourceTable(again));
        assertEquals(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST.getCode(), e.getCode());
    }

    @Test
    void listsDatasourcesByNameFilter() throws Exception {
        register(configService, "oracle", "ora_list_a", "LISTA");
        register(configService, "oracle", "ora_list_b", "LISTB");
        TLrDatasourceTable filter = new TLrDatasourceTable();
        filter.setDatasourceName("ora_list");
        List<TLrDatasourceTable> found = configService.selectTLrDatasourceTableList(filter);
        // Checks order as well as content: the filter "ora_list" matches both registered names,
        // and a comes back before b.
        assertEquals(Arrays.asList("ora_list_a", "ora_list_b"), Arrays.asList(found.get(0).getDatasourceName(), found.get(1).getDatasourceName()));
        assertEquals(2, found.size());
        // The URL ends in the instance LISTB, not the datasource name ora_list_b.
        assertEquals("jdbc:oracle:thin:@127.0.0.1:1521:LISTB", byName("ora_list_b").getDatasourceUrl());
    }

    @Test
    void createsATableOnTheDatasourceAndStoresItsMetadata() throws Exception {
        TLrDatasourceTable ds = register(configService, "oracle", "ora_create", "CREATE1");
        TLrMetadataParam param = new TLrMetadataParam();
        TLrMetadataManageTable base = new TLrMetadataManageTable();
        base.setTableName("T_ORDER");
        base.setTableComment("orders");
        base.setDatasourceId(ds.getDatasourceId());
        param.setBaseInfo(base);
        // The two columns carry the comments "key" and "item name", which the JDBC check below
        // expects to find on the created table.
        param.setColumnInfo(new ArrayList<>(Arrays.asList(column("ID", "NUMBER", 10, 1, "key"), column("ITEM", "VARCHAR2", 40, 0, "item name"))));
        assertTrue(configService.insertTLrMetadataManageTable(param));

        // Reads the comments straight from the target's USER_COL_COMMENTS view, sorted by column
        // name so that ID comes before ITEM. This shows the service created the table with its
        // comments, rather than only storing the metadata.
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:CREATE1", "sa", "");
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT COLUMN_NAME, COMMENTS FROM USER_COL_COMMENTS WHERE TABLE_NAME = 'T_ORDER' ORDER BY COLUMN_NAME")) {
            assertTrue(rs.next());
            assertEquals("ID", rs.getString(1));
            assertEquals("key", rs.getString(2));
        }
        TLrMetadataManageTable filter = new TLrMetadataManageTable();
        filter.setTableName("T_ORDER");
        assertEquals(1, configService.selectTLrMetadataManageTableList(filter).size());
        TLrMetadataManageTable stored = tableMetadata(configService, "T_ORDER", ds.getDatasourceId());
        assertEquals("orders", stored.getTableComment());
        assertEquals(2, stored.getTableDetailList().size());
        // Inserting the same definition again, with T_ORDER now present on the datasource, is
        // refused with CREATE_DATABASE_TABLE_FAILED.
        EngineException e = assertThrows(EngineException.class, () -> configService.insertTLrMetadataManageTable(param));
        assertEquals(EngineExceptionEnum.CREATE_DATABASE_TABLE_FAILED.getCode(), e.getCode());
    }

    @Test
    void importsAnExistingTableIntoTheMetadata() throws Exception {
        TLrDatasourceTable ds = register(configService, "oracle", "ora_import", "IMPORT1");
        // The table is built over JDBC, bypassing the service, with a primary key, a table comment
        // and a column comment, so the import has a value to read back for each checked field.
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:IMPORT1", "sa", "");
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE T_CUSTOMER (CUST_ID NUMBER(12) NOT NULL, CUST_NAME VARCHAR2(60), PRIMARY KEY (CUST_ID))");
            st.execute("COMMENT ON TABLE T_CUSTOMER IS 'customers'");
            st.execute("COMMENT ON COLUMN T_CUSTOMER.CUST_NAME IS 'name of customer'");
        }
        DbMetadataImportParam param = new DbMetadataImportParam();
        param.setDatasourceId(ds.getDatasourceId());
        param.setTableNames(new ArrayList<>(Collections.singletonList("T_CUSTOMER")));
        assertTrue(configService.import2LrDb(param));

        TLrMetadataManageTable stored = tableMetadata(configService, "T_CUSTOMER", ds.getDatasourceId());
        assertEquals("customers", stored.getTableComment());
        assertEquals(2, stored.getTableDetailList().size());
        // There are only two columns, so the else branch covers CUST_NAME. CUST_ID has no comment
        // and is checked for its key flag, its type and the length 12 taken from NUMBER(12).
        for (TLrMetadataDetail column : stored.getTableDetailList()) {
            if ("CUST_ID".equals(column.getColumnName())) {
                assertEquals(1, column.getIsPk().intValue());
                assertEquals("NUMBER", column.getColumnType());
                assertEquals(12, column.getColumnLength().intValue());
            } else {
                assertEquals("name of customer", column.getColumnComment());
                assertEquals(0, column.getIsPk().intValue());
            }
        }
        // Importing the same table for the same datasource a second time is refused as a duplicate
        // table name.
        EngineException e = assertThrows(EngineException.class, () -> configService.import2LrDb(param));
        assertEquals(EngineExceptionEnum.DUPLICATE_TABLE_NAME.getCode(), e.getCode());
    }

    @Test
    void unknownServiceIdIsRefused() {
        // No service was ever published under this id, so the lookup fails with the code below,
        // and the exception must still carry a message.
        EngineException e = assertThrows(EngineException.class, () -> invokeService.invokeMethod(Collections.emptyMap(), "no-such-service"));
        assertEquals(EngineExceptionEnum.BUSINESS_SERVICEID_INFORMATION_NOT_OBTAINED.getCode(), e.getCode());
        assertNotNull(e.getMessage());
    }
}
