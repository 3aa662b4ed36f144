/*
 * Tests master-slave models on the Oracle services. For each test, a master table MS_ORDER and a
 * slave MS_ITEM are created on a fresh datasource, filled with fixed rows, linked by a relation
 * and saved as a model. Write and query services are then published over that model and run with
 * name-value parameters through the invoke service. The fields sid, order, item and modelId hold
 * the current test's state, so model(String) must run first in every test. Tests reassign order
 * and modelId when they switch to a view or to another model. Results are checked on the returned
 * maps, or through rows(), which reads both tables back as a single string.
 */
package com.garnedor.engine;

import com.garnedor.engine.metadata.enums.EngineExceptionEnum;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.ColumnNameDefinedVO;
import com.garnedor.engine.metadata.model.ConstraintionVO;
import com.garnedor.engine.metadata.model.InputColumnVO;
import com.garnedor.engine.metadata.model.MasterSlaveColumnDefinedVO;
import com.garnedor.engine.metadata.model.MasterSlaveQueryColumnVO;
import com.garnedor.engine.metadata.model.OutputColumnVO;
import com.garnedor.engine.metadata.model.SlaveMultiOutputColumnVO;
import com.garnedor.engine.metadata.model.TLrMasterslaveModel;
import com.garnedor.engine.metadata.model.TLrMetadataDetail;
import com.garnedor.engine.metadata.model.TLrMetadataManageTable;
import com.garnedor.engine.metadata.model.TLrMetadataParam;
import com.garnedor.engine.metadata.model.TLrTableRelationship;
import com.garnedor.engine.metadata.service.MetadataConfigService;
import com.garnedor.engine.metadata.service.MetadataInvokeService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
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

import static com.garnedor.engine.StandInTargets.params;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A model over MS_ORDER and its items MS_ITEM (one-to-many, alias "items"), published and run by service id. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OracleMasterSlaveJobsTest {

    @Autowired
    @Qualifier("engine.oracle.OracleMetadataConfigServiceImpl")
    private MetadataConfigService configService;

    @Autowired
    @Qualifier("engine.oracle.OracleMetadataInvokeServiceImpl")
    private MetadataInvokeService invokeService;

    /**
     * The instance name of the current datasource; sql and rows connect with it.
     */
    private String sid;

    private TLrMetadataManageTable order;

    private TLrMetadataManageTable item;

    /**
     * The id of the model that write and query publish against; reassigning it points every later
     * published service at another model.
     */
    private String modelId;

    /** Registers datasource SID, creates both tables with orders 1..3 (items 11, 12 of order 1; 21 of order 2) and the model. */
    private void model(String sid) throws Exception {
        this.sid = sid;
        // Prefixing the datasource name with "ms_" keeps each test's datasource name distinct.
        String dsId = StandInTargets.register(configService, "oracle", "ms_" + sid, sid).getDatasourceId();
        // The table is read back from metadata rather than built locally, because relations,
        // inputs and outputs need the stored table and column ids.
        order = table(dsId, "MS_ORDER", column("ID", 1), column("NAME", 0), column("QTY", 0), column("DAY", 0));
        item = table(dsId, "MS_ITEM", column("ITEM_ID", 1), column("ORDER_ID", 0), column("GOODS", 0));
        // Every seeded order leaves DAY null. Order 3 gets no items.
        sql("INSERT INTO MS_ORDER (ID, NAME, QTY) VALUES (1, 'apple', 5), (2, 'grape', 5), (3, 'pear', 7)",
                "INSERT INTO MS_ITEM VALUES (11, 1, 'box'), (12, 1, 'bag'), (21, 2, 'crate')");
        // Links order ID to item ORDER_ID as type 2, the one-to-many kind, which relation()
        // aliases "items"; write inputs and query results carry the item list under that key.
        modelId = model("ms_model_" + sid, relation("ID", "ORDER_ID", 2L));
    }

    /** A relation of the master (order) column to the item column; one-to-many ones are aliased "items". */
    private TLrTableRelationship relation(String masterColumn, String itemColumn, long type) {
        TLrTableRelationship relation = new TLrTableRelationship();
        relation.setMasterTableId(order.getTableId());
        relation.setMasterColumnId(id(order, masterColumn));
        relation.setSlaveTableId(item.getTableId());
        relation.setSlaveColumnId(id(item, itemColumn));
        relation.setRelationType(type);
        relation.setTableNamesAlias(type == 2L ? "items" : null);
        return relation;
    }

    /** Saves a model over the master (order) with the relations; its id. */
    private String model(String name, TLrTableRelationship... relations) throws EngineException {
        TLrMasterslaveModel model = new TLrMasterslaveModel();
        model.setModelName(name);
        // The master is whatever order currently holds, which in queriesAnOrderThroughAView is the
        // view.
        model.setMasterTableid(order.getTableId());
        model.setMasterTablename(order.getTableName());
        model.setRelationlist(new ArrayList<>(Arrays.asList(relations)));
        assertTrue(configService.insertTLrMasterSlaveModel(model));
        // The id is read from the same object after the insert, so the insert is expected to fill
        // it in.
        return model.getModelId();
    }

    private TLrMetadataManageTable table(String dsId, String name, TLrMetadataDetail... columns) throws EngineException {
        assertTrue(configService.insertTLrMetadataManageTable(StandInTargets.param(name, dsId, columns)));
        return OracleJobsTest.tableMetadata(configService, name, dsId);
    }

    private static TLrMetadataDetail column(String name, int pk) {
        TLrMetadataDetail column = new TLrMetadataDetail();
        column.setColumnName(name);
        // The type follows the name: DAY is DATE, names ending in ID and QTY are NUMBER, and the
        // rest are VARCHAR2. For example, ORDER_ID gives NUMBER and GOODS gives VARCHAR2. The pk
        // flag also sets the required flag.
        column.setColumnType("DAY".equals(name) ? "DATE" : name.endsWith("ID") || "QTY".equals(name) ? "NUMBER" : "VARCHAR2");
        column.setColumnLength(20);
        column.setIsPk((byte) pk);
        column.setIsRequired((byte) pk);
        column.setIsIncre((byte) 0);
        return column;
    }

    private static String id(TLrMetadataManageTable table, String column) {
        // findFirst().get() throws NoSuchElementException when the table has no column of that
        // name, so a misspelt column fails the test at once.
        return table.getTableDetailList().stream().filter(c -> column.equals(c.getColumnName())).findFirst().get().getColumnId();
    }

    private void sql(String... statements) throws Exception {
        StandInTargets.run(sid, statements);
    }

    /** The stored orders and items, as "id=name:qty[itemId/goods ...]" in key order. */
    private String rows() throws Exception {
        StringBuilder rows = new StringBuilder();
        try (Connection c = StandInTargets.connect(sid);
             Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT O.ID, O.NAME, O.QTY, (SELECT LISTAGG(I.ITEM_ID || '/' || I.GOODS, ' ')"
                     + " WITHIN GROUP (ORDER BY I.ITEM_ID) FROM MS_ITEM I WHERE I.ORDER_ID = O.ID) FROM MS_ORDER O ORDER BY O.ID")) {
            while (rs.next()) {
                rows.append(rs.getLong(1)).append('=').append(rs.getString(2)).append(':').append(rs.getLong(3))
                        .append('[').append(rs.getString(4) == null ? "" : rs.getString(4)).append("] ");
            }
        }
        // trim drops the space after the last order; with no orders left the result is the empty
        // string.
        return rows.toString().trim();
    }

    private TLrMetadataDetail in(TLrMetadataManageTable table, String column, String alias) {
        TLrMetadataDetail in = new TLrMetadataDetail();
        in.setColumnId(id(table, column));
        in.setTableId(table.getTableId());
        in.setColumnName(column);
        in.setColumnNameAlias(alias);
        return in;
    }

    /** Publishes a write service: the order's ID (a where column), NAME, QTY and the extra ones (not for DELETE), and the items' columns. */
    private String write(String mapperType, TLrMetadataDetail... extra) throws EngineException {
        TLrMetadataDetail key = in(order, "ID", "id");
        // ID is the only input given the "00" where flag.
        key.setInputWhere("00");
        MasterSlaveColumnDefinedVO service = new MasterSlaveColumnDefinedVO();
        service.setTableId(order.getTableId());
        service.setTableName("MS_ORDER");
        service.setModelId(modelId);
        service.setMapperType(mapperType);
        // The list must be mutable because the extra columns are appended to it on the next line.
        service.setMasterInColumn("DELETE".equals(mapperType) ? new ArrayList<>(Collections.singletonList(key))
                : new ArrayList<>(Arrays.asList(key, in(order, "NAME", "name"), in(order, "QTY", "qty"))));
        service.getMasterInColumn().addAll(Arrays.asList(extra));
        ColumnNameDefinedVO slave = new ColumnNameDefinedVO();
        slave.setTableId(item.getTableId());
        slave.setTableName("MS_ITEM");
        // The tests never pass orderId, yet rows() finds each item under its order, so the
        // relation fills ORDER_ID from the order's id.
        slave.setInColumn(new ArrayList<>(Arrays.asList(in(item, "ITEM_ID", "itemId"), in(item, "ORDER_ID", "orderId"), in(item, "GOODS", "goods"))));
        service.setSlave(new ArrayList<>(Collections.singletonList(slave)));
        return configService.saveMasterSlaveService(service);
    }

    private static OutputColumnVO out(TLrMetadataManageTable table, String column, String alias) {
        OutputColumnVO out = new OutputColumnVO();
        out.setTableName(table.getTableName());
        out.setColumnName(column);
        out.setColumnAliasDefined(alias);
        out.setOutColumnId(id(table, column));
        out.setOutTableId(table.getTableId());
        return out;
    }

    /** Publishes a query service: orders (ID, NAME) filtered by the given inputs, with their items (ITEM_ID, ORDER_ID, GOODS). */
    private String query(String mapperType, int resultType, boolean pagination, InputColumnVO... in) throws EngineException {
        SlaveMultiOutputColumnVO items = new SlaveMultiOutputColumnVO();
        items.setSlaveTableId(item.getTableId());
        items.setSlavetableName("MS_ITEM");
        items.setSlaveoutputColumnVoList(new ArrayList<>(Arrays.asList(out(item, "ITEM_ID", "itemId"),
                out(item, "ORDER_ID", "orderId"), out(item, "GOODS", "goods"))));
        MasterSlaveQueryColumnVO service = new MasterSlaveQueryColumnVO();
        service.setModelId(modelId);
        service.setMapperType(mapperType);
        service.setResultType((byte) resultType);
        service.setPagination(pagination);
        // With no inputs the list is empty and the service returns all orders.
        service.setInputColumnVoList(new ArrayList<>(Arrays.asList(in)));
        service.setMasteroutputColumnVoList(new ArrayList<>(Arrays.asList(out(order, "ID", "id"), out(order, "NAME", "name"))));
        service.setSlavesingleoutputColumnVoList(new ArrayList<>());
        service.setSlavemultioutputColumnVoList(new ArrayList<>(Collections.singletonList(items)));
        return configService.selectMasterSlaveService(service);
    }

    /**
     * whereFlag is the comparison used, such as "=" or "LIKE", and each condition is joined with
     * AND.
     */
    private InputColumnVO condition(String column, String alias, String whereFlag) {
        InputColumnVO in = new InputColumnVO();
        in.setType("row");
        in.setTableName(order.getTableName());
        in.setColumnName(column);
        in.setColumnAliasDefined(alias);
        in.setWhereFlag(whereFlag);
        in.setInConnectFlag("AND");
        in.setInColumnId(id(order, column));
        in.setInTableId(order.getTableId());
        return in;
    }

    private Object invoke(String serviceId, Object... pairs) throws EngineException {
        return StandInTargets.invoke(invokeService, serviceId, pairs);
    }

    /** Item ids of each row's "items", as "11 12|21". */
    private static String items(List<?> rows) {
        // Each row's item ids are joined with spaces, and the trailing space is turned into '|' to
        // mark the row's end; the final '|' is then cut. Orders 1 and 2 give "11 12|", then "11
        // 12|21|", then "11 12|21". Every row is expected to have at least one item.
        StringBuilder ids = new StringBuilder();
        for (Object row : rows) {
            for (Object i : (List<?>) ((Map<?, ?>) row).get("items")) {
                ids.append(((Map<?, ?>) i).get("itemId")).append(' ');
            }
            ids.setCharAt(ids.length() - 1, '|');
        }
        return ids.substring(0, ids.length() - 1);
    }

    @Test
    void addsAnOrderWithItemsCarryingItsKey() throws Exception {
        model("MS_ADD");
        String add = write("INSERT");
        // The key 4 is not repeated inside the item maps, yet rows() lists 41 and 42 under order
        // 4.
        invoke(add, "id", 4, "name", "plum", "qty", 2, "items",
                Arrays.asList(params("itemId", 41, "goods", "tin"), params("itemId", 42, "goods", "jar")));
        assertTrue(rows().endsWith("4=plum:2[41/tin 42/jar]"));
        // Omitting "items" inserts an order without items.
        invoke(add, "id", 6, "name", "kiwi", "qty", 3);
        assertTrue(rows().endsWith("6=kiwi:3[]"));

        // This second model has two one-to-one relations, ID→ORDER_ID and NAME→GOODS, and no
        // alias, so the item columns come from top-level parameters. itemId 51 is passed directly,
        // and GOODS takes the order's name, fig.
        modelId = model("ms_pair_MS_ADD", relation("ID", "ORDER_ID", 1L), relation("NAME", "GOODS", 1L));
        invoke(write("INSERT"), "id", 5, "name", "fig", "qty", 1, "itemId", 51);
        assertTrue(rows().contains("5=fig:1[51/fig]"));
    }

    @Test
    void queriesOneOrderWithItsItems() throws Exception {
        model("MS_ONE");
        // Result type 0 returns a single map for one order, while type 1 returns a map whose
        // "data" entry holds the list.
        Map<?, ?> row = (Map<?, ?>) invoke(query("SELECT", 0, false, condition("ID", "id", "=")), "id", 1);
        assertEquals("apple", row.get("name"));
        assertEquals("11 12", items(Collections.singletonList(row)));
    }

    @Test
    void listsAndPagesOrdersWithTheirItems() throws Exception {
        model("MS_LIST");
        // Orders 1 and 2 both have QTY 5, so their items 11 12 and 21 come back.
        Map<?, ?> list = (Map<?, ?>) invoke(query("SELECT", 1, false, condition("QTY", "qty", "=")), "qty", 5);
        assertEquals("11 12|21", items((List<?>) list.get("data")));
        // "p" matches all three names (apple, grape, pear), so count is 3. Page 2 with size 1
        // holds grape, whose only item is 21.
        Map<?, ?> page = (Map<?, ?>) invoke(query("SELECT", 1, true, condition("NAME", "name", "LIKE")), "name", "p", "current", 2, "size", 1);
        assertEquals(3, page.get("count"));
        assertEquals("21", items((List<?>) page.get("data")));
    }

    @Test
    void listsTheOrdersOfTheCurrentUsersWorkflowTasks() throws Exception {
        model("MS_PROC");
        // The asserts below show that only order 1, whose task is admin's, is listed; order 3's
        // task belongs to bob, and order 2 has no task.
        sql("RUNSCRIPT FROM 'classpath:workflow/act-tables.sql'",
                "INSERT INTO ACT_HI_PROCINST VALUES ('p1', '1'), ('p2', '2'), ('p3', '3')",
                "INSERT INTO ACT_RU_TASK VALUES ('t1', 'p1', 'admin'), ('t3', 'p3', 'bob')");
        String listId = query("PROCESELECT", 1, false, condition("NAME", "name", "LIKE"));
        assertEquals("11 12", items((List<?>) ((Map<?, ?>) invoke(listId)).get("data")));
        // "pe" matches only pear, whose task is bob's, so the list is empty.
        assertEquals(0, ((List<?>) ((Map<?, ?>) invoke(listId, "name", "pe")).get("data")).size());
        Map<?, ?> page = (Map<?, ?>) invoke(query("PROCESELECT", 1, true, condition("NAME", "name", "LIKE")), "name", "app", "current", 1, "size", 5);
        assertEquals("11 12", items((List<?>) page.get("data")));
    }

    @Test
    void editsAnOrderAndReplacesItsItems() throws Exception {
        model("MS_EDIT");
        // DAY is added as an extra input so that an explicit null can be passed for it below.
        String edit = write("UPDATE", in(order, "DAY", "day"));
        invoke(edit, "id", 1, "name", "apple2", "qty", 6, "items", Collections.singletonList(params("itemId", 13, "goods", "sack")));
        // Order 2 is sent without items, so its item 21 is removed; its omitted QTY keeps the
        // value 5.
        invoke(edit, "id", 2, "name", "grape2");
        assertEquals("1=apple2:6[13/sack] 2=grape2:5[] 3=pear:7[]", rows());
        // The omitted name stays pear, and an explicit null for DAY is accepted.
        invoke(edit, "id", 3, "qty", 8, "day", null);
        assertTrue(rows().endsWith("3=pear:8[]"));
    }

    @Test
    void deletesOrdersWithTheirItemsByOneKeyOrAList() throws Exception {
        model("MS_DEL");
        String delete = write("DELETE");
        invoke(delete, "id", 1);
        assertEquals("2=grape:5[21/crate] 3=pear:7[]", rows());
        // A comma-separated string deletes several orders at once, together with their items.
        invoke(delete, "id", "2,3");
        assertEquals("", rows());
    }

    @Test
    void savesOrUpdatesAnOrderWithItems() throws Exception {
        model("MS_UPSERT");
        String save = write("SAVEORUPDATE", in(order, "DAY", "day"));
        // Key 4 does not exist yet, so it is inserted. Key 1 exists, so it is updated and its
        // items are replaced by 14.
        invoke(save, "id", 4, "name", "plum", "qty", 1, "items", Collections.singletonList(params("itemId", 41, "goods", "tin")));
        invoke(save, "id", 1, "name", "apple2", "qty", 9, "items", Collections.singletonList(params("itemId", 14, "goods", "bin")));
        assertEquals("1=apple2:9[14/bin] 2=grape:5[21/crate] 3=pear:7[] 4=plum:1[41/tin]", rows());
        invoke(save, "id", 3, "name", "pear2", "qty", 8, "day", null);
        assertTrue(rows().contains("3=pear2:8[]"));
    }

    @Test
    void queriesAnOrderThroughAView() throws Exception {
        model("MS_VIEW");
        // The view keeps only orders with QTY 5, so it shows orders 1 and 2.
        TLrMetadataParam view = StandInTargets.param("MS_V_ORDER", order.getDatasourceId(), column("ID", 0), column("NAME", 0));
        view.getBaseInfo().setViewSql("SELECT ID, NAME FROM MS_ORDER WHERE QTY = 5");
        assertTrue(configService.insertView(view));
        // Switching order to the view's metadata makes the following model and queries use the
        // view as their master.
        order = OracleJobsTest.tableMetadata(configService, "MS_V_ORDER", order.getDatasourceId());
        modelId = model("ms_view_MS_VIEW", relation("ID", "ORDER_ID", 2L));
        Map<?, ?> row = (Map<?, ?>) invoke(query("SELECT", 0, false, condition("ID", "id", "=")), "id", 1);
        assertEquals("11 12", items(Collections.singletonList(row)));
        // With no conditions, both rows of the view are listed with their items.
        assertEquals("11 12|21", items((List<?>) ((Map<?, ?>) invoke(query("SELECT", 1, false))).get("data")));
        // With a one-to-one relation and no alias, order 2 is still found through the view by its
        // id.
        modelId = model("ms_view_one_MS_VIEW", relation("ID", "ORDER_ID", 1L));
        assertEquals("grape", ((Map<?, ?>) invoke(query("SELECT", 0, false, condition("ID", "id", "=")), "id", 2)).get("name"));
    }

    @Test
    void groupsAndCountsOnOutputColumns() throws Exception {
        model("MS_GROUP");
        OutputColumnVO count = out(order, "ID", "orders");
        count.setFunctionFlag("COUNT");
        ConstraintionVO groupBy = new ConstraintionVO();
        // Constraint type 1 groups by MS_ORDER.QTY. With COUNT on ID, the seed gives 2 orders for
        // QTY 5 and 1 order for QTY 7.
        groupBy.setConstraintType(1);
        groupBy.setTableName("MS_ORDER");
        groupBy.setColumnName("QTY");
        MasterSlaveQueryColumnVO service = new MasterSlaveQueryColumnVO();
        service.setModelId(modelId);
        service.setMapperType("SELECT");
        service.setResultType((byte) 1);
        service.setPagination(false);
        service.setInputColumnVoList(new ArrayList<>());
        service.setMasteroutputColumnVoList(new ArrayList<>(Arrays.asList(out(order, "QTY", "qty"), count)));
        service.setSlavesingleoutputColumnVoList(new ArrayList<>());
        service.setSlavemultioutputColumnVoList(new ArrayList<>());
        service.setConstraintionVoList(new ArrayList<>(Collections.singletonList(groupBy)));
        List<?> data = (List<?>) ((Map<?, ?>) invoke(configService.selectMasterSlaveService(service))).get("data");
        // Collecting the groups into a map keeps the check independent of row order; HashMap lists
        // the keys 5 and 7 in ascending order.
        Map<Integer, Integer> counts = new HashMap<>();
        for (Object row : data) {
            counts.put(((Number) ((Map<?, ?>) row).get("qty")).intValue(), ((Number) ((Map<?, ?>) row).get("orders")).intValue());
        }
        assertEquals("{5=2, 7=1}", counts.toString());
        // an output column that the table does not have is refused
        count.setColumnName("COLOR");
        assertThrows(EngineException.class, () -> configService.selectMasterSlaveService(service));
    }

    @Test
    void refusesAnEditWithoutItsKeyAndWritesNothing() throws Exception {
        model("MS_REQ");
        String edit = write("UPDATE");
        // The service is called directly so that the parameters lack the key id. It refuses them
        // with INPUT_PARAMS_EXCEPTION, and rows() shows that no row changed.
        EngineException e = assertThrows(EngineException.class, () -> invokeService.invokeMethod(params("name", "x", "qty", 1), edit));
        assertEquals(EngineExceptionEnum.INPUT_PARAMS_EXCEPTION.getCode(), e.getCode());
        assertEquals("1=apple:5[11/box 12/bag] 2=grape:5[21/crate] 3=pear:7[]", rows());
    }
}
