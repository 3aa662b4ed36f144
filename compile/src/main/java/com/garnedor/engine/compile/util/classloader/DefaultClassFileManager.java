/*
 * Wraps the compiler's standard file manager so compiled classes can be kept in memory. When
 * creatClass is true, output requests pass to the wrapped manager unchanged. Otherwise each output
 * becomes a DefaultJavaClassObject buffer, and the top-level one is kept for getJavaClassObject to
 * read after compilation.
 */
package com.garnedor.engine.compile.util.classloader;

import java.io.IOException;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.JavaFileObject.Kind;
import javax.tools.StandardJavaFileManager;

/**
 * 编译文件管理类：非生成class文件时，字节码保存在内存中
 */
public class DefaultClassFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {

	/**
	 * True sends class output to the wrapped standard manager; false keeps it in memory.
	 */
	private final boolean creatClass;

	/**
	 * Null until the compiler asks for output of a top-level class in memory mode. It stays null
	 * whenever creatClass is true.
	 */
	private DefaultJavaClassObject javaClassObject;

	public DefaultClassFileManager(StandardJavaFileManager standardManager, boolean creatClass) {
		super(standardManager);
		this.creatClass = creatClass;
	}

	public DefaultJavaClassObject getJavaClassObject() {
		return javaClassObject;
	}

	@Override
	public JavaFileObject getJavaFileForOutput(Location location, String className, Kind kind, FileObject sibling)
			throws IOException {
		if (creatClass) {
			return super.getJavaFileForOutput(location, className, kind, sibling);
		}
		// Nested classes still receive a buffer so compilation succeeds, but their bytes are
		// discarded. For example, Foo$Bar is written and dropped, while Foo is kept.
		DefaultJavaClassObject classObject = new DefaultJavaClassObject(className, kind);
		// 只保留顶层类的字节码，内部类不单独加载
		if (!className.contains("$")) {
			// If one compilation writes several top-level classes, each replaces the previous, so
			// only the last written is returned.
			javaClassObject = classObject;
		}
		return classObject;
	}
}
