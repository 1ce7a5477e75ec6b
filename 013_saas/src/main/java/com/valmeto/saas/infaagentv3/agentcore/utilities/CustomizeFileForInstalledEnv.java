/*
 * Command-line tool that writes a copy of a template file with placeholder tokens replaced by
 * local values. customizeForEnv exits with status 1 if the input file or output folder is missing,
 * then substitutes the install directory, its escaped form and the reg.key.base system property,
 * and writes the result.
 */
package com.valmeto.saas.infaagentv3.agentcore.utilities;

import com.valmeto.saas.infaagentv3.agentcore.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class CustomizeFileForInstalledEnv {

    public static void main(String[] args) throws Exception {
        String inputFilePath = args[0];
        String outputFilePath = args[1];
        customizeForEnv(inputFilePath, outputFilePath);
    }

    public static void customizeForEnv(String inputFilePath, String outputFilePath) throws IOException {

        File inputFile = new File(inputFilePath);
        if (!inputFile.exists())
        {
            emitErrorMessage("Input file does not exist: " + inputFile.getAbsolutePath());
            System.exit(1);
        }

        File outputFile = new File(outputFilePath).getAbsoluteFile();
        if (!outputFile.getParentFile().exists())
        {
            emitErrorMessage("Output file parent folder does not exist: " + outputFile.getParentFile().getAbsolutePath());
            System.exit(1);
        }

        // Resolving a relative name against the working directory yields that directory as its
        // parent; the file itself is never created.
        File currentWorkingDir = new File("dummy.txt").getAbsoluteFile().getParentFile();
        System.out.println("Current Working Dir: " + currentWorkingDir.getAbsolutePath());

        String inputString = Utils.readFileToString(inputFilePath);
        Properties env = new Properties();
        String agentInstallDirPath = currentWorkingDir.getAbsolutePath();
        env.put("$agentInstallDir$", agentInstallDirPath);
        // For /opt/agent, slashes first become backslashes, giving \opt\agent, then each backslash
        // is doubled, giving \\opt\\agent.
        env.put("$agentInstallDirDoubleSlash$", agentInstallDirPath.replace("/", "\\").replace("\\", "\\\\"));
        String strRegKeyBase = System.getProperty("reg.key.base");
        System.out.println("reg.key.base: " + strRegKeyBase);
        // If reg.key.base is not set, getProperty returns null and Properties.put throws
        // NullPointerException.
        env.put("$regKeyBase$", strRegKeyBase);
        String customizedString = Utils.simpleSubstituteString(inputString, env);
        Utils.createFile(outputFile.getAbsolutePath(), customizedString);
    }

    private static void emitErrorMessage(String message)
    {
        System.err.println(message);
    }

}
