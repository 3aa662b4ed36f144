/*
 * Class loader that takes jar URLs at run time and delegates to the constructing thread's context
 * class loader first. addURLFile opens each jar through an uncached JarURLConnection and remembers
 * the JarFile under the URL's string form. unloadJarFile closes that JarFile and then the loader
 * itself.
 */
package com.garnedor.engine.compile.util.classloader.jarloader;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;

/**
 * 可动态加载、卸载jar包的类加载器
 */
public class DynamicURLClassLoader extends URLClassLoader {

    /**
     * Keyed by url.toString(), so unloadJarFile must receive that exact string to find the entry.
     */
    private final Map<String, JarFile> jarFiles = new ConcurrentHashMap<>();

    public DynamicURLClassLoader() {
        // Starts with no URLs; jars are added only through addURLFile.
        super(new URL[0], Thread.currentThread().getContextClassLoader());
    }

    // 加载jar包并缓存其JarFile，卸载时关闭
    public void addURLFile(URL url) throws IOException {
        // The cast needs a jar: URL such as jar:file:/x.jar!/. Any other scheme throws
        // ClassCastException before anything is stored.
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        // With caching off, the JarFile belongs to this connection alone, so closing it later does
        // not close a shared copy.
        connection.setUseCaches(false);
        jarFiles.put(url.toString(), connection.getJarFile());
        addURL(url);
    }

    // 卸载jar包
    public void unloadJarFile(String url) throws IOException {
        JarFile jarFile = jarFiles.remove(url);
        if (jarFile != null) {
            jarFile.close();
        }
        // Closes the whole loader, not just the removed jar. Classes not yet loaded from any of
        // its jars can no longer be found.
        close();
    }
}
