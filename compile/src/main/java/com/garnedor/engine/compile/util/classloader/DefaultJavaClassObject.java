/*
 * In-memory class file. The compiler writes bytecode into its buffer, and getBytes copies it out
 * afterwards.
 */
package com.garnedor.engine.compile.util.classloader;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;

import javax.tools.SimpleJavaFileObject;

/**
 * 内存中编译生成的class字节码
 */
public class DefaultJavaClassObject extends SimpleJavaFileObject {

	private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

	public DefaultJavaClassObject(String className, Kind kind) {
		super(URI.create("string:///" + className.replace(".", "/") + kind.extension), kind);
	}

	public byte[] getBytes() {
		return bos.toByteArray();
	}

	@Override
	public OutputStream openOutputStream() {
		// Hands out the same buffer on every call, so a second write appends to the first.
		return bos;
	}
}
