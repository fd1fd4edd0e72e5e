package com.garvato.core.mobilelive;

public interface IAudienceSimulation {
    void clearAudienceData();

    default void release() { clearAudienceData(); }
}
