/*
 * Mutable builder for Target; all three fields are REQUIRED, so each must be set before build().
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

public final class Target$Builder extends Message.Builder<Target> {

    public Float informationValue;
    public Long timeWindow;
    public Target$Method method;

    public Target$Builder() {
    }

    /**
     * Copies the three fields from an existing target. A null target leaves them unset, and
     * build() then fails the required check.
     */
    public Target$Builder(Target target) {
        super(target);
        if (target == null) return;
        this.informationValue = target.informationValue;
        this.timeWindow = target.timeWindow;
        this.method = target.method;
    }

    public final Target$Builder informationValue(Float informationValue) {
        this.informationValue = informationValue;
        return this;
    }

    public final Target$Builder timeWindow(Long timeWindow) {
        this.timeWindow = timeWindow;
        return this;
    }

    public final Target$Builder method(Target$Method method) {
        this.method = method;
        return this;
    }

    /**
     * checkRequiredFields rejects the build if informationValue, timeWindow or method is null.
     */
    @Override
    public final Target build() {
        checkRequiredFields();
        return new Target(this);
    }
}
