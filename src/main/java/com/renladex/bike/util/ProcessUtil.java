/*
 * Reads a process's name from /proc/<pid>/cmdline, returning null when the file cannot be opened
 * or read.
 */
package com.renladex.bike.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtil {
    public static String getProcessName(int pid) {
        BufferedReader bufferedReader = null;
        String processName = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = bufferedReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // cmdline arguments are NUL-separated, and trim strips NUL characters from the
                // ends, so a single-argument command comes back as a bare name.
                processName = processName.trim();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return processName;
    }
}
