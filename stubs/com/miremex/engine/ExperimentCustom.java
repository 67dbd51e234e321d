// Stand-in for the simulation engine's custom-experiment base class (com.miremex.engine is not rebuilt here).
package com.miremex.engine;

public abstract
class ExperimentCustom extends Experiment {

    public
    ExperimentCustom(Object parentExperiment) {
    }

}
