/*
 * Compiles submitted Java source at runtime, records each successful compile as a new numbered
 * version of a per-tenant class, and exports or imports those versions as serialized files. Every
 * compile entry point funnels into a String overload that extracts the fully qualified class name
 * and hands the source to ClassLoaderUtil. It then writes a ClassInfo row through
 * selectOrSaveClassInfo, a source snapshot in the resource version manager, a ClassVersion row, a
 * cached class loader and finally method rows. The patch number returned when the source is saved
 * becomes the class version, and export rebuilds the same coordinates from that number to fetch
 * the source back. ClassInfo, ClassVersion and method rows carry the caller's tenant id, and the
 * mapper lookups filter by it.
 */
package com.garnedor.engine.compile.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.engine.common.util.LrTenantUtil;
import com.garnedor.engine.compile.dao.ClassInfoMapper;
import com.garnedor.engine.compile.dao.ClassMethodMapper;
import com.garnedor.engine.compile.dao.ClassVersionMapper;
import com.garnedor.engine.compile.model.ClassInfo;
import com.garnedor.engine.compile.model.ClassMethod;
import com.garnedor.engine.compile.model.ClassResponse;
import com.garnedor.engine.compile.model.ClassVersion;
import com.garnedor.engine.compile.model.PretreatmentMethod;
import com.garnedor.engine.compile.service.ClassConfigService;
import com.garnedor.engine.compile.service.ClassInfoService;
import com.garnedor.engine.compile.service.ClassMethodService;
import com.garnedor.engine.compile.service.ClassVersionService;
import com.garnedor.engine.compile.service.PretreatmentMethodService;
import com.garnedor.engine.compile.util.classloader.ClassLoaderUtil;
import com.garnedor.engine.compile.util.classloader.DefaultClassLoader;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.engine.rvm.model.Coordinates;
import com.garnedor.engine.rvm.model.VersionResource;
import com.garnedor.engine.rvm.model.VersionStrategy;
import com.garnedor.engine.rvm.service.ResourceVersionManageService;
import com.garnedor.hussar.core.support.HttpKit;
import com.garnedor.hussar.core.util.DateUtil;
import com.garnedor.hussar.core.util.SerializeUtils;
import com.garnedor.hussar.core.util.ToolUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.serialization.ValidatingObjectInputStream;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Before;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 编译类配置 服务实现类
 * </p>
 *
 */
@Service
@DS("master")
public class ClassConfigServiceImpl extends ServiceImpl<ClassInfoMapper, ClassInfo> implements ClassConfigService {

    /**
     * Static because the static byteToFile helper logs through it.
     */
    private static Logger logger = LoggerFactory.getLogger(ClassConfigServiceImpl.class);

    // The class name is read from the source without its comments and string literals: the package
    // declaration, when there is one, opens it, and the first word "class" declares the class
    private static final Pattern COMMENT_OR_STRING = Pattern.compile("(?s)/\\*.*?\\*/|//[^\\n]*|\"(?:\\\\.|[^\"\\\\])*\"");

    /**
     * Used with lookingAt, so it only counts when the package clause is the first thing left after
     * comments are blanked, allowing leading whitespace; the captured name is trimmed before use.
     */
    private static final Pattern PACKAGE_DECLARATION = Pattern.compile("\\s*package\\s+([^;]+);");

    /**
     * The lookbehind rejects a preceding word character or dot, so Foo.class or a word such as
     * subclass is not taken as a declaration; the name runs to the first whitespace or opening
     * brace, e.g. "public class Rule{" gives Rule.
     */
    private static final Pattern CLASS_DECLARATION = Pattern.compile("(?<![\\w.])class\\s+([^\\s{]+)");

    /**
     * Batch-inserts the ClassMethod rows for ordinary classes that are compiled or imported.
     */
    private final ClassMethodService classMethodService;

    /**
     * Holds the source text of every compiled or imported class, addressed by type compile, the
     * class id as name, an empty label, major 1, minor 1 and a patch number it assigns.
     */
    private final ResourceVersionManageService resourceVersionManageService;

    /**
     * Finds an existing class id by full class path and tenant.
     */
    private final ClassInfoMapper classInfoMapper;

    private final ClassVersionService classVersionService;

    /**
     * Used only to change the description of an existing class.
     */
    private final ClassInfoService classInfoService;

    /**
     * Loads the versions referenced by the exported methods, filtered by tenant.
     */
    private final ClassVersionMapper classVersionMapper;

    /**
     * Loads the methods chosen for export by id within the tenant.
     */
    private final ClassMethodMapper classMethodMapper;

    /**
     * Stores the before/after methods found by the pretreatment compile.
     */
    private final PretreatmentMethodService pretreatmentMethodService;

    /**
     * Spring supplies every collaborator here, which lets all fields stay final.
     */
    @Autowired
    public ClassConfigServiceImpl(ResourceVersionManageService resourceVersionManageService, ClassMethodService classMethodService, ClassInfoMapper classInfoMapper, ClassVersionService classVersionService, ClassInfoService classInfoService, ClassVersionMapper classVersionMapper, ClassMethodMapper classMethodMapper, PretreatmentMethodService pretreatmentMethodService) {
        this.classMethodService = classMethodService;
        this.resourceVersionManageService = resourceVersionManageService;
        this.classInfoMapper = classInfoMapper;
        this.classVersionService = classVersionService;
        this.classInfoService = classInfoService;
        this.classVersionMapper = classVersionMapper;
        this.classMethodMapper = classMethodMapper;
        this.pretreatmentMethodService = pretreatmentMethodService;
    }

    /**
     * 编译java文件
     *
     * @param file java文件
     * @param description 类描述
     * @return 编译返回数据
     */
    @Override
    public List<ClassResponse> compileClass(File file, String description) throws EngineException {

        // Reads the whole file into memory in 1024-byte chunks; an IOException on open or read
        // becomes an EngineException naming the path.
        byte[] bytes = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
        } catch (IOException e) {
            throw new EngineException("Error:can't read class file ! " + file.getPath());
        }
        // Decoded as UTF-8 whatever the platform charset is, the same as the byte[] overload, then
        // handled by the String overload.
        String javaCode = new String(out.toByteArray(), Charset.forName("UTF-8"));
        return compileClass(javaCode, description);
    }

    /**
     * 编译java文件
     *
     * @param content java类编码的字节数组
     * @param description 类描述
     * @return 编译返回数据
     */
    @Override
    public List<ClassResponse> compileClass(byte[] content, String description) throws EngineException {

        // Same UTF-8 decoding as the File overload, so byte and file input behave alike.
        String javaCode = new String(content, Charset.forName("UTF-8"));
        return compileClass(javaCode, description);
    }

    /**
     * 编译java代码
     *
     * @param javaCode 类源码
     * @param description 类描述
     * @return 编译返回数据
     */
    @Override
    public List<ClassResponse> compileClass(String javaCode, String description) throws EngineException {

        // Type "1" marks an ordinary class, whose public methods each become an invocable entry.
        return compileClass(javaCode, description, "1");
    }

    /**
     * 编译java代码
     *
     * @param javaCode 类源码
     * @param description 类描述
     * @param type 类类型，1为普通类
     * @return 编译返回数据
     */
    @Override
    public List<ClassResponse> compileClass(String javaCode, String description, String type) throws EngineException {

        // Comments and string literals are replaced by a space before matching, so a "class" or
        // package word inside them cannot be mistaken for a declaration; the original javaCode,
        // not this stripped copy, is what gets compiled and stored.
        String code = COMMENT_OR_STRING.matcher(javaCode).replaceAll(" ");
        Matcher packageMatcher = PACKAGE_DECLARATION.matcher(code);
        Matcher classMatcher = CLASS_DECLARATION.matcher(code);
        // Only the first declaration counts, so when several classes appear the first one written
        // names the result; if none is found the name is empty and fullName is just the package
        // prefix, e.g. "a.b." or "".
        String name = classMatcher.find() ? classMatcher.group(1) : "";
        // Example: "package com.x;\n public class Rule {" yields name Rule and fullName
        // com.x.Rule; without a package clause fullName equals the bare name.
        String fullName = (packageMatcher.lookingAt() ? packageMatcher.group(1).trim() + "." : "") + name;

        // The returned map carries result ("1" on success), data (the DefaultClassLoader on
        // success, the error text otherwise) and class (the loaded Class, which may be null).
        Map<String, Object> map = ClassLoaderUtil.compileJavaCode(fullName, javaCode);
        String result = map.get("result").toString();
        List<ClassResponse> responses = new ArrayList<>();
        if ("1".equals(result)) {
            //查询是否存在相同完整类名的数据，存在则更新描述，否则保存新数据
            String classId = selectOrSaveClassInfo(fullName, name, description);
            // The source snapshot is saved before the ClassVersion row because the PATCH strategy
            // decides the version number; major and minor stay fixed at 1, so only the patch
            // distinguishes compiles of one class id.
            VersionResource versionResource = new VersionResource();
            versionResource.setType("compile");
            versionResource.setContent(javaCode);
            versionResource.setDescription(description);
            versionResource.setName(classId);
            versionResource.setMajor(1);
            versionResource.setMinor(1);
            versionResource.setLabel("");
            Coordinates coordinates = resourceVersionManageService.save(versionResource, VersionStrategy.PATCH);
            // This patch number links ClassVersion.classVersion to the stored source; export
            // rebuilds the coordinates from it.
            int version = coordinates.getPatch();
            ClassVersion classVersion = new ClassVersion();
            // versionId is a 32-character UUID with its dashes removed; it ties the method rows
            // below to this version.
            String versionId = UUID.randomUUID().toString().replace("-", "");
            classVersion.setClassId(classId);
            classVersion.setVersionId(versionId);
            classVersion.setClassVersion(version);
            classVersion.setClassPath(fullName);
            classVersion.setClassType(type);
            classVersion.setCreateTime(new Date());
            classVersion.setCreatorId(getUserId());
            classVersion.setTenantId(getTenantId());
            classVersion.setInUse("1");
            classVersionService.save(classVersion);

            //缓存类加载器
            ClassLoaderUtil.saveLoader(fullName, version, (DefaultClassLoader) map.get("data"));

            //类类型为1 普通类型
            if ("1".equals(type)) {
                // When no Class came back, no method rows are written and an empty list is
                // returned even though the version has been saved.
                Class clazz = (Class) map.get("class");

                List<ClassMethod> methodList = new ArrayList<>();
                if (clazz != null) {
                    // getDeclaredMethods lists only methods declared in this class, static ones
                    // included and inherited ones excluded; its order is unspecified, so the order
                    // of the responses can vary.
                    Method[] methods = clazz.getDeclaredMethods();

                    for (Method method : methods) {
                        int modifiers = method.getModifiers();
                        //只加载公共方法
                        if (Modifier.isPublic(modifiers)) {
                            // Each public method gets its own random methodId, which is both the
                            // ClassMethod key and the invokeId returned to the caller.
                            ClassMethod classMethod = new ClassMethod();
                            ClassResponse classResponse = new ClassResponse();
                            String methodId = UUID.randomUUID().toString().replace("-", "");
                            classMethod.setVersionId(versionId);
                            classMethod.setMethodId(methodId);
                            classMethod.setMethodName(method.getName());
                            classMethod.setTenantId(getTenantId());
                            methodList.add(classMethod);
                            classResponse.setClassName(fullName);
                            classResponse.setInvokeId(methodId);
                            classResponse.setMethodName(method.getName());
                            responses.add(classResponse);
                        }
                    }
                    // An empty batch is skipped, so a class without public methods writes no
                    // method rows.
                    if (methodList.size() > 0) {
                        classMethodService.saveBatch(methodList);
                    }
                }
            } else {
                // Types other than "1" return a single entry whose invokeId is the class id rather
                // than a method id, and no method rows are written.
                ClassResponse classResponse = new ClassResponse();
                classResponse.setInvokeId(classId);
                classResponse.setClassName(fullName);
                responses.add(classResponse);
            }

            return responses;
        } else {
            // On a failed compile nothing has been saved yet; the compiler message in data becomes
            // the exception text.
            throw new EngineException(map.get("data").toString());
        }
    }

    /**
     * 导出类
     *
     * @param idList 方法ID集合
     * @param response 响应
     */
    @Override
    public void exportCompileClass(List<String> idList, HttpServletResponse response) throws EngineException {

        // Export works from method ids: an empty list, or ids matching no method of the caller's
        // tenant, are rejected before anything is written to the response.
        if (ToolUtil.isEmpty(idList)) {
            throw new EngineException("Export data cannot be empty");
        }
        List<ClassMethod> methodList = classMethodMapper.getListByIds(idList, getTenantId());
        if (ToolUtil.isEmpty(methodList)) {
            throw new EngineException("Method data not exist");
        }
        // Groups methods by versionId while versionIds keeps each version once in first-seen
        // order, e.g. m1(v1), m2(v2), m3(v1) give {v1:[m1,m3], v2:[m2]} and [v1, v2].
        Map<String, List<ClassMethod>> map = new HashMap<>();
        List<String> versionIds = new ArrayList<>();
        for (ClassMethod classMethod : methodList) {
            String key = classMethod.getVersionId();
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<>());
                versionIds.add(key);
            }
            map.get(key).add(classMethod);
        }
        // A version not found for this tenant is left out, and its methods are not exported.
        List<ClassVersion> versionList = classVersionMapper.getListByIds(versionIds, getTenantId());
        if (ToolUtil.isEmpty(versionList)) {
            throw new EngineException("Data not exist");
        }

        List<Map<String, Object>> dataList = new ArrayList<>();
        for (ClassVersion classVersion : versionList) {
            Map<String, Object> dataMap = new HashMap<>();
            // Each exported entry carries the ClassVersion object itself, its selected methods and
            // its source, which importClass reads back under the same three keys.
            dataMap.put("class", classVersion);
            if (map.containsKey(classVersion.getVersionId())) {
                dataMap.put("methods", map.get(classVersion.getVersionId()));
            }
            // These coordinates mirror the ones used when the source was saved (type compile,
            // class id as name, empty label, major 1, minor 1), with the stored class version as
            // the patch.
            Coordinates coordinates = new Coordinates();
            coordinates.setType("compile");
            coordinates.setName(classVersion.getClassId());
            coordinates.setLabel("");
            coordinates.setMajor(1);
            coordinates.setMinor(1);
            coordinates.setPatch(classVersion.getClassVersion());
            VersionResource versionResource = resourceVersionManageService.get(coordinates);
            dataMap.put("javaCode", versionResource.getContent());
            dataList.add(dataMap);
        }
        //输出文件
        Map<String, Object> json = new HashMap<>();
        json.put("data", dataList);
        // importClass checks this marker before reading data.
        json.put("export_type", "compile_export");
        byte[] serializeData = SerializeUtils.serialize(json);
        // The name is compile_ plus a yyyyMMdd_HHmmss timestamp and the .lr extension.
        String fileName = "compile_" + DateUtil.format(new Date(), "yyyyMMdd_HHmmss") + ".lr";
        if (response == null) {
            response = HttpKit.getResponse();
        }
        byteToFile(serializeData,fileName,response);
    }

    /**
     * 导入类
     *
     * @param content 文件内容
     */
    @Override
    public List<ClassResponse> importClass(byte[] content) throws EngineException {

        List<ClassResponse> classResponses = new ArrayList<>();
        Map<String, Object> json;
        // Only the types an export writes are read back; any other type refuses the file
        try (ValidatingObjectInputStream in = new ValidatingObjectInputStream(new ByteArrayInputStream(content))) {
            // Accepts the containers and entity types an export holds plus Date, Integer and
            // Number for their fields; a field of another serializable type added to ClassVersion
            // or ClassMethod would be rejected here and make the import fail.
            in.accept(HashMap.class, ArrayList.class, ClassVersion.class, ClassMethod.class, Date.class, Integer.class, Number.class);
            json = (Map<String, Object>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new EngineException("Import type error");
        }
        // Only files marked compile_export, as exportCompileClass writes them, are accepted.
        String export_type = json.get("export_type").toString();
        if (!"compile_export".equals(export_type)) {
            throw new EngineException("Import type error");
        }
        // The casts below assume the layout written by exportCompileClass: each entry holds class
        // and javaCode, and methods when any were exported.
        List<Map<String, Object>> dataList = (List<Map<String, Object>>) json.get("data");
        for (Map<String, Object> data : dataList) {
            ClassVersion classVersion = (ClassVersion) data.get("class");
            String classPath = classVersion.getClassPath();
            // The simple name is the text after the last dot, e.g. com.x.Rule gives Rule; a path
            // without a dot is used whole because lastIndexOf returns -1.
            String name = classPath.substring(classPath.lastIndexOf(".") + 1);
            //完整类名如果存在则不插入，否则重新插入一个
            String classId = selectOrSaveClassInfo(classPath, name, "");

            // Import neither compiles nor caches a loader; it only stores the source as a new
            // patch version of the local class id, which replaces the class id carried in the
            // file.
            String javaCode = data.get("javaCode").toString();
            VersionResource versionResource = new VersionResource();
            versionResource.setType("compile");
            versionResource.setContent(javaCode);
            versionResource.setDescription("");
            versionResource.setName(classId);
            versionResource.setMajor(1);
            versionResource.setMinor(1);
            versionResource.setLabel("");
            Coordinates coordinates = resourceVersionManageService.save(versionResource, VersionStrategy.PATCH);
            int version = coordinates.getPatch();

            // The deserialized ClassVersion is reused as the new row: ids, version, tenant,
            // creator and time are replaced, while classPath, classType and inUse keep their
            // exported values.
            String versionId = UUID.randomUUID().toString().replace("-", "");
            classVersion.setVersionId(versionId);
            classVersion.setClassVersion(version);
            classVersion.setTenantId(getTenantId());
            classVersion.setCreatorId(getUserId());
            classVersion.setClassId(classId);
            classVersion.setCreateTime(new Date());
            classVersionService.save(classVersion);
            // The exported method objects are reused with fresh methodIds, the current tenant and
            // the new versionId, so they are inserted as new rows tied to this version.
            List<ClassMethod> classMethods = (List<ClassMethod>) data.get("methods");
            if (ToolUtil.isNotEmpty(classMethods)) {
                for (ClassMethod classMethod : classMethods) {
                    String methodId = UUID.randomUUID().toString().replace("-", "");
                    classMethod.setMethodId(methodId);
                    classMethod.setTenantId(getTenantId());
                    classMethod.setVersionId(versionId);

                    ClassResponse classResponse = new ClassResponse();
                    classResponse.setClassName(classVersion.getClassPath());
                    classResponse.setInvokeId(methodId);
                    classResponse.setMethodName(classMethod.getMethodName());
                    classResponses.add(classResponse);
                }
                classMethodService.saveBatch(classMethods);
            } else {
                // A version exported without methods still yields one entry, whose invokeId is the
                // new versionId and whose method name is empty.
                ClassResponse classResponse = new ClassResponse();
                classResponse.setClassName(classVersion.getClassPath());
                classResponse.setInvokeId(versionId);
                classResponse.setMethodName("");
                classResponses.add(classResponse);
            }

        }
        return classResponses;
    }

    /**
     * 导入类
     *
     * @param multipartFile 文件对象
     */
    @Override
    public List<ClassResponse> importClass(MultipartFile multipartFile) throws EngineException {

        // A failure reading the upload becomes an EngineException; import errors from the byte[]
        // overload pass through unchanged.
        try {
            byte[] bytes = multipartFile.getBytes();
            return importClass(bytes);
        } catch (IOException e) {
            throw new EngineException("MultipartFile fail to get bytes");
        }
    }

    /**
     * 预编译java文件
     *
     * @param engineName 引擎名称
     * @param serviceId 服务ID
     * @param file java文件
     * @param description 描述
     * @return 调用ID
     * @throws EngineException  异常
     */
    @Override
    public String compilePretreatmentClass(String engineName, String serviceId, File file, String description) throws EngineException {

        // Same whole-file UTF-8 read as compileClass(File).
        byte[] bytes = new byte[1024];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            int len;
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
        } catch (IOException e) {
            throw new EngineException("Error:can't read class file ! " + file.getPath());
        }
        String javaCode = new String(out.toByteArray(), Charset.forName("UTF-8"));
        return compilePretreatmentClass(engineName, serviceId, javaCode, description);
    }

    /**
     * 预编译java代码
     *
     * @param engineName 引擎名称
     * @param serviceId 服务ID
     * @param content java代码字节数组
     * @param description 描述
     * @return 调用ID
     * @throws EngineException  异常
     */
    @Override
    public String compilePretreatmentClass(String engineName, String serviceId, byte[] content, String description) throws EngineException {

        String javaCode = new String(content, Charset.forName("UTF-8"));
        return compilePretreatmentClass(engineName, serviceId, javaCode, description);
    }

    /**
     * 预编译java代码
     *
     * @param engineName 引擎名称
     * @param serviceId 服务ID
     * @param javaCode java代码
     * @param description 描述
     * @return 调用ID
     * @throws EngineException  异常
     */
    @Override
    public String compilePretreatmentClass(String engineName, String serviceId, String javaCode, String description) throws EngineException {

        // Class name extraction and compilation follow the ordinary compileClass path, with the
        // same stripping rules.
        String code = COMMENT_OR_STRING.matcher(javaCode).replaceAll(" ");
        Matcher packageMatcher = PACKAGE_DECLARATION.matcher(code);
        Matcher classMatcher = CLASS_DECLARATION.matcher(code);
        String name = classMatcher.find() ? classMatcher.group(1) : "";
        String fullName = (packageMatcher.lookingAt() ? packageMatcher.group(1).trim() + "." : "") + name;

        Map<String, Object> map = ClassLoaderUtil.compileJavaCode(fullName, javaCode);
        String result = map.get("result").toString();
        // Stays empty when the compile result carries no Class, so the caller then receives an
        // empty invoke id.
        String invokeId = "";
        if ("1".equals(result)) {
            //查询是否存在相同完整类名的数据，存在则更新描述，否则保存新数据
            String classId = selectOrSaveClassInfo(fullName, name, description);
            VersionResource versionResource = new VersionResource();
            versionResource.setType("compile");
            versionResource.setContent(javaCode);
            versionResource.setDescription(description);
            versionResource.setName(classId);
            versionResource.setMajor(1);
            versionResource.setMinor(1);
            versionResource.setLabel("");
            Coordinates coordinates = resourceVersionManageService.save(versionResource, VersionStrategy.PATCH);
            int version = coordinates.getPatch();
            ClassVersion classVersion = new ClassVersion();
            String versionId = UUID.randomUUID().toString().replace("-", "");
            classVersion.setClassId(classId);
            classVersion.setVersionId(versionId);
            classVersion.setClassVersion(version);
            classVersion.setClassPath(fullName);
            // Pretreatment classes are always recorded as type "1", unlike compileClass, which
            // takes the type from its caller.
            classVersion.setClassType("1");
            classVersion.setCreateTime(new Date());
            classVersion.setCreatorId(getUserId());
            classVersion.setTenantId(getTenantId());
            classVersion.setInUse("1");
            classVersionService.save(classVersion);

            //缓存类加载器
            ClassLoaderUtil.saveLoader(fullName, version, (DefaultClassLoader) map.get("data"));

            Class clazz = (Class) map.get("class");

            List<PretreatmentMethod> methodList = new ArrayList<>();
            if (clazz != null) {
                // One invokeId is shared by every before/after method of this class, so the
                // returned id addresses the whole set.
                invokeId = UUID.randomUUID().toString().replace("-", "");
                Method[] methods = clazz.getDeclaredMethods();
                for (Method method : methods) {
                    //预处理功能的方法添加了before或者after标签
                    if (method.getAnnotation(Before.class) != null || method.getAnnotation(After.class) != null) {
                        PretreatmentMethod pretreatmentMethod = new PretreatmentMethod();
                        String methodId = UUID.randomUUID().toString().replace("-", "");
                        pretreatmentMethod.setVersionId(versionId);
                        pretreatmentMethod.setMethodId(methodId);
                        pretreatmentMethod.setMethodName(method.getName());
                        pretreatmentMethod.setTenantId(getTenantId());
                        pretreatmentMethod.setCreateTime(new Date());
                        pretreatmentMethod.setCreatorId(getUserId());
                        pretreatmentMethod.setEngineName(engineName);
                        pretreatmentMethod.setEngineServiceId(serviceId);
                        pretreatmentMethod.setInvokeId(invokeId);
                        // A method carrying both annotations is recorded as before only.
                        if (method.getAnnotation(Before.class) != null) {
                            pretreatmentMethod.setMethodType("before");
                        } else {
                            pretreatmentMethod.setMethodType("after");
                        }
                        methodList.add(pretreatmentMethod);
                    }
                }

                if (methodList.size() > 0) {
                    pretreatmentMethodService.saveBatch(methodList);
                } else {
                    // This exception comes after the ClassInfo, source snapshot and ClassVersion
                    // have been saved and the loader has been cached.
                    throw new EngineException("Not found annotation before or after");
                }
            }
            return invokeId;
        } else {
            // Compile errors are reported exactly as in compileClass.
            throw new EngineException(map.get("data").toString());
        }
    }

    /**
     * Both helpers ask LrTenantUtil on every call; this service keeps no tenant or user state of
     * its own.
     */
    private String getTenantId() {
        return LrTenantUtil.getTenantId();
    }

    private String getUserId() {
        return LrTenantUtil.getUserId();
    }

    /**
     * 保存或者更新ClassInfo表数据
     *
     * @param classPath 类路径
     * @param name 类名称
     * @param description 类描述
     * @return classId 类id
     */
    private String selectOrSaveClassInfo(String classPath, String name, String description) {
        // Class identity is the full class path within a tenant: the same path in two tenants
        // gives two class ids.
        String tenantId = getTenantId();
        String classId = classInfoMapper.getClassIdByPath(classPath, tenantId);
        // A missing or empty id means no class with this path exists yet, so a new ClassInfo row
        // with a dashless UUID id is inserted through the inherited ServiceImpl.save.
        if (classId == null || "".equals(classId)) {
            ClassInfo classInfo = new ClassInfo();
            classId = UUID.randomUUID().toString().replace("-", "");
            classInfo.setClassId(classId);
            classInfo.setClassDescription(description);
            classInfo.setClassName(name);
            classInfo.setClassPath(classPath);
            classInfo.setCreateTime(new Date());
            classInfo.setTenantId(tenantId);
            classInfo.setCreatorId(getUserId());
            classInfo.setInUse("1");
            save(classInfo);
        } else {
            // An existing class changes its description only when a non-empty one is given, so
            // imports, which pass an empty description, and blank compiles leave it as it is.
            if (description != null && !"".equals(description)) {
                classInfoService.updateClassDescription(classId, description);
            }
        }
        return classId;
    }

    /**
     * 将字节数据写入临时文件并作为附件输出到响应
     */
    private static void byteToFile(byte[] contents, String fileName,  HttpServletResponse response) throws EngineException {
        String newFileName = fileName;
        // The temporary file sits in the D:\lr folder with a random UUID prefix, so two exports
        // with the same name write to different files.
        String filePath = "D:\\lr" + File.separator + UUID.randomUUID().toString().replace("-", "") + "_" + newFileName;
        File file = new File(filePath);
        // 如果目标文件所在的目录不存在，则创建父目录
        File path = file.getParentFile();
        // A failure to create the folder is only logged; the FileOutputStream below then fails and
        // is reported as an export error.
        if (!path.exists()) {
            logger.info("Folder not exist，create folder.path={}", path);
            boolean isCreated = path.mkdirs();
            if (!isCreated) {
                logger.error("Create folder fail，path={}", path);
            }
        }

        // The bytes are first copied into the temporary file and flushed, then the file is
        // reopened and streamed to the response.
        try (BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(contents)); //字节数组转换成二进制文件
             FileOutputStream fos = new FileOutputStream(file); //写入数据
             BufferedOutputStream output = new BufferedOutputStream(fos);) {
            byte[] buffer = new byte[1024];
            int length = bis.read(buffer);
            while (length != -1) {
                //写入文件
                output.write(buffer, 0, length);
                length = bis.read(buffer);
            }
            output.flush();

            // The file name is URL-encoded as UTF-8 for the Content-Disposition header, which
            // marks the response as an attachment.
            newFileName = URLEncoder.encode(fileName, "UTF-8");
            response.addHeader("Content-Disposition", "attachment;filename=" + newFileName);
            response.setContentType("multipart/form-data");
            try (BufferedInputStream fileInput = new BufferedInputStream(new FileInputStream(file), 10240);
                 BufferedOutputStream bos = new BufferedOutputStream(response.getOutputStream())) {
                int len = 0;
                byte[] buff = new byte[fileInput.available()];
                while ((len = fileInput.read(buff)) > 0) {
                    bos.write(buff, 0, len);
                    bos.flush();
                }
            }
        } catch (Exception e) {
            // Any failure, including setting headers or streaming, is logged with the path and
            // rethrown as a single EngineException.
            logger.error("Export file stream error，filePath={}", filePath, e);
            throw new EngineException("Export file stream error");
        } finally {
            //删除临时文件
            try {
                // The temporary file is deleted whether or not the export succeeded; a failed
                // delete is only logged, so it does not replace an export error already thrown.
                FileUtils.forceDelete(file);
            } catch (IOException e) {
                logger.error("File handle fail，filePath={}", filePath, e);
            }
        }
    }
}
