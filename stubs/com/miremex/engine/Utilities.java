// Stand-in for the simulation engine's Utilities (com.miremex.engine is not rebuilt here).
package com.miremex.engine;

public final
class Utilities {

    private
    Utilities() {
    }

    public static
    void prepareBeforeExperimentStart_xjal(Class<?> modelClass) {
        // the stand-in has nothing to prepare before an experiment starts
    }

}
