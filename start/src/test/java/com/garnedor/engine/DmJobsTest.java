/*
 * Integration tests for the DM table service implementation. Each test registers a datasource
 * through shared helpers, calls the service, and checks the real schema through catalog views read
 * with query(). Stored metadata is read back through the Oracle metadata config service. The tests
 * cover creating a table, altering columns and the primary key, registering a view, and storing
 * metadata without touching the database.
 */
package com.garnedor.engine;

import com.garnedor.engine.dm.service.impl.DMLrMetadataTableServiceImpl;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.service.MetadataConfigService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

import static com.garnedor.engine.StandInTargets.column;
import static com.garnedor.engine.StandInTargets.param;
import static com.garnedor.engine.StandInTargets.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DmJobsTest {

    /**
     * Lists a table's primary-key columns from the constraint views; callers append the quoted
     * table name and, where needed, an ORDER BY.
     */
    private static final String PK_COLUMNS = "SELECT cc.COLUMN_NAME FROM USER_CONSTRAINTS c JOIN USER_CONS_COLUMNS cc ON cc.CONSTRAINT_NAME = c.CONSTRAINT_NAME"
            + " WHERE c.CONSTRAINT_TYPE = 'P' AND c.TABLE_NAME = ";

    @Autowired
    private DMLrMetadataTableServiceImpl dm;

    /**
     * Stored metadata is read through the bean registered under this Oracle qualifier.
     */
    @Autowired
    @Qualifier("engine.oracle.OracleMetadataConfigServiceImpl")
    private MetadataConfigService configService;

    /**
     * Registers a datasource of type dm under the given name and sid, and returns only its id.
     */
    private String register(String name, String sid) throws Exception {
        return StandInTargets.register(configService, "dm", name, sid).getDatasourceId();
    }

    private Map<String, TLrMetadataDetail> storedColumns(String table) {
        return StandInTargets.storedColumns(configService, table);
    }

    @Test
    void createsATableWithItsKeyAndComments() throws Exception {
        String dsId = register("dm_create", "DM_CREATE");
        TLrMetadataParam param = param("DM_ORDER", dsId, column("ID", "NUMBER", 10, 1, "key"), column("ITEM", "VARCHAR2", 40, 0, "item name"));
        assertTrue(dm.insertTLrMetadataManageTable(param));

        // Expected strings join a row's values with ':' and separate rows with ','; the expected
        // table comment is the lower-case table name.
        assertEquals("DM_ORDER:dm_order", query("DM_CREATE", "SELECT TABLE_NAME, COMMENTS FROM USER_TAB_COMMENTS WHERE TABLE_NAME = 'DM_ORDER'"));
        assertEquals("ID:key,ITEM:item name", query("DM_CREATE", "SELECT COLUMN_NAME, COMMENTS FROM USER_COL_COMMENTS WHERE TABLE_NAME = 'DM_ORDER' ORDER BY COLUMN_NAME"));
        assertEquals("ID", query("DM_CREATE", PK_COLUMNS + "'DM_ORDER'"));
        assertEquals("dm_order", StandInTargets.stored(configService, "DM_ORDER").getTableComment());
        assertEquals(1, storedColumns("DM_ORDER").get("ID").getIsPk().intValue());

        // Creating the same table a second time fails in the database and surfaces as
        // CREATE_DATABASE_TABLE_FAILED.
        EngineException e = assertThrows(EngineException.class, () -> dm.insertTLrMetadataManageTable(param));
        assertEquals(EngineExceptionEnum.CREATE_DATABASE_TABLE_FAILED.getCode(), e.getCode());
    }

    @Test
    void altersColumnsAndTheKeyOnTheTargetAndInTheMetadata() throws Exception {
        String dsId = register("dm_alter", "DM_ALTER");
        TLrMetadataDetail required = column("NAME", "VARCHAR2", 40, 0, "name");
        required.setIsRequired((byte) 1);
        assertTrue(dm.insertTLrMetadataManageTable(param("DM_STAFF", dsId, column("ID", "NUMBER", 10, 1, "key"),
                required, column("AGE", "NUMBER", 3, 0, "age"), column("OLD_NOTE", "VARCHAR2", 20, 0, "old"))));
        Map<String, TLrMetadataDetail> old = storedColumns("DM_STAFF");
        // Every stored column carries the table id, which the edit below needs both for the new
        // column and for the base info.
        String tableId = old.get("ID").getTableId();

        // One edit covers each kind of change at once: CODE is added, NAME is renamed to FULL_NAME
        // and made a key column, AGE is retyped from NUMBER to VARCHAR2 of length 8, and OLD_NOTE
        // is dropped.
        TLrMetadataDetail code = column("CODE", "VARCHAR2", 10, 0, "code");
        code.setOperation("add");
        code.setTableId(tableId);
        // The edited columns are the stored objects themselves, so they keep their column ids and
        // differ only in the changed fields.
        TLrMetadataDetail name = old.get("NAME");
        name.setColumnName("FULL_NAME");
        name.setIsPk((byte) 1);
        name.setOperation("edit");
        TLrMetadataDetail age = old.get("AGE");
        age.setColumnType("VARCHAR2");
        age.setColumnLength(8);
        age.setOperation("edit");
        TLrMetadataParam edit = param("DM_STAFF", dsId, code, name, age);
        edit.getBaseInfo().setTableId(tableId);
        // Deleted columns go in a list of their own, not into the column list with an operation.
        edit.setDeletedCols(new ArrayList<>(Collections.singletonList(old.get("OLD_NOTE"))));
        assertTrue(dm.updateTLrMetadataManageTable(edit));

        assertEquals("AGE:VARCHAR2,CODE:VARCHAR2,FULL_NAME:VARCHAR2,ID:NUMBER", query("DM_ALTER", "SELECT COLUMN_NAME, DATA_TYPE FROM USER_TAB_COLUMNS WHERE TABLE_NAME = 'DM_STAFF' ORDER BY COLUMN_NAME"));
        // The key now spans FULL_NAME and ID, so both the rename and the key change reached the
        // database.
        assertEquals("FULL_NAME,ID", query("DM_ALTER", PK_COLUMNS + "'DM_STAFF' ORDER BY cc.COLUMN_NAME"));
        Map<String, TLrMetadataDetail> now = storedColumns("DM_STAFF");
        // Metadata holds exactly the surviving columns: OLD_NOTE is gone and CODE is added.
        assertEquals("[AGE, CODE, FULL_NAME, ID]", now.keySet().toString());
        assertEquals("VARCHAR2", now.get("AGE").getColumnType());
        assertEquals(1, now.get("FULL_NAME").getIsPk().intValue());
    }

    @Test
    void registersAViewAndStoresTableMetadataAlone() throws Exception {
        String dsId = register("dm_meta", "DM_META");
        TLrMetadataParam view = param("DM_ORDER_V", dsId, column("ID", "NUMBER", 10, 1, null));
        view.getBaseInfo().setViewSql("SELECT \"ID\" FROM \"DM_ORDER\"");
        // insertView stores view flag 1, and the key flag given for ID is stored as 0.
        assertTrue(dm.insertView(view));
        assertEquals(1, StandInTargets.stored(configService, "DM_ORDER_V").getViewFlag().intValue());
        assertEquals(0, storedColumns("DM_ORDER_V").get("ID").getIsPk().intValue());

        TLrMetadataParam info = param("DM_LEDGER", dsId, column("ID", "NUMBER", 10, 1, "key"));
        info.getBaseInfo().setTableId("dm-ledger-1");
        // insertTableInfo saves the column metadata, while USER_TABLES of DM_META stays empty.
        assertTrue(dm.insertTableInfo(info));
        assertEquals("[ID]", storedColumns("DM_LEDGER").keySet().toString());
        assertEquals("", query("DM_META", "SELECT TABLE_NAME FROM USER_TABLES"));
    }
}
