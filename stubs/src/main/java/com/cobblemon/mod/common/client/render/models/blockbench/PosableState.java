// Stand-in for Cobblemon's PosableState: the model, aspects, pose and animation time of one posed
// thing.
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.entity.PoseType;

import java.util.Set;

public abstract class PosableState {
    private PosableModel currentModel;
    private Set<String> currentAspects = Set.of();
    private PoseType pose;
    private float ticks;

    public void setCurrentModel(PosableModel model) {
        this.currentModel = model;
    }

    public PosableModel getCurrentModel() {
        return currentModel;
    }

    public void setCurrentAspects(Set<String> aspects) {
        this.currentAspects = Set.copyOf(aspects);
    }

    public Set<String> getCurrentAspects() {
        return currentAspects;
    }

    public void setPoseToFirstSuitable(PoseType pose) {
        // The pose type is stored as given; Cobblemon instead picks the model's first pose that
        // fits it.
        this.pose = pose;
    }

    public PoseType getPose() {
        return pose;
    }

    public void updatePartialTicks(float ticks) {
        this.ticks += ticks;
    }

    public float getAnimationSeconds() {
        return ticks / 20f;
    }
}
