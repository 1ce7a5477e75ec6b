package com.valmeto.saas.common.os;

import com.valmeto.saas.common.util.OsUtil;

import java.io.File;

/**
 * Encapsulates a unique machine and OS combination to enable common platform specific handling of
 * agent funciton
 * 
 * 
 */
public enum Platform {

    win32, linux32, linux64, win64;

    public boolean isWindows() {
        return this == win32 || this == win64;
    }

    public boolean isLinux() {
        // Every non-Windows constant counts as Linux.
        return !isWindows();
    }

    public static Platform getPlatform() {
        boolean is32Bit = OsUtil.is32Bit();
        // A backslash separator is taken as Windows; every other OS maps to a Linux constant.
        if (File.separatorChar == '\\') {
            if (is32Bit)
                return win32;
            else
                return win64;
        } else {
            if (is32Bit)
                return linux32;
            else
                return linux64;
        }

    }

}
