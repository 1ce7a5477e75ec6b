package com.valmeto.saas.infaagent.agentcore.impls;

import com.valmeto.runtime.common.application.Application;
import com.valmeto.saas.infaagent.agentcore.AppSpecStorage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists AppSpecs as YAML files in a storage directory.
 */
public class AppSpecFileStorage implements AppSpecStorage {

    private static Logger LOG = LoggerFactory.getLogger(AppSpecFileStorage.class);

    private final String storageDirectory;

    /**
     * @param storageDirectory directory the AppSpec files are written to
     */
    public AppSpecFileStorage(String storageDirectory) {
        this.storageDirectory = storageDirectory;
    }

    /**
     * Persist one AppSpec as a YAML file named after its name and version
     * @param application AppSpec to write
     * @throws IOException if the file cannot be written
     */
    @Override
    public void store(Application application) throws IOException{

        LOG.info("Writing " + application.getQualifiedName() + ".yaml to storageDirectory " + storageDirectory);

        // The file is named name_version.yaml, e.g. "app" at "1.2" gives app_1.2.yaml, and a file
        // of that name is overwritten. The directory must already exist or FileWriter throws.
        File appSpecfile = new File(storageDirectory, application.getName() + "_" + application.getVersion() + ".yaml");
        // FileWriter uses the platform default charset.
        try(Writer writer = new FileWriter(appSpecfile)){

            writer.write(application.toYAML());
        }
    }
}
