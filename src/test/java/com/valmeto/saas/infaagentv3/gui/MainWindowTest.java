/*
 * Drives the agent manager's Swing window inside this JVM against an agent core started as a
 * separate JVM from a copy of example/agent, whose infaagent.ini points at a CloudStandIn server.
 * Components are found by walking every frame on the event dispatch thread. waitFor repeats the
 * lookup until a match is showing or 90 seconds pass. The nested finally blocks first stop the
 * status polling and close the frames. They then shut the core service down, wait for the core
 * process and kill it and any app it left behind, then stop the cloud server.
 */
package com.valmeto.saas.infaagentv3.gui;

import static com.valmeto.saas.infaagentv3.agentcore.ExampleInstall.copy;
import static com.valmeto.saas.infaagentv3.agentcore.ExampleInstall.load;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valmeto.saas.infaagent.agentcore.impls.MainApp;
import com.valmeto.saas.infaagentv3.agentcore.Common;

import cloudstub.CloudStandIn;

/**
 * The agent manager's window on a display (CI: Xvfb from .ci/run) against an unregistered agent core that runs, as
 * the README starts it, from a copy of example/agent with the cloud stand-in: the login page's Register button with a
 * wrong password shows the error, with the stand-in's password it registers the core, which then runs.
 */
class MainWindowTest {

    @TempDir
    Path dir;

    @Test
    void registersTheCoreFromTheLoginPage() throws Throwable {
        // Without a display the assumption marks the test skipped rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display: .ci/run starts Xvfb for this test");
        CloudStandIn cloud = CloudStandIn.start(0, Paths.get("src/test/resources/cloudstub"));
        Path install = dir.resolve("agent");
        copy(Paths.get("example/agent"), install);
        Path core = install.resolve("apps/agentcore");
        Path ini = core.resolve("conf/infaagent.ini");
        Files.writeString(ini, Files.readString(ini).replace("127.0.0.1:8080", "127.0.0.1:" + cloud.port()));
        Path console = dir.resolve("core.out");
        // The core runs with apps/agentcore as its working directory so the relative log
        // configuration paths resolve. Its output goes to core.out, which every failed wait
        // prints.
        ProcessBuilder start = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dlog4j2.configurationFile=conf/log4j2.xml", "-Dlog4j.configuration=file:conf/log4j.properties",
                "-cp", System.getProperty("java.class.path"), MainApp.class.getName())
                .directory(core.toFile()).redirectErrorStream(true).redirectOutput(console.toFile());
        // trim drops the trailing newline of the version file.
        start.environment().put("VERSION", Files.readString(core.resolve("conf/agentcoreversion")).trim());
        Process process = start.start();
        try {
            // as gui.Main does it with "directory <apps/agentcore>"
            Common.setAgentMainRoot(core.toString());
            GUILoader.load(new String[0]);

            // The button is looked up by its localized text, so the test follows the resource
            // bundle rather than a fixed string.
            JButton register = waitFor("the login page", console, () -> find(JButton.class,
                    b -> b.getText().equals(ResourceManager.getLocalizedString("btn.register"))));
            login(register, "wrong");
            // String.valueOf turns a label's null text into "null", so the predicate never throws
            // on labels without text.
            waitFor("the error of a wrong password", console, () -> find(JLabel.class, l -> String.valueOf(l.getText())
                    .contains(ResourceManager.getLocalizedString("error.summary.agent.configure.exception"))));
            login(register, "Ag3nt-Secret");
            waitFor("the core up and running", console, () -> find(JLabel.class,
                    l -> String.valueOf(l.getText()).equals(ResourceManager.getLocalizedString("status.ready"))));
            // Registration must have written a non-empty agent id into the copied ini.
            assertFalse(load(ini).getProperty("InfaAgent.Id").isEmpty());
        } finally {
            stopWindow();
            try {
                Common.getAgentCoreService().shutdown();
                assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the core did not exit:\n" + Files.readString(console));
            } finally {
                process.destroyForcibly();
                // An app the core launched may outlive it. Its pid file, if present, is used to
                // kill it so no process survives the test.
                Path appPid = install.resolve("apps/greeter/data/greeter.pid");
                if (Files.exists(appPid)) {
                    ProcessHandle.of(Long.parseLong(Files.readString(appPid).trim())).ifPresent(ProcessHandle::destroyForcibly);
                }
                cloud.stop();
            }
        }
    }

    /** Types the stand-in's user and the password into the login page and presses Register. */
    private static void login(JButton register, String password) throws Exception {
        // Runs on the event dispatch thread and searches only the Register button's parent. The
        // user field is the first text field that is not a password field, since JPasswordField
        // extends JTextField.
        onEdt(() -> {
            find(register.getParent(), JTextField.class, f -> !(f instanceof JPasswordField)).setText("agentuser");
            find(register.getParent(), JPasswordField.class, f -> true).setText(password);
            register.doClick();
            return null;
        });
    }

    /** Ends the status polling (its worker sleeps between polls) and closes the window. */
    private static void stopWindow() throws Exception {
        // Up to 50 rounds 100 ms apart (about 5 seconds), it interrupts the first thread whose
        // current stack holds an AgentStatusChecker frame. It stops early once no such thread is
        // found.
        for (int i = 0; i < 50; i++) {
            Thread checker = Thread.getAllStackTraces().entrySet().stream()
                    .filter(e -> Stream.of(e.getValue()).anyMatch(f -> f.getClassName().equals(AgentStatusChecker.class.getName())))
                    .map(e -> e.getKey()).findFirst().orElse(null);
            if (checker == null) {
                break;
            }
            checker.interrupt();
            Thread.sleep(100);
        }
        onEdt(() -> {
            for (Frame frame : Frame.getFrames()) {
                frame.dispose();
            }
            return null;
        });
    }

    /**
     * Runs lookup on the event dispatch thread every 200 ms and returns the first non-null result.
     * Once 90 seconds have passed it fails with the core's console output. The lookup runs at
     * least once even if the deadline has already gone.
     */
    private static <T> T waitFor(String what, Path console, Callable<T> lookup) throws Exception {
        long end = System.currentTimeMillis() + 90_000;
        for (T found = onEdt(lookup); ; found = onEdt(lookup)) {
            if (found != null) {
                return found;
            }
            assertTrue(System.currentTimeMillis() < end, "waited in vain for " + what + ":\n" + Files.readString(console));
            Thread.sleep(200);
        }
    }

    /**
     * Queues call on the event dispatch thread and blocks up to 30 seconds for its result; an
     * exception thrown by call comes back wrapped from get. Called from the dispatch thread itself
     * it would wait for the whole timeout.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /**
     * Searches the frames in the order Frame.getFrames returns them and gives the first match, or
     * null.
     */
    private static <T extends Component> T find(Class<T> type, Predicate<T> match) {
        for (Frame frame : Frame.getFrames()) {
            T found = find(frame, type, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth first, each child tested before its own descendants. Only components that are showing
     * count, so those of hidden pages are skipped.
     */
    private static <T extends Component> T find(Container container, Class<T> type, Predicate<T> match) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && child.isShowing() && match.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
