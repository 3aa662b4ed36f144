/*
 * Contract for compiling Java source into classes and for moving compiled classes in and out.
 * Source can arrive as a File, raw bytes or a String. The ordinary compile methods return a list
 * of ClassResponse, while the pretreatment compile methods take an engine name and service ID and
 * return a single String. Compiled classes can be exported by ID list into an HTTP response and
 * imported again from bytes or an uploaded file. Every failure is reported as EngineException.
 */
package com.garnedor.engine.compile.service;

import com.garnedor.engine.compile.model.ClassResponse;
import com.garnedor.engine.metadata.exception.EngineException;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 编译类配置 服务类
 * </p>
 */
public interface ClassConfigService {

    List<ClassResponse> compileClass(File file, String description) throws EngineException;

    List<ClassResponse> compileClass(byte[] content, String description) throws EngineException;

    List<ClassResponse> compileClass(String javaCode, String description) throws EngineException;

    /**
     * Same as the two-argument String form but with an extra type string.
     */
    List<ClassResponse> compileClass(String javaCode, String description, String type) throws EngineException;

    /**
     * Writes its output to the servlet response instead of returning it.
     */
    void exportCompileClass(List<String> idList, HttpServletResponse response) throws EngineException;

    List<ClassResponse> importClass(byte[] content) throws EngineException;

    List<ClassResponse> importClass(MultipartFile multipartFile) throws EngineException;

    String compilePretreatmentClass(String engineName, String serviceId, File file, String description) throws EngineException;

    String compilePretreatmentClass(String engineName, String serviceId, byte[] content, String description) throws EngineException;

    String compilePretreatmentClass(String engineName, String serviceId, String javaCode, String description) throws EngineException;
}
