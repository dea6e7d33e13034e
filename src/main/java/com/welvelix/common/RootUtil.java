/*
 * Detects root access by running shell commands in a child process. isRooted searches each PATH
 * directory for an su binary through a plain sh shell, while isRootUser runs id through su.
 * runCommands starts the shell and, for su, first confirms it is usable by echoing a marker that a
 * helper thread reads back. It then writes the command and exit and reads stdout and stderr to end
 * of stream, returning every outcome in a CommandResult rather than throwing.
 */
package com.welvelix.common;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class RootUtil {

    private static final ThLogger logger = ThLogger.create("RootUtil");

    public static boolean isRooted() {
        String systemPath;

        String pathCommand = "echo $PATH";
        CommandResult pathResult = runCommand(pathCommand, false);

        String[] paths;
        // When echo $PATH fails or prints nothing, a fixed list of common su locations is searched
        // instead.
        if (!TextUtils.isEmpty(pathResult.output)) {
            systemPath = pathResult.output.trim();
            paths = systemPath.split(":");
        } else {
            paths = new String[]{
                "/system/bin",
                "/system/xbin",
                "/data/local/xbin",
                "/data/local/bin",
                "/system/sd/xbin",
                "/system/bin/failsafe",
                "/data/local"
            };
        }

        for (String path : paths) {
            String suPath = path + "/su";

            String lsCommand = "ls " + suPath;
            CommandResult lsResult = runCommand(lsCommand, false);

            boolean suAvailable = false;
            if (lsResult.output != null) {
                String ls = lsResult.output.trim();
                // ls prints the path back only when the file exists; for a missing file stdout is
                // empty, so the match fails.
                if (ls.equals(suPath)) {
                    suAvailable = true;
                }
            }

            if (suAvailable) {
                logger.logInfo("su was found here: " + path);
                return true;
            }
        }

        logger.logInfo("su was not found");
        return false;
    }

    public static boolean isRootUser() {
        String commandId = "id";
        CommandResult commandResult = runCommand(commandId, true);
        // id prints "uid=0" only when the su shell actually runs as root; if permission was
        // denied, output stays null and this returns false.
        return commandResult.output != null && commandResult.output.contains("uid=0");
    }

    public static final class SuperUserPermissionDenyException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    static final class FakeCommandThread extends Thread {
        OutputStreamWriter writer = null;
        InputStreamReader reader = null;
        boolean permissionGranted;

        public FakeCommandThread(OutputStreamWriter stdin, InputStreamReader stdout) {
            writer = stdin;
            reader = stdout;
        }

        @Override
        public final void run() {
            try {
                // The marker is echoed through su, and seeing it come back on stdout shows that
                // the shell accepted input, which is taken as the user granting access.
                String command = "echo HappyThinker\n";
                writer.write(command);
                writer.flush();

                BufferedReader stdoutReader = new BufferedReader(reader);
                String line;
                boolean header = true;
                while ((line = stdoutReader.readLine()) != null) {
                    // Lines that arrive before the marker are skipped; the first marker line ends
                    // the thread with permissionGranted set to true.
                    if (header) {
                        if (line != null) {
                            if (!line.trim().equals("HappyThinker")) {
                                continue;
                            }
                        }
                        header = false;
                    }
                    logger.logInfo("user accepts permission");
                    permissionGranted = true;
                    return;
                }
                // Reaching end of stream without the marker means su exited, which is treated as
                // denial.
                permissionGranted = false;
                logger.logError("user denied permission");
            } catch (IOException e) {
                logger.logErrorWithTrace("run FakeCommandThread failed", e);
                permissionGranted = false;
            }
        }
    }

    private static boolean checkSuPermission(OutputStreamWriter stdin, InputStreamReader stdout) {
        FakeCommandThread fakeCommandThread = new FakeCommandThread(stdin, stdout);
        fakeCommandThread.start();
        try {
            // Waits at most 20 seconds; if the thread is still blocked by then, permissionGranted
            // keeps its default false and the command is refused.
            fakeCommandThread.join(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        return fakeCommandThread.permissionGranted;
    }

    public static CommandResult runCommand(String command, boolean needSuperUser) {
        return runCommands(new String[]{command}, needSuperUser);
    }

    private static CommandResult runCommands(String[] commands, boolean asRoot) {
        Runtime runtime = Runtime.getRuntime();
        Process process = null;
        OutputStreamWriter writer = null;
        InputStreamReader reader = null;
        InputStreamReader errorReader = null;

        CommandResult result = new CommandResult();

        try {
            String shellCommand = asRoot ? "su" : "sh";
            process = runtime.exec(shellCommand);
            writer = new OutputStreamWriter(process.getOutputStream());
            reader = new InputStreamReader(process.getInputStream());
            errorReader = new InputStreamReader(process.getErrorStream());

            boolean canExecuteCommand = true;
            if (asRoot) {
                // check SuperUser Permission
                boolean permissionGranted = checkSuPermission(writer, reader);
                if (!permissionGranted) {
                    result.exception = new SuperUserPermissionDenyException();
                    // Destroying the process ends the su session; output stays null, and exception
                    // holds the denial for callers.
                    process.destroy();
                    canExecuteCommand = false;

                    logger.logErrorWithTrace("run fake command occurs SuperUserPermissionDenyException", result.exception);
                }
            }

            if (canExecuteCommand) {
                // The loop body runs once and writes commands[0]; runCommand always supplies a
                // one-element array.
                for (int i = 0; i <= 0; i++) {
                    String command = commands[i];
                    logger.logInfo("Command: " + command);
                    String newLine = "\n";
                    writer.write(command + newLine);
                    writer.flush();
                }

                // Sending exit makes the shell terminate, which closes its stdout, so readOutput
                // below can reach end of stream instead of blocking.
                String exit = "exit \n";
                writer.write(exit);
                writer.flush();

                result.output = readOutput(reader);
                logger.logInfo("Command result output: " + result.output);

                // stderr is read only after stdout has reached its end.
                result.error = readOutput(errorReader);
                if (result.error != null) {
                    logger.logInfo("Command result error: " + result.error);
                }

                if (process != null) {
                    process.waitFor();
                }
            }
        } catch (IOException e) {
            logger.logErrorWithTrace("RunCommands failed", e);
            result.exception = e;
        } catch (InterruptedException e) {
            logger.logErrorWithTrace("Command interrupted", e);
        } finally {
            closeQuietly(writer);
            closeQuietly(reader);
            closeQuietly(errorReader);
        }

        return result;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                logger.logThrowable(e);
            }
        }
    }

    public static final class CommandResult {
        public String output = null;
        public String error = null;
        public Exception exception = null;
    }

    private static String readOutput(InputStreamReader inputStreamReader) throws IOException {
        BufferedReader br = new BufferedReader(inputStreamReader);
        StringBuilder output = new StringBuilder();
        String line;
        String separator = System.getProperty("line.separator");
        while ((line = br.readLine()) != null) {
            output.append(line);
            output.append(separator);
        }
        // Each line is followed by the platform line separator, so non-empty output ends with one;
        // with no output an empty string is returned, never null.
        return output.toString();
    }

}
