package com.valmeto.saas.sluseragentconfig.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stateless static helpers for finding the newest applied configuration version folder, testing
 * strings and collections, and trimming storage keys and archive names to bare file names.
 */
public class ServerlessUtils {

    /**
     * Returns the largest integer-named subdirectory, or 0 when the folder is missing or has none.
     * For example, subfolders "3", "12" and "tmp" give 12. Files.list throws IOException if the
     * path exists but is not a directory.
     */
    public static int getPresentYAMLConfigVersion(String appliedFolderPath) throws IOException
    {
        int newVersion = 0;
        File appliedDir = new File(appliedFolderPath);
        if(appliedDir.exists()) {
            List<Integer> integers;
            try (Stream<Path> entries = Files.list(Paths.get(appliedDir.getPath()))) {
                integers = entries
                    .filter(file -> Files.isDirectory(file))
                    .map(Path::getFileName)
                    .map(Path::toString)
                    .filter(s -> isInteger(s))
                    .map(s -> Integer.parseInt(s))
                    .sorted(Comparator.reverseOrder())
                    .collect(Collectors.toList());
            }

            /*Pick the largest value if multiple folders are present*/
            if (integers != null && integers.size() > 0) {
                newVersion = integers.get(0);
            }
        }
        return newVersion;
    }

    public static boolean isInteger(String value){
        try{
            // Values outside int range, such as "99999999999", and null both fail here, so they
            // count as non-integers.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e){
            return false;
        } catch (Exception ex){
            return false;
        }
    }

    public static boolean isEmpty(Collection<?> collection) {
        return null == collection || collection.isEmpty();
    }

    public static boolean nonEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /*Acquires last path until "/" */
    public static String getFileName(String s3Key){
        if(s3Key != null && s3Key.length() > 0) {
            // split drops trailing empty strings. So "a/b/c.tar.gz" gives "c.tar.gz", "a/b/" gives
            // "b", and "/" gives an empty array, which the length check handles.
            String[] keyArr = s3Key.split("/");
            if (keyArr != null && keyArr.length > 0) {
                return keyArr[keyArr.length - 1];
            }
        }
        return "";
    }

    /*Remove .tar.gz and get filename without extension*/
    public static String getExtractedFileName(String filename){
        if(filename != null && filename.length() > 0) {
            // Index 0 is the text before the first ".tar". So "c.tar.gz" gives "c", and a name
            // without ".tar" comes back unchanged.
            String[] keyArr = filename.split("\\.tar");
            if (keyArr != null && keyArr.length > 0) {
                return keyArr[0];
            }
        }
        return "";
    }
}
