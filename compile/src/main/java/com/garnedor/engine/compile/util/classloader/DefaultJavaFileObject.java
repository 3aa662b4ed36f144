/*
 * In-memory Java source, which the compiler reads through getCharContent instead of from a file on
 * disk.
 */
package com.garnedor.engine.compile.util.classloader;

import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * 内存中的java源代码
 */
public class DefaultJavaFileObject extends SimpleJavaFileObject {

	private final String javaCode;

	public DefaultJavaFileObject(String fullClassName, String javaCode) {
		super(URI.create("string:///" + fullClassName.replace(".", "/") + Kind.SOURCE.extension), Kind.SOURCE);
		this.javaCode = javaCode;
	}

	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors) {
		return javaCode;
	}
}
