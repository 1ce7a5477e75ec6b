package com.valmeto.saas.infaagentv3.agentcore.utilities;

import com.valmeto.saas.infaagentv3.agentcore.Utils;

import java.io.IOException;

public class CheckFileForString {

    public static void main(String[] args) {
        // Too few arguments throw ArrayIndexOutOfBoundsException before any exit code is chosen.
        String filePath = args[0];
        String strToCheck = args[1];
        int exitCode = checkFileForString(filePath, strToCheck);
        System.exit(exitCode);
    }

    /*
     * Returns code:
     * 0 if string is found in file
     * 1 if string not found in file
     * 2 if some other error
     */
    public static int checkFileForString(String filePath, String strToCheck) {
        try {
            String fileContents = Utils.readFileToString(filePath);
            // This is a plain case-sensitive substring match. An empty search string always counts
            // as found.
            if (fileContents.indexOf(strToCheck) == -1) {
                return 1;
            } else {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace(System.err);
            return 2;
        }
    }

}
