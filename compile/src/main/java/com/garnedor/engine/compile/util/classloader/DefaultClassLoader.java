/*
 * Defines a compiled class either from the bytes of an in-memory DefaultJavaClassObject or from a
 * .class file read from disk at the path ClassLoaderUtil.getClassFilePath computes.
 * ClassLoaderUtil.compileJavaCode creates one instance per compilation, with the shared parent
 * loader.
 */
package com.garnedor.engine.compile.util.classloader;

import com.garnedor.engine.metadata.exception.EngineException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class DefaultClassLoader extends ClassLoader implements Serializable{
	
	private static final long serialVersionUID = 1L;

	DefaultClassLoader(ClassLoader parent) {
		super(parent);
	}

	Class<?> loadClass(String fullName, DefaultJavaClassObject jco) throws EngineException {
		try{
			byte[] classData = jco.getBytes();
			// Any failure, including a duplicate definition, surfaces as EngineException.
			return defineClass(fullName, classData, 0, classData.length);
		}catch(Exception e){
			throw new EngineException(fullName + " can not loadClass");
		}
	}

	Class<?> loadClassByName(String fullName) throws EngineException{
		byte[] classData = getBytes(fullName);
		if(classData == null){
			return null;
		}
		return defineClass(fullName, classData, 0, classData.length);
	}

	private byte[] getBytes(String classPath) throws EngineException{
		classPath = ClassLoaderUtil.getClassFilePath(classPath);
		// A path still inside a jar cannot be opened as a File, so null is returned and
		// loadClassByName returns null.
		if(classPath.contains(".jar")){
			return null;
		}
		File file = new File(classPath);
		if(!file.exists()){
			return null;
		}
		return getBytes(file);
	}

	private byte[] getBytes(File file) throws EngineException {
		long len = file.length();
		// The whole file is read with one read call; fewer bytes than its length raises
		// EngineException.
		byte[] raw = new byte[(int) len];
		try (FileInputStream fin = new FileInputStream(file)) {
			int r = fin.read(raw);
			if (r != len)
				throw new EngineException("Error:can't read class file ! " + file.getPath());
			return raw;
		} catch(IOException e) {
			throw new EngineException("Error:can't read class file ! " + file.getPath());
		}
	}


}
