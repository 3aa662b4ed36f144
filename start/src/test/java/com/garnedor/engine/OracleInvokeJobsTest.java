/*
 * Integration tests that publish single-table data services and run them by service id against a
 * seeded table, plus direct tests of the two Oracle WHERE-clause builders. orderTable registers a
 * datasource under a fresh schema name, stores IV_ORDER's metadata and inserts four rows. No
 * CREATE statement is issued, so the metadata insert must also create the table. orderTable sets
 * the shared sid field that sql and names use, so it must run before them in each test. publish
 * builds a service from in and out column descriptors and returns the id that invoke passes to the
 * invoke service.
 */
package com.garnedor.engine;

import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.model.OutputColumnVO;
import com.garnedor.engine.metadata.model.TLrDataserviceConfigurationTable;
import com.garnedor.engine.metadata.model.TLrImplements;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.service.MetadataConfigService;
import com.garnedor.engine.metadata.service.MetadataInvokeService;
import com.garnedor.engine.oracle.service.IOracleLrCacheSyncService;
import com.garnedor.engine.oracle.util.OracleQueryConditionUtil;
import com.garnedor.engine.oracle.util.OracleQuerySingleConditionUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;

import static com.garnedor.engine.StandInTargets.params;
import static com.garnedor.engine.StandInTargets.sort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Publishes single-table data services with saveSingleTableService and runs them by service id. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OracleInvokeJobsTest {

    /**
     * The two qualifiers select the Oracle implementations of the config and invoke services by
     * bean name.
     */
    @Autowired
    @Qualifier("engine.oracle.OracleMetadataConfigServiceImpl")
    private MetadataConfigService configService;

    @Autowired
    @Qualifier("engine.oracle.OracleMetadataInvokeServiceImpl")
    private MetadataInvokeService invokeService;

    @Autowired
    private IOracleLrCacheSyncService cacheSyncService;

    /**
     * Read directly in the cache test to see which interfaces remain cached.
     */
    @Autowired
    private LrCacheService cacheService;

    /**
     * The schema of the most recent orderTable call. It is read by sql and names, so after a
     * second orderTable call they act on the new schema.
     */
    private String sid;

    private TLrMetadataManageTable orderTable(String sid) throws Exception {
        // Delegates with namePk 0, so NAME is a required column but not part of the key.
        return orderTable(sid, 0);
    }

    /** Registers datasource SID, creates IV_ORDER (ID key, NAME required and key when namePk is 1, QTY) with rows 1..4, returns its metadata. */
    private TLrMetadataManageTable orderTable(String sid, int namePk) throws Exception {
        // Set first, because sql below runs on this schema.
        this.sid = sid;
        // The datasource name is "iv_" plus the schema name, so each test has its own datasource.
        String dsId = StandInTargets.register(configService, "oracle", "iv_" + sid, sid).getDatasourceId();

        // ID is key and required, NAME is required and is a key only when namePk is 1, and QTY is
        // neither.
        assertTrue(configService.insertTLrMetadataManageTable(
                StandInTargets.param("IV_ORDER", dsId, column("ID", 1, 1), column("NAME", namePk, 1), column("QTY", 0, 0))));
        sql("INSERT INTO IV_ORDER VALUES (1, 'apple', 5)", "INSERT INTO IV_ORDER VALUES (2, 'grape', 5)",
                "INSERT INTO IV_ORDER VALUES (3, 'pear', 5)", "INSERT INTO IV_ORDER VALUES (4, 'apricot', 7)");
        return OracleJobsTest.tableMetadata(configService, "IV_ORDER", dsId);
    }

    private static TLrMetadataDetail column(String name, int pk, int required) {
        TLrMetadataDetail column = new TLrMetadataDetail();
        column.setColumnName(name);
        // ID and QTY are NUMBER and every other name is VARCHAR2. All columns get length 20 and
        // are not auto-increment.
        column.setColumnType("ID".equals(name) || "QTY".equals(name) ? "NUMBER" : "VARCHAR2");
        column.setColumnLength(20);
        column.setIsPk((byte) pk);
        column.setIsRequired((byte) required);
        column.setIsIncre((byte) 0);
        return column;
    }

    private void sql(String... statements) throws Exception {
        StandInTargets.run(sid, statements);
    }

    private String names() throws Exception {
        // Builds "1=apple 2=grape …" ordered by ID. trim() removes the trailing space after the
        // last pair.
        StringBuilder rows = new StringBuilder();
        try (Connection c = StandInTargets.connect(sid);
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT ID, NAME FROM IV_ORDER ORDER BY ID")) {
            while (rs.next()) {
                rows.append(rs.getLong(1)).append('=').append(rs.getString(2)).append(' ');
            }
        }
        return rows.toString().trim();
    }

    private static TLrMetadataDetail detail(TLrMetadataManageTable table, String name) {
        // Throws NoSuchElementException when the table has no column of that name.
        return table.getTableDetailList().stream().filter(c -> name.equals(c.getColumnName())).findFirst().get();
    }

    private static InputColumnVO in(TLrMetadataManageTable table, String column, String alias, String whereFlag) {
        InputColumnVO in = new InputColumnVO();
        // A "row" input with connector AND. A null whereFlag makes it a plain value (insert or
        // set) rather than a filter condition.
        in.setType("row");
        in.setTableName(table.getTableName());
        in.setColumnName(column);
        in.setColumnAliasDefined(alias);
        in.setInColumnId(detail(table, column).getColumnId());
        in.setInTableId(table.getTableId());
        in.setWhereFlag(whereFlag);
        in.setInConnectFlag("AND");
        return in;
    }

    private static OutputColumnVO out(TLrMetadataManageTable table, String column, String alias) {
        // The alias is the key the column gets in each result row.
        OutputColumnVO out = new OutputColumnVO();
        out.setTableName(table.getTableName());
        out.setColumnName(column);
        out.setColumnAliasDefined(alias);
        out.setOutColumnId(detail(table, column).getColumnId());
        out.setOutTableId(table.getTableId());
        return out;
    }

    private String publish(TLrMetadataManageTable table, String mapperType, Integer resultType, Integer pagination,
                           List<InputColumnVO> in, OutputColumnVO... out) throws EngineException {
        TLrDataserviceConfigurationTable service = new TLrDataserviceConfigurationTable();
        service.setDatasourceId(table.getDatasourceId());
        service.setMapperType(mapperType);
        // A null result type or pagination stays null, which the write services use. Otherwise 0
        // or 1 is passed as a byte.
        service.setResultType(resultType == null ? null : resultType.byteValue());
        service.setPagination(pagination == null ? null : pagination.byteValue());
        service.setInputColumnVOList(in);
        service.setOutputColumnVOList(Arrays.asList(out));
        return configService.saveSingleTableService(service);
    }

    private Object invoke(String serviceId, Object... pairs) throws EngineException {
        // The pairs alternate parameter name and value, as in invoke(id, "orderId", 2).
        return StandInTargets.invoke(invokeService, serviceId, pairs);
    }

    @Test
    void queriesOneRowByKeyUnderTheOutputAliases() throws Exception {
        TLrMetadataManageTable t = orderTable("IV_ONE");
        // Result type 0 returns one row as a map whose keys are the output aliases.
        String id = publish(t, "SELECT", 0, null, Arrays.asList(in(t, "ID", "orderId", "=")),
                out(t, "ID", "orderId"), out(t, "NAME", "orderName"));
        Map<?, ?> row = (Map<?, ?>) invoke(id, "orderId", 2);
        assertEquals("grape", row.get("orderName"));
        assertEquals(2, ((Number) row.get("orderId")).intValue());
        // When no row matches, the single-row result is null.
        assertNull(invoke(id, "orderId", 9));
    }

    @Test
    void listsAndPagesRowsFilteredByEqualsAndLike() throws Exception {
        TLrMetadataManageTable t = orderTable("IV_LIST");
        InputColumnVO ids = in(t, "ID", "ids", "IN");
        ids.setInDictCode(124L);
        // Three filters joined by AND: QTY equals, NAME LIKE (a substring match) and ID IN. The IN
        // filter takes its ids as one comma-separated string.
        List<InputColumnVO> in = Arrays.asList(in(t, "QTY", "qty", "="), in(t, "NAME", "name", "LIKE"), ids);
        String listId = publish(t, "SELECT", 1, 0, in, out(t, "NAME", "name"));
        // QTY 5 keeps apple, grape and pear, and "ap" keeps apple and grape, so count is 2 and
        // apple comes first.
        Map<?, ?> list = (Map<?, ?>) invoke(listId, "qty", 5, "name", "ap");
        assertEquals(2, list.get("count"));
        assertEquals("apple", ((Map<?, ?>) ((List<?>) list.get("data")).get(0)).get("name"));
        assertEquals(2, ((Map<?, ?>) invoke(listId, "ids", "1,4")).get("count"));
        // The ids "1, 2" include a space after the comma and are still accepted. Together with
        // "gr" only grape matches, giving 1.
        assertEquals(1, ((Map<?, ?>) invoke(listId, "ids", "1, 2", "name", "gr")).get("count"));

        String pageId = publish(t, "SELECT", 1, 1, in, out(t, "ID", "id"), out(t, "NAME", "name"));
        // Every name contains "p", so count is the total of 4 and not the page size. Page 2 with
        // size 2 holds rows 3 and 4, starting with pear.
        Map<?, ?> page = (Map<?, ?>) invoke(pageId, "name", "p", "current", 2, "size", 2);
        assertEquals(4, page.get("count"));
        List<?> data = (List<?>) page.get("data");
        assertEquals(2, data.size());
        assertEquals("pear", ((Map<?, ?>) data.get(0)).get("name"));
        // With ids 2, 3 and 4, count is 3 while the page holds 2 rows.
        assertEquals(3, ((Map<?, ?>) invoke(pageId, "ids", "2,3,4", "current", 1, "size", 2)).get("count"));
        // an output column that the table does not have is refused
        OutputColumnVO color = out(t, "NAME", "color");
        // The alias stays "color" but the column is renamed to one IV_ORDER lacks. Publishing then
        // fails.
        color.setColumnName("COLOR");
        assertThrows(EngineException.class, () -> publish(t, "SELECT", 1, 0, in, color));
    }

    @Test
    void listsTheRowsOfTheCurrentUsersWorkflowTasks() throws Exception {
        TLrMetadataManageTable t = orderTable("IV_PROC");
        // Task t1 is assigned to admin, t2 has admin as a candidate, p3 has a historic task by
        // admin, and t4 belongs to bob. So admin's rows are orders 1, 2 and 3.
        sql("RUNSCRIPT FROM 'classpath:workflow/act-tables.sql'",
                "INSERT INTO ACT_HI_PROCINST VALUES ('p1', '1'), ('p2', '2'), ('p3', '3'), ('p4', '4')",
                "INSERT INTO ACT_RU_TASK VALUES ('t1', 'p1', 'admin'), ('t2', 'p2', NULL), ('t4', 'p4', 'bob')",
                "INSERT INTO ACT_RU_IDENTITYLINK VALUES ('t2', 'candidate', 'admin')",
                "INSERT INTO ACT_HI_TASKINST VALUES ('p3', 'admin', CURRENT_TIMESTAMP)");
        List<InputColumnVO> in = Arrays.asList(in(t, "NAME", "name", "LIKE"));
        String allId = publish(t, "PROCESELECT", 1, 0, in, out(t, "ID", "id"), out(t, "NAME", "name"));
        List<?> rows = (List<?>) ((Map<?, ?>) invoke(allId)).get("data");
        assertEquals(3, rows.size());
        // The third row carries a procStatus of 2 beside the output columns.
        assertEquals(2, ((Number) ((Map<?, ?>) rows.get(2)).get("procStatus")).intValue());
        // The NAME filter still applies on top of the task filter: "gr" leaves only grape.
        assertEquals(1, ((List<?>) ((Map<?, ?>) invoke(allId, "name", "gr")).get("data")).size());

        TLrDataserviceConfigurationTable sorted = new TLrDataserviceConfigurationTable();
        sorted.setDatasourceId(t.getDatasourceId());
        sorted.setMapperType("PROCESELECT");
        sorted.setResultType((byte) 1);
        sorted.setPagination((byte) 0);
        sorted.setInputColumnVOList(in);
        sorted.setOutputColumnVOList(Arrays.asList(out(t, "ID", "id"), out(t, "NAME", "name")));
        // Sort entries for name and id, in that order. The first row returned is pear, the last
        // name alphabetically among admin's three rows.
        sorted.setConList(Arrays.asList(sort("name", 22), sort("id", 21)));
        rows = (List<?>) ((Map<?, ?>) invoke(configService.saveSingleTableService(sorted))).get("data");
        assertEquals("pear", ((Map<?, ?>) rows.get(0)).get("name"));

        String pageId = publish(t, "PROCESELECT", 1, 1, in, out(t, "ID", "id"), out(t, "NAME", "name"));
        // "ap" matches apple and grape among admin's rows (apricot is bob's), so count is 2, and
        // page 2 of size 1 is grape.
        Map<?, ?> page = (Map<?, ?>) invoke(pageId, "name", "ap", "current", 2, "size", 1);
        assertEquals(2, page.get("count"));
        assertEquals("grape", ((Map<?, ?>) ((List<?>) page.get("data")).get(0)).get("name"));
    }

    @Test
    void addsEditsAndRemovesRowsAndRefusesAMissingRequiredInput() throws Exception {
        TLrMetadataManageTable t = orderTable("IV_WRITE");
        String add = publish(t, "INSERT", null, null, Arrays.asList(in(t, "ID", "id", null), in(t, "NAME", "name", null), in(t, "QTY", "qty", null)));
        // The insert returns the inserted ID value, 7 here, not a row count.
        assertEquals(7, ((Number) invoke(add, "id", 7, "name", "plum", "qty", 1)).intValue());
        // NAME is required, so an insert without it fails with INPUT_PARAMS_EXCEPTION.
        EngineException e = assertThrows(EngineException.class, () -> invokeService.invokeMethod(params("id", 8, "qty", 1), add));
        assertEquals(EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode(), e.getCode());

        InputColumnVO key = in(t, "ID", "id", "=");
        key.setInputWhere("00");
        // NAME is the value to set and ID is the condition, so only row 7 is renamed and the
        // result is the row count 1.
        String edit = publish(t, "UPDATE", null, null, Arrays.asList(in(t, "NAME", "name", null), key));
        assertEquals(1, invoke(edit, "id", 7, "name", "peach"));
        String remove = publish(t, "DELETE", null, null, Arrays.asList(in(t, "ID", "id", "=")));
        assertEquals(1, invoke(remove, "id", 1));
        assertEquals("2=grape 3=pear 4=apricot 7=peach", names());

        // A DATE column with no length, used to show that a null input value is stored as NULL.
        assertTrue(configService.insertTLrMetadataManageTable(StandInTargets.param("IV_DAY", t.getDatasourceId(),
                column("ID", 1, 1), StandInTargets.column("DAY", "DATE", null, 0, null))));
        TLrMetadataManageTable day = OracleJobsTest.tableMetadata(configService, "IV_DAY", t.getDatasourceId());
        invoke(publish(day, "INSERT", null, null, Arrays.asList(in(day, "ID", "id", null), in(day, "DAY", "day", null))), "id", 1, "day", null);
        assertEquals("1:null", StandInTargets.query(sid, "SELECT ID, \"DAY\" FROM IV_DAY"));
    }

    @Test
    void savesOrUpdatesSingleRowsAndBatches() throws Exception {
        TLrMetadataManageTable t = orderTable("IV_UPSERT");
        List<InputColumnVO> in = Arrays.asList(in(t, "ID", "id", null), in(t, "NAME", "name", null));
        String one = publish(t, "SAVEORUPDATE", null, null, in);
        // ID 2 exists and is updated to grape2. ID 5 does not exist and is inserted as fig.
        invoke(one, "id", 2, "name", "grape2");
        invoke(one, "id", 5, "name", "fig");
        String batch = publish(t, "SAVEORUPDATEBATCH", null, null, in);
        // The batch service reads its rows from the importList parameter, one map per row.
        invoke(batch, "importList", Arrays.asList(params("id", 3, "name", "pear2"), params("id", 6, "name", "kiwi")));
        // Called without importList, the batch service fails with INPUT_PARAMS_EXCEPTION.
        EngineException e = assertThrows(EngineException.class, () -> invokeService.invokeMethod(params("id", 7, "name", "lime"), batch));
        assertEquals(EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode(), e.getCode());
        assertEquals("1=apple 2=grape2 3=pear2 4=apricot 5=fig 6=kiwi", names());

        // A second schema where NAME is part of the key, so rows are matched on ID and NAME
        // together.
        TLrMetadataManageTable k = orderTable("IV_KEYS", 1);
        List<InputColumnVO> keys = Arrays.asList(in(k, "ID", "id", null), in(k, "NAME", "name", null), in(k, "QTY", "qty", null));
        // (2, "grape") matches an existing row, so its QTY changes from 5 to 9 and no row is
        // added.
        invoke(publish(k, "SAVEORUPDATE", null, null, keys), "id", 2, "name", "grape", "qty", 9);
        assertEquals(1, invoke(publish(k, "UPDATE", null, null, keys), "id", 3, "name", "pear", "qty", 8));
        // Only rows 2 and 3 changed. Rows 1 and 4 keep QTY 5 and 7.
        assertEquals("1:5,2:9,3:8,4:7", StandInTargets.query("IV_KEYS", "SELECT ID, QTY FROM IV_ORDER ORDER BY ID"));
    }

    @Test
    void editableGridAddsChangesAndRemovesRowsInOneCall() throws Exception {
        TLrMetadataManageTable t = orderTable("IV_GRID");
        String grid = publish(t, "EDITSAVEORUPDATEBATCH", null, null, Arrays.asList(in(t, "ID", "id", null), in(t, "NAME", "name", null)));
        // The del list removes rows 1 and 2. insertAndUpdate updates row 3 and inserts row 8.
        invoke(grid, "del", Arrays.asList(params("id", 1), params("id", 2)),
                "insertAndUpdate", Arrays.asList(params("id", 3, "name", "pear2"), params("id", 8, "name", "lime")));
        assertEquals("3=pear2 4=apricot 8=lime", names());
    }

    @Test
    void aDeleteSyncLeavesTheInterfaceOutOfTheCache() throws Exception {
        TLrMetadataManageTable t = orderTable("IV_SYNC");
        String id = publish(t, "SELECT", 0, null, Arrays.asList(in(t, "ID", "id", "=")), out(t, "ID", "id"));
        cacheSyncService.syncInterfaceCache("DELETE", id);
        // A second DELETE sync of an id no longer cached does not throw.
        cacheSyncService.syncInterfaceCache("DELETE", id);
        // The interface cache is a map stored under key "LR:CORE:INTERFACES" in the "lr-core"
        // cache, with TLrImplements values.
        Map<?, ?> urls = (Map<?, ?>) cacheService.get("lr-core", "LR:CORE:INTERFACES");
        assertTrue(urls.values().stream().noneMatch(i -> id.equals(((TLrImplements) i).getServiceId())));
    }

    @Test
    void refusesAnotherTenantsServiceAndAnUnknownDatasource() throws Exception {
        TLrMetadataManageTable t = orderTable("IV_TENANT");
        String id = publish(t, "SELECT", 0, null, Arrays.asList(in(t, "ID", "id", "=")), out(t, "ID", "id"));
        // Switches the current tenant, so the service published under tenant1 is refused with
        // OPERATION_METHOD_FAILED. The property is cleared in finally.
        System.setProperty("engine.tenant-id", "tenant2");
        try {
            EngineException e = assertThrows(EngineException.class, () -> invokeService.invokeMethod(params("id", 1), id));
            assertEquals(EngineExceptionEnum.OPERATION_METHOD_FAILED.getCode(), e.getCode());
        } finally {
            System.clearProperty("engine.tenant-id");
        }
        TLrDataserviceConfigurationTable service = new TLrDataserviceConfigurationTable();
        service.setDatasourceId("no-such-datasource");
        // Saving a service whose datasource id is unknown fails with DATA_SOURCE_NOT_EXIST.
        EngineException e = assertThrows(EngineException.class, () -> configService.saveSingleTableService(service));
        assertEquals(EngineExceptionEnum.DATA_SOURCE_NOT_EXIST.getCode(), e.getCode());
    }

    @Test
    void rendersWhereClausesAndDropsEmptyGroups() {
        InputColumnVO name = condition("NAME", "name", "LIKE", "and");
        InputColumnVO ids = condition("ID", "ids", "in", "or");
        InputColumnVO empty = condition("QTY", "qty", "=", "and");
        InputColumnVO group = new InputColumnVO();
        group.setType("child");
        group.setInConnectFlag("and");
        group.setChildren(Arrays.asList(ids, condition("NAME", "other", "=", "or")));
        // The condition on "other" has no parameter and QTY is an empty string, so both are
        // dropped. ID IN is rendered with the foreach_ids parameter.
        Map<String, Object> params = params("name", "ap", "ids", "1,2", "foreach_ids", "#{lr.ids1LR},#{lr.ids2LR}", "qty", "");
        // Each condition's connector joins it to the next condition that is kept. The last kept
        // item's connector is omitted, so the group's "and" before the dropped QTY does not
        // appear.
        assertEquals("WHERE \"NAME\" LIKE  '%'||#{name}||'%' AND (\"ID\" IN (#{foreach_ids}) )",
                OracleQuerySingleConditionUtil.dynamicWhereSql(Arrays.asList(name, group, empty), params).trim());
        // The multi-table builder prefixes each column with "ivOrder", the alias it uses for
        // IV_ORDER.
        assertEquals("WHERE \"ivOrder\".\"NAME\" LIKE  '%'||#{name}||'%'",
                OracleQueryConditionUtil.dynamicWhereSql(Arrays.asList(empty, name), params).trim());
        // A QTY of only whitespace is dropped too. With ids and other also absent, the group is
        // empty and no WHERE is produced.
        assertEquals("", OracleQuerySingleConditionUtil.dynamicWhereSql(Arrays.asList(empty, group), params("qty", " ")).trim());

        InputColumnVO lastEmpty = new InputColumnVO();
        lastEmpty.setType("child");
        lastEmpty.setChildren(Arrays.asList(empty));
        // A group whose only condition is dropped vanishes, together with NAME's connector before
        // it.
        assertEquals("WHERE \"NAME\" LIKE  '%'||#{name}||'%'",
                OracleQuerySingleConditionUtil.dynamicWhereSql(Arrays.asList(name, lastEmpty), params).trim());
        InputColumnVO inner = new InputColumnVO();
        inner.setType("child");
        inner.setInConnectFlag("and");
        inner.setChildren(Arrays.asList(condition("NAME", "other", "=", "")));
        InputColumnVO outer = new InputColumnVO();
        outer.setType("child");
        outer.setInConnectFlag("or");
        outer.setChildren(Arrays.asList(condition("NAME", "name", "LIKE", "and"), inner));
        List<InputColumnVO> nested = Arrays.asList(outer, condition("QTY", "qty", "<=", ""));
        Map<String, Object> all = params("name", "ap", "other", "bob", "qty", 1);
        // Groups nest: the inner group sits inside the outer parentheses after its "AND", and the
        // outer group's "or" joins it to QTY.
        assertEquals("WHERE (\"NAME\" LIKE  '%'||#{name}||'%' AND (\"NAME\" = #{other}  ) ) OR \"QTY\" <= #{qty}",
                OracleQuerySingleConditionUtil.dynamicWhereSql(nested, all).trim());
        assertTrue(OracleQueryConditionUtil.dynamicWhereSql(nested, all).contains(") ) OR \"ivOrder\".\"QTY\""));
        assertEquals("WHERE \"ivOrder\".\"NAME\" LIKE  '%'||#{name}||'%'",
                OracleQueryConditionUtil.dynamicWhereSql(Arrays.asList(name, lastEmpty), params).trim());
    }

    private static InputColumnVO condition(String column, String alias, String whereFlag, String connect) {
        // Only names, aliases and flags are set. The builders need no column or table ids.
        InputColumnVO in = new InputColumnVO();
        in.setType("row");
        in.setTableName("IV_ORDER");
        in.setColumnName(column);
        in.setColumnAliasDefined(alias);
        in.setWhereFlag(whereFlag);
        in.setInConnectFlag(connect);
        return in;
    }
}
