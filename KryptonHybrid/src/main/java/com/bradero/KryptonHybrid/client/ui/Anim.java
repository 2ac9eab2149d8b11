package com.bradero.KryptonHybrid.client.ui;

import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

/** Cheap exponential tweening keyed by ids (hover fades etc.); the owner pumps it once per frame. */
public final class Anim {
    /**
     * Values are keyed by id and never removed, so each distinct id keeps one entry for the life
     * of this instance.
     */
    private final Object2FloatOpenHashMap<String> values = new Object2FloatOpenHashMap<>();
    private long lastNanos = System.nanoTime();
    private float dt;

    public Anim() {
        // NaN marks an id never seen, so its first approach() snaps straight to the target instead
        // of easing in from 0.
        values.defaultReturnValue(Float.NaN);
    }

    /** Advance the frame clock; call once at the top of every render. */
    public void frame() {
        long now = System.nanoTime();
        // The step is capped at 0.1 s so a long stall doesn't jump a tween. A 0.5 s gap advances
        // it like 0.1 s.
        dt = Math.min(0.1f, (now - lastNanos) / 1.0e9f);
        lastNanos = now;
    }

    /**
     * Exponentially approach {@code target}: snaps when settled, so a tweened value
     * never creeps forever. {@code speed} is the convergence rate in 1/s.
     */
    public float approach(String id, float target, float speed) {
        float current = values.getFloat(id);
        if (current == target) return target;
        float v = Float.isNaN(current) ? target : current + (target - current) * (1 - (float) Math.exp(-speed * dt));
        if (Math.abs(target - v) < 0.002f) v = target;
        values.put(id, v);
        return v;
    }

    /** Hover factor 0..1 easing toward 1 while hovered. */
    public float hover(String id, boolean hovered) {
        return approach(id, hovered ? 1.0f : 0.0f, 16.0f);
    }
}
