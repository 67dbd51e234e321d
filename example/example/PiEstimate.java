// Example model, the user's side of the launcher: a custom experiment that reads its arguments
// (number of points, random seed) through the experiment's command-line arguments
// and prints a Monte Carlo estimate of pi.
package example;

import com.miremex.engine.ExperimentCustom;

import java.util.Locale;
import java.util.Random;

public
class PiEstimate extends ExperimentCustom {

    public
    PiEstimate(Object parentExperiment) {
        super(parentExperiment);
    }

    @Override
    public
    void run() {
        String[] arguments = getCommandLineArguments();
        int points = Integer.parseInt(arguments[0]);
        // A fixed seed makes the estimate the same on every run with the same arguments.
        Random random = new Random(Long.parseLong(arguments[1]));
        int inside = 0;
        for (int i = 0; i < points; i++) {
            double x = random.nextDouble();
            double y = random.nextDouble();
            // Points fall in the unit square, and the share inside the quarter circle tends to
            // pi/4, hence the factor 4 below.
            if (x * x + y * y <= 1)
                inside++;
        }
        // Zero points gives 0.0 / 0, which is NaN. Locale.ROOT keeps a decimal point under any
        // default locale.
        System.out.printf(Locale.ROOT, "pi ~ %.6f from %d points%n", 4.0 * inside / points, points);
    }

}
