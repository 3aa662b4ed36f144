/*
 * Keeps one DynamicURLClassLoader per jar, cached under the jar's bare file name. loadJar
 * registers a loader, loadClass resolves classes through it, and unloadJarFile has the loader drop
 * the jar and then removes the entry.
 */
package com.garnedor.engine.compile.util.classloader.jarloader;

import java.io.File;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于热加载jar包工具类
 */
public class JarClassLoader {
    // 使用ConcurrentHashMap保存加载器
    private static final ConcurrentHashMap<String, DynamicURLClassLoader> LOADER_CACHE = new ConcurrentHashMap<>();
    // 日志
    private static final Logger logger = LoggerFactory.getLogger(JarClassLoader.class);

    // 加载jar包文件
    public static synchronized void loadJar(String jarFilePath) throws Exception {
        // 需要这个变量，保存到map才方便删除
        String key = FilenameUtils.getName(jarFilePath);
        // 检测是否已存在
        DynamicURLClassLoader urlClassLoader = LOADER_CACHE.get(key);
        // Keyed by file name alone, so a same-named jar from another directory is skipped.
        if (urlClassLoader != null) {
            return;
        }
        urlClassLoader = new DynamicURLClassLoader();
        // For /opt/libs/a.jar this gives jar:file:/opt/libs/a.jar!/, the archive root.
        URL jarUrl = new URL("jar:" + new File(jarFilePath).toURI().toURL() + "!/");
        urlClassLoader.addURLFile(jarUrl);
        logger.info("加载jar包文件" + jarUrl);
        // 保存加载器到map
        LOADER_CACHE.put(key, urlClassLoader);
    }

    // 加载类
    public static Class<?> loadClass(String jarFileName, String name) throws ClassNotFoundException {
        // Needs the bare name, such as a.jar, matching loadJar's key; a name that was never loaded
        // yields null.
        DynamicURLClassLoader urlClassLoader = LOADER_CACHE.get(jarFileName);
        if (urlClassLoader == null) {
            return null;
        }
        return urlClassLoader.loadClass(name);
    }

    // 卸载jar包文件
    public static void unloadJarFile(String jarFilePath) throws Exception {
        // 需要这个变量，保存到map才方便删除
        String key = FilenameUtils.getName(jarFilePath);
        DynamicURLClassLoader urlClassLoader = LOADER_CACHE.get(key);
        if (urlClassLoader == null) {
            return;
        }
        // Built exactly as in loadJar so it matches the URL added there.
        String jarStr = "jar:" + new File(jarFilePath).toURI().toURL() + "!/";
        urlClassLoader.unloadJarFile(jarStr);
        urlClassLoader = null;
        // Removing the entry lets a later loadJar for this name create a fresh loader.
        LOADER_CACHE.remove(key);
    }
}
