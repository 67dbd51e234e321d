/*
 * Starts MS in a child java process with this JDK and classpath, passing the model class name, the
 * current minute in hex, then the model's arguments, and checks the combined output. The tests
 * expect plain model output, failures as an uncaught main-thread exception whose trace ends at the
 * model's run frame, and no output for a stale minute.
 */
package com.miremex.ms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

// Each test starts MS as its own java process, as the launching tool does:
// MS runs nothing unless it is the main thread's outermost frame.
class MSTest {

    private static
    String launch(long minutesAgo, String... modelAndArguments) throws Exception {
        // The second argument is minutes since the epoch minus minutesAgo, in hex, so 0 gives the
        // current minute.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), MS.class.getName(), modelAndArguments[0],
                Long.toHexString(System.currentTimeMillis() / 60000 - minutesAgo)));
        // subList(1, length) skips the class name and is empty when only a class is given.
        command.addAll(List.of(modelAndArguments).subList(1, modelAndArguments.length));
        // Merging stderr into stdout puts exception traces in the same stream; reading it all
        // before waitFor keeps a full pipe from blocking the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output.trim();
    }

    private static
    String lastLine(String output) {
        // With no newline, lastIndexOf gives -1, so the whole output is returned.
        return output.substring(output.lastIndexOf('\n') + 1).trim();
    }

    @Test
    void simulationExperimentRunsInTheHostWithArgumentsFromItsOwnField() throws Exception {
        String output = launch(0, "example.Decay", "100", "2", "4");
        // 100 halving every 2 steps: step 1 is 100 * 0.5^0.5 = 70.7107, step 4 is 100 * 0.25 = 25.
        assertEquals("0 100.0000\n1 70.7107\n2 50.0000\n3 35.3553\n4 25.0000", output);
    }

    @Test
    void customExperimentRunsWithArgumentsHandedThroughTheSetter() throws Exception {
        String output = launch(0, "example.PiEstimate", "100000", "7");
        // Seed 7 fixes the points; the pattern accepts estimates from 3.13 up to below 3.15.
        assertTrue(output.matches("pi ~ 3\\.1[34]\\d+ from 100000 points"), output);
    }

    @Test
    void failuresEndWithTheExceptionCutAtTheModelsFrame() throws Exception {
        String thrownInHost = launch(0, "example.Decay", "100", "x", "4");
        assertTrue(thrownInHost.startsWith("Exception in thread \"main\" java.lang.NumberFormatException"), thrownInHost);
        assertTrue(lastLine(thrownInHost).startsWith("at example.Decay.run("), thrownInHost);

        String thrownThroughReflection = launch(0, "example.PiEstimate", "x", "7");
        assertTrue(thrownThroughReflection.startsWith("Exception in thread \"main\" java.lang.NumberFormatException"),
                thrownThroughReflection);
        assertTrue(lastLine(thrownThroughReflection).startsWith("at example.PiEstimate.run("), thrownThroughReflection);

        String mistyped = launch(0, "example.Nope");
        assertTrue(mistyped.startsWith("Exception in thread \"main\" java.lang.ClassNotFoundException: example.Nope"), mistyped);
        assertFalse(mistyped.contains("forName") || mistyped.contains("com.miremex"), mistyped);
    }

    @Test
    void launchTimeFromTwentyMinutesAgoRunsNothing() throws Exception {
        // A launch minute twenty minutes old runs nothing.
        assertEquals("", launch(20, "example.Decay", "100", "2", "4"));
    }

}
