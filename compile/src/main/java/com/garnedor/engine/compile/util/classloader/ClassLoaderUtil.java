/*
 * Compiles a Java source string in memory with the system compiler, defines the result through a
 * fresh DefaultClassLoader, and caches those loaders per class name and tenant so that classes and
 * instances can later be fetched by version. A static initializer sets the shared state first: the
 * compiler, the parent loader, the cache service, the Windows flag, the compile root and a
 * classpath string gathered from the running JVM. compileJavaCode passes that classpath and the
 * output path to javac as options. saveLoader stores a loader under class name plus version, and
 * getObjByClassName, loadClass and unLoadClass find it again with the same class name, version and
 * current tenant.
 */
package com.garnedor.engine.compile.util.classloader;

import com.garnedor.engine.common.service.LrCacheService;
import com.garnedor.engine.common.service.impl.LrEhCacheServiceImpl;
import com.garnedor.engine.common.service.impl.LrRedisCacheServiceImpl;
import com.garnedor.engine.common.util.LrTenantUtil;
import com.garnedor.engine.metadata.exception.EngineException;
import com.garnedor.hussar.core.util.SpringContextHolder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

/**
 * <pre>DESC:动态编译clss文件需要的工具方法集合
 *</pre>
 *
 **/

public class ClassLoaderUtil {

	/**
	 * Parent of every DefaultClassLoader that compileJavaCode creates, captured once as the
	 * context loader of the thread that first initializes this class.
	 */
	private static ClassLoader parentClassLoader;
	private static JavaCompiler javaCompiler;
	/**
	 * Passed to javac after -classpath; it is built only once in the static block and stays null
	 * if that block fails before buildClassPath.
	 */
	private static String classpath = null;
	/**
	 * Compile root; getCompilePath fills it when blank, and a value containing ".jar" redirects
	 * compiler output to getExtCompilePath.
	 */
	private static String compilePath = "";
	private static boolean isWindowsFlag = false;
	private static final Logger logger = LoggerFactory.getLogger(ClassLoaderUtil.class);
	/**
	 * Holds, for each class name and tenant, a LinkedHashMap from version key to loader under the
	 * "lr-compile-class" region.
	 */
	private static LrCacheService cacheService;
	
	static{
		javaCompiler = ToolProvider.getSystemJavaCompiler();
		parentClassLoader = Thread.currentThread().getContextClassLoader();
		try{
			// The Redis-backed cache is tried first; if fetching that bean throws, the
			// Ehcache-backed one is used instead.
			cacheService = SpringContextHolder.getBean(LrRedisCacheServiceImpl.class);
		}catch (Exception e){
			cacheService = SpringContextHolder.getBean(LrEhCacheServiceImpl.class);
		}
		try{
			String os = System.getProperty("os.name"); 
			if(os.toLowerCase().startsWith("win")){  
				isWindowsFlag = true;
			} 
			// Order matters: buildClassPath reads compilePath, and getJvmLoadJarPath reads
			// isWindowsFlag, so both are set first. Any exception here is only printed.
			ClassLoaderUtil.getCompilePath();
			ClassLoaderUtil.buildClassPath();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static String getClasspath(){
		return classpath;
	}
	
	public static String getClassFilePath(String classPath) throws EngineException{
		// In a packaged deployment the class file is looked for under the same external directory
		// that compileJavaCode uses for -d, e.g. "a.b.C" becomes "<dir>a/b/C.class".
		if(compilePath.contains(".jar")){
			return getClassdoptions() + classPath.replace(".", "/") + ".class";
		}
		return getCompilePath() + classPath.replace(".", "/") + ".class";
	}
	
	/**
	 * 获取编译路径
	 */
	public static String getCompilePath() throws EngineException{
		if(StringUtils.isBlank(compilePath)){
			// getResource("") gives the URL of the class-path root, and its path part becomes the
			// compile root, e.g. one ending in "/classes/" when running from a classes directory.
			compilePath = ClassUtils.getDefaultClassLoader().getResource("").getPath();
		}

		return compilePath; 
	}

	/**
	 * 设置编译路径
	 */
	public static void setCompilePath(String compilePath) {
		// buildClassPath is not run again, so classpath keeps the entries derived from the earlier
		// root.
		ClassLoaderUtil.compilePath = compilePath;
	}
			
	/**
	 * 构造编译需要的classpath
	 */
	private static void buildClassPath() throws EngineException{
		classpath = null;
		StringBuilder sb = new StringBuilder();
		// With fewer than 10 JVM entries, the compile root and every jar in a sibling lib
		// directory are added, e.g. ".../WEB-INF/classes/" gives ".../WEB-INF/lib/".
		int jarCount = getJvmLoadJarPath(sb);
		if(jarCount < 10){
			String libPath = compilePath.replace("/classes/", "/lib/");
			sb.append(compilePath).append(File.pathSeparator);
			sb.append(listJarFile(libPath));
		}
		classpath = sb.toString();
	}

	
	/**
	 * 获取jvm加载的jar包和class路径
	 */
	public static int getJvmLoadJarPath(StringBuilder sb){
		// Number of entries appended; each entry is followed by File.pathSeparator, trailing one
		// included.
		int count = 0;
		ClassLoader classLoader = ClassLoader.getSystemClassLoader();
		if (classLoader instanceof URLClassLoader) {
			URLClassLoader urlClassLoader = (URLClassLoader)classLoader;
			URL[] urls = urlClassLoader.getURLs();
			for(URL url: urls) {
				count = count + 1;
				sb.append(url.getFile()).append(File.pathSeparator);
			}		
			// When the system loader lists fewer than 10 URLs, this class's own loader's URLs are
			// appended as well and counted.
			if(count < 10){
				// 从当前loader获取
				urlClassLoader = (URLClassLoader)ClassLoaderUtil.class.getClassLoader();
				urls = urlClassLoader.getURLs();
				for(URL url: urls) {
					count = count + 1;
					sb.append(url.getFile()).append(File.pathSeparator);
				}	
			}
		}else{
			// 如果是其他的，尝试读META-INF的信息
			ClassLoader classLoaderForClass = ClassLoaderUtil.class.getClassLoader();
			Enumeration<URL> paths = null;
			try {
				paths = classLoaderForClass.getResources("META-INF");
				while (paths.hasMoreElements()) {
		            String path = paths.nextElement().toString();
		            if(path.contains("jdk")){
		            	continue;
		            }
		            // Trace on Unix: "jar:file:/opt/app/x.jar!/META-INF" loses everything up to
		            // "file:", giving "/opt/app/x.jar!/META-INF", then everything from
		            // "!/META-INF", giving "/opt/app/x.jar". On Windows "file:/" is dropped so
		            // "C:/..." keeps its drive letter.
		            if(path.contains("file:/")){
		            	if(isWindowsFlag){
			            	path = StringUtils.substringAfter(path, "file:/");
		            	}else{
		            		path =StringUtils.substringAfter(path, "file:");
		            	}
		            }
		            if(path.contains("!/META-INF")){
		            	path = StringUtils.substringBefore(path, "!/META-INF");
		            }
		            // Only directory results still hold META-INF here, e.g.
		            // "/opt/app/classes/META-INF" is cut at the last slash to "/opt/app/classes".
		            if(path.contains("META-INF")){
		            	path = StringUtils.substringBeforeLast(path, "/");
		            }
		            sb.append(path).append(File.pathSeparator);
		            count = count + 1;
		        }
			} catch (IOException e) {
				e.printStackTrace();
			}					
		}
		return count;
	}
	
	/**
	 * 列出路径下所有jar包文件
	 */
	public static StringBuilder listJarFile(String path){
		// A missing path or a plain file yields an empty builder; only top-level .jar files are
		// listed, each followed by File.pathSeparator, and subdirectories are not searched.
		StringBuilder sb = new StringBuilder();
		File file = new File(path);
		if(!file.exists()){
			return sb;
		}
		if(file.isDirectory()){
			File[] dirFiles = file.listFiles();
			for(File f: dirFiles){
				if(f.isDirectory()){
					continue;
				}
				if(f.getName().endsWith(".jar")){
					sb.append(f.getAbsolutePath()).append(File.pathSeparator);
				}
			}
		}
		return sb;
	}
	
	/**
	 * 获取文件管理类，非缓存时，创建class文件
	 */
	public static DefaultClassFileManager getFileManager(DiagnosticCollector<JavaFileObject> diagnostics, boolean creatClass){
		// A new standard file manager per call; creatClass is handed to DefaultClassFileManager
		// together with it.
		StandardJavaFileManager fm = javaCompiler.getStandardFileManager(diagnostics, null, null);
		return new DefaultClassFileManager(fm, creatClass);
	}
	
	/**
	 * 编译java代码 返回编译结果
	 */
	public static Map<String, Object> compileJavaCode(String fullClassName, String javaCode) throws EngineException{
		// creatClass false means the class is defined from the bytes held by the file manager
		// rather than read back from disk.
		return compileJavaCode(fullClassName, javaCode, false);
	}
	
	/**
	 * 编译java代码 返回编译结果
	 */
	public static Map<String, Object> compileJavaCode(String fullClassName, String javaCode, boolean creatClass) throws EngineException{
		Map<String, Object> map = new HashMap<String, Object>();
		// A new loader per compilation lets the same class name be defined again, since one loader
		// cannot define a name twice.
		DefaultClassLoader defaultClassLoader = new DefaultClassLoader(parentClassLoader);
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		DefaultClassFileManager fileManager = getFileManager(diagnostics, creatClass);
		List<JavaFileObject> jfiles = new ArrayList<JavaFileObject>();
		jfiles.add(new DefaultJavaFileObject(fullClassName, javaCode));
		
		List<String> options = new ArrayList<String>();
		options.add("-encoding");
		options.add("UTF-8"); // 设置编译环境的编码为UTF-8
		options.add("-d");
		// Output directory is the compile root, or the external classes directory under user.dir
		// when the root lies inside a jar.
		options.add(getClassdoptions());
		options.add("-classpath");
		options.add(classpath);
		JavaCompiler.CompilationTask task = javaCompiler.getTask(null, fileManager, diagnostics, options, null,
				jfiles);
		boolean success = task.call();
		// the standard file manager keeps the class path's jars open until it is closed
		try {
			// The file manager is closed before loading; the in-memory class object is still read
			// from it afterwards.
			fileManager.close();
		} catch (IOException e) {
			throw new EngineException(fullClassName + " can not close file manager");
		}
		// Success gives "result" "1", "data" the loader and "class" the class, which is null when
		// loadClassByName finds no file; failure gives "result" "0" and "data" the joined
		// diagnostics.
		if (success) {
			Class<?> clazz;
			if(!creatClass){
				DefaultJavaClassObject jco = fileManager.getJavaClassObject();
				clazz = defaultClassLoader.loadClass(fullClassName, jco);
			}else{
				clazz = defaultClassLoader.loadClassByName(fullClassName);
			}
			map.put("result", "1");
			map.put("data", defaultClassLoader);
			map.put("class", clazz);
		} else {
			String error = "";
			// Every collected diagnostic, warnings included, is appended in order.
			for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
				error = error + compilePrint(diagnostic);
			}
			map.put("result", "0");
			map.put("data", error);
		}
		return map;
	}
	
	/**
	 * 获取编译需要的输出路径
	 * 支持两种模式，开发在修改源代码后的输出路径（classes目录）
	 * 支持部署后的编译输出路径
	 */
	public static String getClassdoptions(){
		String outputPath = compilePath;
		if(outputPath.contains(".jar")){
			outputPath = getExtCompilePath();
		}
		// On Windows a path such as "/C:/app/classes/" becomes "C:/app/classes/".
		if(isWindowsFlag){
			if(outputPath.startsWith("/")){
				outputPath = StringUtils.substringAfter(outputPath, "/");
			}
		}
		return outputPath;
	}
	
	/**
	 * 当部署在jar包的情况下，使用外部class加载
	 */
	public static String getExtCompilePath(){
		// Relative to the process working directory; the directory is created when absent.
		String path = System.getProperty("user.dir") + "/classes/";
		File file = new File(path);
		// 创建文件路径
		if(!file.exists()){
			file.mkdirs();
		}
	    return path;
	}
	

	public static String encode(String text) throws EngineException{
		try{
			// Form-encodes as UTF-8, e.g. a space becomes "+"; the checked exception is rethrown
			// as EngineException.
			return URLEncoder.encode(text,"utf-8");
		}catch(UnsupportedEncodingException e){
			throw new EngineException(text + " can not encode to utf-8");
		}
	}
	
	/**
	 * 编译信息打印出来
	 */
	private static String compilePrint(Diagnostic<? extends JavaFileObject> diagnostic){
		// All fields go to standard output, but only code, kind, message, line and column go into
		// the returned fragment, each closed by "]" and an HTML line-break tag.
		System.out.println("Code:" + diagnostic.getCode());
		System.out.println("Kind:" + diagnostic.getKind());
		System.out.println("Position:" + diagnostic.getPosition());
		System.out.println("Start Position:" + diagnostic.getStartPosition());
		System.out.println("End Position:" + diagnostic.getEndPosition());
		System.out.println("Source:" + diagnostic.getSource());
		System.out.println("Message:" + diagnostic.getMessage(null));
		System.out.println("LineNumber:" + diagnostic.getLineNumber());
		System.out.println("ColumnNumber:" + diagnostic.getColumnNumber());
		return diagnostic.getCode() + "]<br>" + diagnostic.getKind() + "]<br/>" + diagnostic.getMessage(null)
		+ "]<br>" + diagnostic.getLineNumber() + "]<br/>" + diagnostic.getColumnNumber() + "]<br/>";
	}

	/**
	 * 根据类名反射实例化对象。
	 *
	 */
	public static Object getObjByClassName(String className, int version) {
		// mapKey groups every version of a class for one tenant; the inner key appends the version
		// directly, e.g. "a.b.C" and 3 give "a.b.C3".
		String mapKey = className + "_" + getTenantId();
		String key = className + String.valueOf(version);
		LinkedHashMap<String, DefaultClassLoader> linkedHashMap = (LinkedHashMap) cacheService.get("lr-compile-class", mapKey);
		if (linkedHashMap == null) {
			return null;
		}
		DefaultClassLoader classLoader = linkedHashMap.get(key);
		try {
			if (classLoader != null) {
				// forName with initialize true runs static initializers; newInstance needs an
				// accessible no-argument constructor, and any failure is logged and returns null.
				Class clazz = Class.forName(className, true, classLoader);
				return clazz.newInstance();
			} else {
				logger.info(className + " is not exist");
				return null;
			}
		} catch (ClassNotFoundException e) {
			logger.info(className + " is not exist");
			return null;
		} catch (IllegalAccessException | InstantiationException e) {
			logger.info("Get object exception");
			return null;
		}

	}
	/**
	 * Same lookup as getObjByClassName but returns the Class without instantiating; null when the
	 * map, loader or class is missing.
	 */
	public static Class loadClass(String className, int version) {
		String mapKey = className + "_" + getTenantId();
		String key = className + String.valueOf(version);
		LinkedHashMap<String, DefaultClassLoader> linkedHashMap = (LinkedHashMap) cacheService.get("lr-compile-class", mapKey);
		if (linkedHashMap == null) {
			return null;
		}
		DefaultClassLoader  classLoader = linkedHashMap.get(key);
		try {
			Class clazz = null;
			if(classLoader != null){
				clazz = Class.forName(className,true,classLoader);
			}
			return clazz;
		} catch (ClassNotFoundException e) {
			logger.info(className + " is not exist");
			return null;
		}
	}


	/**
	 * 根据类名卸载class。
	 *
	 */
	public static synchronized void unLoadClass(String className, int version) {
		String mapKey = className + "_" + getTenantId();
		String key = className + String.valueOf(version);
		LinkedHashMap<String, DefaultClassLoader> linkedHashMap = (LinkedHashMap) cacheService.get("lr-compile-class", mapKey);
		if (linkedHashMap == null) {
			return;
		}
		DefaultClassLoader classLoader  = linkedHashMap.get(key);
		if(classLoader == null){
			return;
		}
		classLoader = null;
		// Only this version's entry is dropped; other versions of the class remain.
		linkedHashMap.remove(key);
	}



	/**
	 * 保存装载器
	 *
	 */
	public static synchronized void saveLoader(String className, int version,DefaultClassLoader defaultClassLoader) {
		String mapKey = className + "_" + getTenantId();
		LinkedHashMap<String, DefaultClassLoader> linkedHashMap = (LinkedHashMap) cacheService.get("lr-compile-class", mapKey);
		String key = className + String.valueOf(version);
		if (linkedHashMap == null) {
			linkedHashMap = new LinkedHashMap<>();
			linkedHashMap.put(key, defaultClassLoader);
			cacheService.put("lr-compile-class", mapKey, linkedHashMap);
		} else {
			// At most 5 versions are kept: when full, the earliest-inserted entry goes, e.g.
			// saving version 6 after 1 to 5 drops 1. Re-saving an existing key while full still
			// evicts the eldest, and the replaced key keeps its position.
			if (linkedHashMap.size() >= 5) {
				Map.Entry<String, DefaultClassLoader> entry = linkedHashMap.entrySet().iterator().next();
				linkedHashMap.remove(entry.getKey());
			}
			linkedHashMap.put(key,  defaultClassLoader);
		}
	}

	/**
	 * 获取当前线程的tenantId
	 *
	 * @return 当前线程tenantId
	 */
	private static String getTenantId() {
		// Tenant id taken for the current thread, so cache lookups differ between tenants.
		return LrTenantUtil.getTenantId();
	}
}
