package com.garnedor.engine;

import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.metadata.model.ConstraintionVO;
import com.garnedor.engine.metadata.model.InvokeResponse;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Test helpers for target datasources on the Oracle stand-in (one database per SID, user sa). */
final class StandInTargets {

    private StandInTargets() {
    }

    /** Registers a datasource of the given type on database SID, runs the SQL there and returns the stored row. */
    static TLrDatasourceTable register(MetadataConfigService config, String type, String name, String sid, String... sql) throws Exception {
        TLrDatasourceTable ds = new TLrDatasourceTable();
        ds.setDatasourceName(name);
        ds.setDatasourceType(type);
        ds.setDatasourceIp("127.0.0.1");
        ds.setDatasourcePort("1521");
        ds.setDatasourceInstantname(sid);
        ds.setDatasourceUsername("sa");
        assertTrue(config.insertTLrDatasourceTable(ds));
        run(sid, sql);
        TLrDatasourceTable query = new TLrDatasourceTable();
        query.setDatasourceName(name);
        return config.selectTLrDatasourceTableByDatasourceName(query);
    }

    static Connection connect(String sid) throws Exception {
        return DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:" + sid, "sa", "");
    }

    static void run(String sid, String... sql) throws Exception {
        try (Connection c = connect(sid); Statement st = c.createStatement()) {
            for (String s : sql) {
                st.execute(s);
            }
        }
    }

    /** Runs a query on database SID; the rows as "a:b" strings, comma-joined. */
    static String query(String sid, String sql) throws Exception {
        try (Connection c = connect(sid); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            List<String> rows = new ArrayList<>();
            while (rs.next()) {
                List<String> cells = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    cells.add(rs.getString(i));
                }
                rows.add(String.join(":", cells));
            }
            return String.join(",", rows);
        }
    }

    /** The params of a call, from name, value pairs. */
    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /** Runs a published service by its id with the given params; the data of its successful response. */
    static Object invoke(MetadataInvokeService invokeService, String serviceId, Object... pairs) throws EngineException {
        InvokeResponse response = invokeService.invokeMethod(params(pairs), serviceId);
        assertTrue(response.isSuccess());
        return response.getData();
    }

    /** A sort on an output alias: oper 21 ascending, 22 descending. */
    static ConstraintionVO sort(String alias, int oper) {
        ConstraintionVO sort = new ConstraintionVO();
        sort.setConstraintType(2);
        sort.setConstraintOper(oper);
        sort.setColumnAliasDefined(alias);
        return sort;
    }

    static TLrMetadataDetail column(String name, String type, Integer length, int pk, String comment) {
        TLrMetadataDetail column = new TLrMetadataDetail();
        column.setColumnName(name);
        column.setColumnType(type);
        column.setColumnLength(length);
        column.setIsPk((byte) pk);
        column.setIsRequired((byte) pk);
        column.setIsIncre((byte) 0);
        column.setColumnComment(comment);
        return column;
    }

    /** A table (comment: its name in lower case) of the datasource with the columns and no deleted ones. */
    static TLrMetadataParam param(String table, String datasourceId, TLrMetadataDetail... columns) {
        TLrMetadataManageTable base = new TLrMetadataManageTable();
        base.setTableName(table);
        base.setTableComment(table.toLowerCase());
        base.setDatasourceId(datasourceId);
        TLrMetadataParam param = new TLrMetadataParam();
        param.setBaseInfo(base);
        param.setColumnInfo(new ArrayList<>(Arrays.asList(columns)));
        param.setDeletedCols(new ArrayList<>());
        return param;
    }

    static TLrMetadataManageTable stored(MetadataConfigService config, String table) {
        TLrMetadataManageTable query = new TLrMetadataManageTable();
        query.setTableName(table);
        return config.selectTLrMetadataManageTableByTableName(query);
    }

    /** The stored columns of a table, by name in order. */
    static Map<String, TLrMetadataDetail> storedColumns(MetadataConfigService config, String table) {
        return stored(config, table).getTableDetailList().stream()
                .collect(Collectors.toMap(TLrMetadataDetail::getColumnName, c -> c, (a, b) -> a, TreeMap::new));
    }
}
