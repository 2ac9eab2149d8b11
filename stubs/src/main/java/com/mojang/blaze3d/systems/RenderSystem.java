// Stand-in for Mojang's RenderSystem as used by Minecraft 1.19.2 (test host; not the game's code).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import com.mojang.math.Matrix4f;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

/**
 * Render state the UI sets; the stand-in keeps the matrices and ignores the state switches. The render thread is the one that called {@link #initRenderThread()}
 * (any thread until then); work recorded from other threads runs in {@link #replayQueue()}.
 */
public final class RenderSystem {
	private static final Queue<RenderCall> QUEUE = new ConcurrentLinkedQueue<>();
	private static final Matrix4f PROJECTION = new Matrix4f();
	private static final Matrix4f MODEL_VIEW = new Matrix4f();
	private static volatile Thread renderThread;

	private RenderSystem() {
	}

	public static void initRenderThread() {
		renderThread = Thread.currentThread();
	}

	/** Runs the work queued from other threads; the host calls it once per frame. */
	public static void replayQueue() {
		for (RenderCall call; (call = QUEUE.poll()) != null; ) {
			call.execute();
		}
	}

	/** On the render thread. */
	public static boolean m_69586_() {
		return renderThread == null || renderThread == Thread.currentThread();
	}

	/** Queues work for the render thread. */
	public static void m_69879_(RenderCall call) {
		QUEUE.add(call);
	}

	/** Sets the shader (resolved, then unused). */
	public static void m_157427_(Supplier<ShaderInstance> supplier) {
		supplier.get();
	}

	/** The projection matrix. */
	public static Matrix4f m_157192_() {
		return PROJECTION;
	}

	/** The model-view matrix. */
	public static Matrix4f m_157190_() {
		return MODEL_VIEW;
	}

	// Render-state switches set around UI shapes; ignored.

	public static void m_69478_() {
	}

	public static void m_69453_() {
	}

	public static void m_69472_() {
	}

	public static void m_69464_() {
	}

	public static void m_69461_() {
	}

	public static void m_69493_() {
	}

	public static void m_69481_() {
	}
}
