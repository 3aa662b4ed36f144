/*
 * Integration tests that start the whole application on a random port and drive ClassConfigService
 * end to end. Source given as text, bytes and files is compiled, versioned and stored through the
 * compile mappers, and the loaded classes are then looked up and invoked through ClassLoaderUtil.
 * Further tests cover pretreatment classes with AspectJ advice, export and import of compiled
 * classes, loading and unloading of versions and jars, the DbUtil SQL helper, and the HTTP port.
 * The tests share one database, so version checks are made relative to a first compile rather than
 * as absolute numbers.
 */
package com.garnedor.engine;

import com.garnedor.engine.compile.dao.ClassInfoMapper;
import com.garnedor.engine.compile.dao.ClassMethodMapper;
import com.garnedor.engine.compile.dao.ClassVersionMapper;
import com.garnedor.engine.compile.dao.PretreatmentMethodMapper;
import com.garnedor.engine.compile.model.ClassMethod;
import com.garnedor.engine.compile.model.ClassResponse;
import com.garnedor.engine.compile.model.ClassVersion;
import com.garnedor.engine.compile.model.PretreatmentMethod;
import com.garnedor.engine.compile.service.ClassConfigService;
import com.garnedor.engine.compile.util.classloader.ClassLoaderUtil;
import com.garnedor.engine.compile.util.classloader.jarloader.JarClassLoader;
import com.garnedor.engine.compile.util.db.DbUtil;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.hussar.core.util.SerializeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RANDOM_PORT starts a real servlet container, and its port is injected into port for the HTTP
 * test.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class CompileJobsTest {

    @Autowired
    private ClassConfigService classConfigService;
    @Autowired
    private ClassInfoMapper classInfoMapper;
    @Autowired
    private ClassVersionMapper classVersionMapper;
    @Autowired
    private ClassMethodMapper classMethodMapper;
    @Autowired
    private PretreatmentMethodMapper pretreatmentMethodMapper;
    @LocalServerPort
    private int port;

    /**
     * Builds a minimal compilation unit: the package line, then one public class whose braces wrap
     * the given body.
     */
    private static String source(String pkg, String name, String body) {
        return "package " + pkg + ";\npublic class " + name + " {\n" + body + "\n}\n";
    }

    // head padded with spaces to 1023 bytes, so the first wide character of tail spans the 1024-byte read chunks
    private static String straddling(String head, String tail) {
        StringBuilder sb = new StringBuilder(head);
        // Counts UTF-8 bytes rather than chars, because the boundary is a byte offset; a head that
        // is already 1023 bytes or longer is left as it is.
        while (sb.toString().getBytes(StandardCharsets.UTF_8).length < 1023) {
            sb.append(' ');
        }
        return sb + tail;
    }

    /**
     * Resolves a response's invoke id to its method row, then to that row's version row, and
     * returns the class version number.
     */
    private int versionOf(ClassResponse response) {
        ClassMethod method = classMethodMapper.selectById(response.getInvokeId());
        return classVersionMapper.selectById(method.getVersionId()).getClassVersion();
    }

    @Test
    void compilesFromStringBytesAndFileAndCachesTheLoader() throws Exception {
        // The class has two public methods and one private one; only the public ones are expected
        // back, one response each.
        String code = source("demo.one", "Greeter", "public String hi() { return \"hi\"; }\npublic int two() { return 2; }\nprivate void hidden() {}");
        List<ClassResponse> fromString = classConfigService.compileClass(code, "greets");
        assertEquals(2, fromString.size());
        assertEquals("demo.one.Greeter", fromString.get(0).getClassName());
        ClassMethod method = classMethodMapper.selectById(fromString.get(0).getInvokeId());
        ClassVersion version = classVersionMapper.selectById(method.getVersionId());
        // The description passed to compileClass is stored on the class row, which is reached from
        // the method through its version.
        assertEquals("greets", classInfoMapper.selectById(version.getClassId()).getClassDescription());
        // The compiled class is loaded by name and version and invoked reflectively, which proves
        // it is usable and not merely stored.
        Object greeter = ClassLoaderUtil.getObjByClassName("demo.one.Greeter", version.getClassVersion());
        assertEquals("hi", greeter.getClass().getMethod("hi").invoke(greeter));

        List<ClassResponse> fromBytes = classConfigService.compileClass(code.getBytes(StandardCharsets.UTF_8), "");
        // Recompiling the same class, here from bytes with an empty description, adds one version;
        // the file compile below adds a second one.
        assertEquals(version.getClassVersion() + 1, versionOf(fromBytes.get(0)));
        Path file = Files.createTempFile("Greeter", ".java");
        Files.write(file, code.getBytes(StandardCharsets.UTF_8));
        assertEquals(version.getClassVersion() + 2, versionOf(classConfigService.compileClass(file.toFile(), "").get(0)));
        Path wide = Files.createTempFile("Wide", ".java");
        // The method name's first multi-byte character straddles the 1024-byte read boundary, so
        // getting the full name back proves the file reader does not split it.
        Files.write(wide, straddling("package demo.one;\npublic class Wide {\npublic String ", "\u540d\u5b57() { return \"\u540d\"; }\n}\n").getBytes(StandardCharsets.UTF_8));
        assertEquals("\u540d\u5b57", classConfigService.compileClass(wide.toFile(), "").get(0).getMethodName());

        // A line comment between the package and the class still yields the full name
        // demo.classes.Listed, and source with no package yields just the simple name.
        assertEquals("demo.classes.Listed", classConfigService.compileClass("package demo.classes;\n// one class\npublic class Listed {\npublic int one() { return 1; }\n}\n", "").get(0).getClassName());
        assertEquals("Loose", classConfigService.compileClass("public class Loose {\npublic int one() { return 1; }\n}\n", "").get(0).getClassName());
        int open = new File("/proc/self/fd").list().length; // a compile leaves none of the jars it read open
        for (int i = 0; i < 3; i++) {
            classConfigService.compileClass(code, "");
        }
        // Counting entries under /proc/self/fd makes this check Linux-only; the bound allows at
        // most two extra descriptors across three compiles.
        assertTrue(new File("/proc/self/fd").list().length < open + 3);

        // With the extra argument "2", a single response comes back, and its invoke id is the
        // class id stored for demo.one.Plain under tenant1; Plain has no methods at all.
        List<ClassResponse> other = classConfigService.compileClass(source("demo.one", "Plain", ""), "", "2");
        assertEquals(1, other.size());
        assertEquals(classInfoMapper.getClassIdByPath("demo.one.Plain", "tenant1"), other.get(0).getInvokeId());
    }

    @Test
    void sourceThatDoesNotCompileGivesJavacMessage() {
        EngineException e = assertThrows(EngineException.class,
                () -> classConfigService.compileClass(source("demo.bad", "Broken", "int x = \"text\";"), ""));
        // The EngineException message carries javac's own diagnostic text, and the same message
        // serves as the assertion's failure text.
        assertTrue(e.getMessage().contains("incompatible types"), e.getMessage());
    }

    @Test
    void compilesPretreatmentClassAndStoresItsAdvice() throws Exception {
        String code = "package demo.pre;\nimport org.aspectj.lang.annotation.*;\npublic class Hooks {\n"
                + "@Before(\"x()\") public void first() {}\n@After(\"x()\") public void last() {}\npublic void plain() {}\n}\n";
        // compilePretreatmentClass returns the invoke id that keys the stored advice rows, which
        // are then looked up by the invoke_id column.
        String invokeId = classConfigService.compilePretreatmentClass("engine", "svc1", code, "hooks");
        Map<String, Object> byInvoke = new HashMap<>();
        byInvoke.put("invoke_id", invokeId);
        List<PretreatmentMethod> stored = pretreatmentMethodMapper.selectByMap(byInvoke);
        // Only the @Before and @After methods are stored, typed "before" and "after" and tagged
        // with engine service id svc1; plain is left out.
        assertEquals(2, stored.size());
        for (PretreatmentMethod m : stored) {
            assertEquals("first".equals(m.getMethodName()) ? "before" : "after", m.getMethodType());
            assertEquals("svc1", m.getEngineServiceId());
        }
        EngineException e = assertThrows(EngineException.class, () -> classConfigService.compilePretreatmentClass(
                "engine", "svc1", source("demo.pre", "NoHooks", "public void plain() {}"), ""));
        // A class with neither annotation is refused with exactly this message.
        assertEquals("Not found annotation before or after", e.getMessage());
        Path wide = Files.createTempFile("WideHooks", ".java");
        Files.write(wide, straddling("package demo.pre;\nimport org.aspectj.lang.annotation.*;\npublic class WideHooks {\n@Before(\"x()\") public void ",
                "\u540d\u5b57() {}\n}\n").getBytes(StandardCharsets.UTF_8));
        // The file overload is given the same byte-boundary case as the compile test above.
        byInvoke.put("invoke_id", classConfigService.compilePretreatmentClass("engine", "svc2", wide.toFile(), ""));
        assertEquals("\u540d\u5b57", pretreatmentMethodMapper.selectByMap(byInvoke).get(0).getMethodName());
    }

    @Test
    void exportsAndImportsCompiledClasses() throws Exception {
        List<ClassResponse> compiled = classConfigService.compileClass(source("demo.exp", "Exported", "public int one() { return 1; }"), "");
        MockHttpServletResponse response = new MockHttpServletResponse();
        classConfigService.exportCompileClass(Collections.singletonList(compiled.get(0).getInvokeId()), response);
        // The export is written to the servlet response as an attachment whose file name starts
        // with compile_ and ends with .lr; its body bytes are fed back into import.
        assertTrue(response.getHeader("Content-Disposition").matches("attachment;filename=compile_.*\\.lr"));
        byte[] exported = response.getContentAsByteArray();

        // Importing the exported bytes gives one response for the single exported method and a new
        // version; the multipart route below adds another version.
        List<ClassResponse> imported = classConfigService.importClass(exported);
        assertEquals(1, imported.size());
        assertEquals("one", imported.get(0).getMethodName());
        assertEquals(versionOf(compiled.get(0)) + 1, versionOf(imported.get(0)));
        List<ClassResponse> fromFile = classConfigService.importClass(new MockMultipartFile("file", exported));
        assertEquals(versionOf(compiled.get(0)) + 2, versionOf(fromFile.get(0)));

        // An empty id list is refused with this message.
        assertEquals("Export data cannot be empty", assertThrows(EngineException.class,
                () -> classConfigService.exportCompileClass(Collections.emptyList(), response)).getMessage());
        Map<String, Object> wrong = new HashMap<>();
        // Import reads export_type from the serialized map and rejects a type it does not accept.
        wrong.put("export_type", "other");
        assertEquals("Import type error", assertThrows(EngineException.class,
                () -> classConfigService.importClass(SerializeUtils.serialize(wrong))).getMessage());
        wrong.put("export_type", "compile_export"); // a type no export writes
        wrong.put("data", new LinkedList<>());
        assertEquals("Import type error", assertThrows(EngineException.class,
                () -> classConfigService.importClass(SerializeUtils.serialize(wrong))).getMessage());
    }

    @Test
    void loadsAndUnloadsCompiledClassVersions() throws Exception {
        List<ClassResponse> compiled = classConfigService.compileClass(source("demo.load", "Counter", "public int next() { return 7; }"), "");
        int version = versionOf(compiled.get(0));
        // loadClass returns null, rather than throwing, for a version that was never compiled.
        assertEquals("demo.load.Counter", ClassLoaderUtil.loadClass("demo.load.Counter", version).getName());
        assertNull(ClassLoaderUtil.loadClass("demo.load.Counter", version + 1));
        ClassLoaderUtil.unLoadClass("demo.load.Counter", version);
        // After unLoadClass, the same name and version give no instance.
        assertNull(ClassLoaderUtil.getObjByClassName("demo.load.Counter", version));
    }

    @Test
    void loadsAndUnloadsAJar(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
        Files.write(dir.resolve("Packed.java"), "package jarred; public class Packed {}".getBytes(StandardCharsets.UTF_8));
        // The system javac compiles the class into the temp dir; run returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), dir.resolve("Packed.java").toString()));
        File jar = dir.resolve("packed.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("jarred/Packed.class"));
            out.write(Files.readAllBytes(dir.resolve("jarred/Packed.class")));
        }
        JarClassLoader.loadJar(jar.getAbsolutePath());
        // Classes from a loaded jar are looked up by the jar's file name plus the class name,
        // while load and unload take the full path.
        assertEquals("jarred.Packed", JarClassLoader.loadClass("packed.jar", "jarred.Packed").getName());
        JarClassLoader.unloadJarFile(jar.getAbsolutePath());
        assertNull(JarClassLoader.loadClass("packed.jar", "jarred.Packed"));
    }

    @Test
    void dbUtilRunsSqlOnThePlatformDatabase() throws Exception {
        // The DDL uses NUMBER and VARCHAR2, so the platform database behind DbUtil accepts
        // Oracle-style types.
        DbUtil.run("CREATE TABLE DBUTIL_T (ID NUMBER(10), NAME VARCHAR2(20))");
        assertTrue(DbUtil.insert("INSERT INTO DBUTIL_T VALUES (?, ?)", 1, "a"));
        assertTrue(DbUtil.insert("INSERT INTO DBUTIL_T VALUES (?, ?)", 2, "b"));
        assertTrue(DbUtil.update("UPDATE DBUTIL_T SET NAME = ? WHERE ID = ?", "c", 2));
        assertEquals("c", DbUtil.selectOne("SELECT NAME FROM DBUTIL_T WHERE ID = ?", 2).get("NAME"));
        assertTrue(DbUtil.delete("DELETE FROM DBUTIL_T WHERE ID = ?", 1));
        // Deleting a row that is already gone returns false, because no row matches.
        assertFalse(DbUtil.delete("DELETE FROM DBUTIL_T WHERE ID = ?", 1));
        // selectOne gives null, not an empty map, when no row matches.
        assertNull(DbUtil.selectOne("SELECT NAME FROM DBUTIL_T WHERE ID = ?", 1));
        // each call gives its connection back to the pool: more calls than the pool holds
        for (int i = 0; i < 10; i++) {
            assertEquals(1, DbUtil.selectAll("SELECT * FROM DBUTIL_T").size());
        }
    }

    @Test
    void startedProgramServesItsPort() throws Exception {
        // A 404 on the root path still proves that the embedded server answers on the injected
        // port.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
        assertNotNull(connection.getHeaderFields());
        assertEquals(404, connection.getResponseCode());
    }
}
