// Example model, the user's side of the launcher: a simulation experiment that reads its arguments
// (initial amount, half-life in steps, number of steps) from its own COMMAND_LINE_ARGUMENTS_xjal
// and prints the amount left after each step of exponential decay.
package example;

import com.miremex.engine.Experiment;

import java.util.Locale;

public
class Decay extends Experiment {

    /**
     * run() reads three entries from this field; fewer throws ArrayIndexOutOfBoundsException.
     */
    public static String[] COMMAND_LINE_ARGUMENTS_xjal;

    @Override
    public
    void run() {
        double amount = Double.parseDouble(COMMAND_LINE_ARGUMENTS_xjal[0]);
        double halfLife = Double.parseDouble(COMMAND_LINE_ARGUMENTS_xjal[1]);
        int steps = Integer.parseInt(COMMAND_LINE_ARGUMENTS_xjal[2]);
        // The inclusive bound prints steps + 1 lines, with step 0 as the initial amount. With 100,
        // 2 and 4, step 1 gives 100 * 0.5^0.5 = 70.7107.
        for (int step = 0; step <= steps; step++)
            System.out.printf(Locale.ROOT, "%d %.4f%n", step, amount * Math.pow(0.5, step / halfLife));
    }

}
