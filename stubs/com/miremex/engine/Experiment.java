// Stand-in for the simulation engine's Experiment (com.miremex.engine is not rebuilt here):
// it keeps the command-line arguments for the model and leaves run() to the model.
package com.miremex.engine;

import com.miremex.engine.gui.ExperimentHost;

public abstract
class Experiment {

    private String[] commandLineArguments = new String[0];

    public
    void setup(ExperimentHost host) {
        // the stand-in's host has nothing to set up
    }

    public
    void setCommandLineArguments_xjal(String[] arguments) {
        commandLineArguments = arguments;
    }

    public
    String[] getCommandLineArguments() {
        return commandLineArguments;
    }

    public abstract
    void run();

}
