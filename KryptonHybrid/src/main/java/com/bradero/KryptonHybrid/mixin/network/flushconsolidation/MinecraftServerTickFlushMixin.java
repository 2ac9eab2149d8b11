package com.bradero.KryptonHybrid.mixin.network.flushconsolidation;

import com.bradero.KryptonHybrid.shared.network.broadcast.BroadcastSerializationCache;
import com.bradero.KryptonHybrid.shared.network.flow.FlushWindows;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps the entirety of {@code MinecraftServer.tickServer} in a flush
 * window: {@link FlushWindows#openTick} at the head and
 * {@link FlushWindows#closeTick} at the return. The
 * {@link BroadcastSerializationCache} is notified of each new server tick
 * before the window opens.
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerTickFlushMixin {

    @Inject(method = "tickServer", at = @At("HEAD"))
    private void krypton$openTickWindow(final BooleanSupplier hasTimeLeft, final CallbackInfo ci) {
        // Notifies the serialization cache first, so the cache is told about this tick before any
        // packet of this tick is sent.
        BroadcastSerializationCache.onServerTick();
        FlushWindows.openTick((MinecraftServer) (Object) this);
    }

    @Inject(method = "tickServer", at = @At("RETURN"))
    private void krypton$closeTickWindow(final BooleanSupplier hasTimeLeft, final CallbackInfo ci) {
        // Runs only on a normal return; if the tick throws, the window opened at the head is not
        // closed here.
        FlushWindows.closeTick((MinecraftServer) (Object) this);
    }
}
