// Stand-in for the simulation engine's experiment host (com.miremex.engine is not rebuilt here):
// it has no window; launching runs the experiment it was created with.
package com.miremex.engine.gui;

import com.miremex.engine.Experiment;

public
class ExperimentHost {

    private final Experiment experiment;

    public
    ExperimentHost(Experiment experiment) {
        this.experiment = experiment;
    }

    public
    void launch() {
        experiment.run();
    }

}
