/*
 * Turns cumulative traffic counters from successive server snapshots into per-second rates.
 * record() compares each snapshot with the previous accepted one and appends a Sample to a bounded
 * deque. Every change bumps version and drops the cached per-field arrays, which series() rebuilds
 * on demand.
 */
package com.bradero.KryptonHybrid.client;

import com.bradero.KryptonHybrid.shared.network.payload.StatsSnapshotPayload;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

/**
 * A short rolling window of traffic rates, one sample per server snapshot. Rates are derived
 * client-side from consecutive cumulative counters. Samples reset on {@link #clear()} and
 * whenever counters go backwards.
 */
public final class KryptonStatsHistory {

   /**
    * Maximum number of samples kept; once full, each new sample evicts the oldest.
    */
   public static final int CAPACITY = 120;

   /** Snapshots arriving faster than this after the previous one are ignored. */
   private static final long MIN_SAMPLE_INTERVAL_MS = 400L;

   public record Sample(
           long atMs,
           double outWireBps,
           double outOriginalBps,
           double inBps,
           double outPps,
           double inPps,
           double savingPercent,
           double latencyMs
   ) {
   }

   public enum Field {
      OUT_WIRE(Sample::outWireBps),
      OUT_ORIGINAL(Sample::outOriginalBps),
      IN(Sample::inBps),
      OUT_PPS(Sample::outPps),
      IN_PPS(Sample::inPps),
      SAVING(Sample::savingPercent),
      LATENCY(Sample::latencyMs);

      private final ToDoubleFunction<Sample> extractor;

      Field(ToDoubleFunction<Sample> extractor) {
         this.extractor = extractor;
      }
   }

   private static final ArrayDeque<Sample> SAMPLES = new ArrayDeque<>(CAPACITY);
   /** Extracted per-field arrays; rebuilt lazily after a change (see {@link #series}). */
   private static final Map<Field, double[]> SERIES = new EnumMap<>(Field.class);
   /**
    * Baseline for the next delta; null until the first snapshot or after clear().
    */
   private static StatsSnapshotPayload previous;
   private static long previousAtMs;
   /**
    * Grows on every change, so callers can compare it with a stored number to see whether the
    * series need redrawing.
    */
   private static long version;

   private KryptonStatsHistory() {
   }

   static void record(StatsSnapshotPayload snap, long nowMs) {
      // The first snapshot after a clear only becomes the baseline and yields no sample.
      if (previous != null) {
         long dtMs = nowMs - previousAtMs;
         // A too-early snapshot is dropped without moving the baseline, so the next accepted delta
         // spans from the older snapshot.
         if (dtMs < MIN_SAMPLE_INTERVAL_MS) {
            return;
         }
         long dWire = snap.bytesSentWire() - previous.bytesSentWire();
         long dOrig = snap.bytesSentOriginal() - previous.bytesSentOriginal();
         long dIn = snap.bytesReceived() - previous.bytesReceived();
         long dOutPackets = snap.packetsSent() - previous.packetsSent();
         long dInPackets = snap.packetsReceived() - previous.packetsReceived();
         if (dWire < 0 || dOrig < 0 || dIn < 0 || dOutPackets < 0 || dInPackets < 0) {
            // Counters went backwards: the old rates no longer line up.
            SAMPLES.clear();
         } else {
            double seconds = dtMs / 1000.0;
            // Example: 1000 original bytes sent as 400 wire bytes gives (1 - 0.4) * 100 = 60
            // percent; NaN when no original bytes were sent.
            double saving = dOrig > 0 ? (1.0 - (double) dWire / dOrig) * 100.0 : Double.NaN;
            if (SAMPLES.size() == CAPACITY) {
               SAMPLES.removeFirst();
            }
            // Example: dWire 5000 over dtMs 2000 (2.0 seconds) gives 2500 bytes per second.
            SAMPLES.addLast(new Sample(
                    nowMs,
                    dWire / seconds,
                    dOrig / seconds,
                    dIn / seconds,
                    dOutPackets / seconds,
                    dInPackets / seconds,
                    saving,
                    KryptonStatsClientController.latencyMs()
            ));
         }
         // Runs for both an added sample and a reset, so cached arrays never outlive the deque
         // contents they came from.
         changed();
      }
      previous = snap;
      previousAtMs = nowMs;
   }

   static void clear() {
      SAMPLES.clear();
      previous = null;
      previousAtMs = 0L;
      changed();
   }

   private static void changed() {
      version++;
      SERIES.clear();
   }

   public static long version() {
      return version;
   }

   public static Sample latest() {
      return SAMPLES.peekLast();
   }

   public static int size() {
      return SAMPLES.size();
   }

   /** Seconds spanned by the current window. */
   public static long spanSeconds() {
      if (SAMPLES.size() < 2) {
         return 0L;
      }
      // Integer division truncates, so a 2900 ms span reports 2 seconds.
      return (SAMPLES.peekLast().atMs() - SAMPLES.peekFirst().atMs()) / 1000L;
   }

   /**
    * Returns values oldest to newest; the same cached array goes to every caller until the next
    * change.
    */
   public static double[] series(Field field) {
      double[] cached = SERIES.get(field);
      if (cached == null) {
         cached = new double[SAMPLES.size()];
         int i = 0;
         for (Sample s : SAMPLES) {
            cached[i++] = field.extractor.applyAsDouble(s);
         }
         SERIES.put(field, cached);
      }
      return cached;
   }
}
