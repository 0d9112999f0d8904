/*
 * Treats the device as rooted when a command list read from configuration, run as a child process,
 * prints at least one line to standard output.
 */
package br.com.evladex.sdk.android.selfielib;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RootChecker {

    public static boolean isRooted() {
        try {
            String[] commands = ConfigKey.pathsRoot3.decodeList();
            Process process = null;
            try {
                // Any failure here returns false rather than propagating. That covers an empty
                // command list, which makes exec throw, and a failure to start or read the
                // process.
                process = Runtime.getRuntime().exec(commands);
                try (InputStream inputStream = process.getInputStream();
                     InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                     BufferedReader in = new BufferedReader(inputStreamReader)) {

                    // any output from the command means the device is rooted
                    if (in.readLine() != null) {
                        return true;
                    }
                    return false;
                }
            } catch (Exception e) {
                return false;
            } finally {
                // Destroying the process here runs on every path, including the early returns, so
                // a command that keeps running does not outlive the check.
                if (process != null) {
                    process.destroy();
                }
            }
        } catch(Exception e) {
            return false;
        }
    }
}
