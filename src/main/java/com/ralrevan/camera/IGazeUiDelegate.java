/*
 * UI contract for the gaze step: the UI gets a callback and a config, shows one dot at a time and
 * can stop. Through Callback the UI drives the controller, starting the gaze, asking for a frame
 * and saying a dot's countdown ended. GazeConfig holds timing and dot settings read from JSON,
 * mostly as min/max pairs from which per-run values are drawn at random.
 */
package com.ralrevan.camera;

import com.ralrevan.common.base.GsonBase;

import java.util.Random;

interface IGazeUiDelegate extends IFaceUiDelegate {
    void init(Callback callback, GazeConfig config);

    void showDotAtCorner(int corner, int currentCount, int maxCount);

    void stopGaze();


    interface Callback {
        void captureFaceFrame();

        void onOneGazeDone();

        void startDoingGaze();
    }

    class GazeConfig extends GsonBase {
        Integer waveTicks = 3;
        Integer waveTicksMax = 3;
        Integer waveTickInterval = 500;
        Integer waveTickIntervalMax = 500;
        Integer flowerDuration;
        Integer flowerDurationMax;
        Integer dots = 2;
        Integer dotsMax = 2;
        Integer waveTickIntervalExt = 300;
        /**
         * Takes 300 from waveTickIntervalExt's default when the object is built; it does not
         * follow later changes to that field.
         */
        Integer waveDotMoveDuration = waveTickIntervalExt;
        Integer loaderDuration;
        Integer loaderDurationMax;
        Integer myFlowerDuration;
        Integer myLoaderDuration;
        /**
         * 0 or less means frames are taken one per dot instead of as a timed series.
         */
        Integer ultraFrameInterval = 0;
        Boolean waveEnhanced = false;
        int[] sequence;

        /**
         * These start as copies of the defaults (2, 3, 500); initWith redraws myDots and reset
         * redraws myTicks and myTickInterval.
         */
        int myDots = dots;
        int myTicks = waveTicks;
        int myTickInterval = waveTickInterval;

        /**
         * @param dots corner count
         * @return a random corner sequence of the given length, never repeating a corner twice in a row
         */
        static int[] getGazeSequence(int dots) {
            int[] result = new int[dots];
            // Random picks are indices 0..3, and the stored value is this table's entry at that
            // index.
            final int[] sequence = {0, 3, 1, 2};
            Random random = new Random();
            int next = -1;
            int lower0 = 0, upper0 = 0, lower1 = 0, upper1 = 0;
            for (int i = 0; i < result.length; i++) {
                int index;
                do {
                    index = random.nextInt(4);
                } while (index == next);
                // The last pick is forced so that, across the sequence, indices with bit 0 set and
                // clear both occur, and for dots other than 2 the same for bit 1. Example with
                // dots = 2: first index 1 (bit 0 set), last draw 3; bit 0 was never clear, so 3 &
                // 2 gives 2, and the result is {3, 1}.
                if (i == result.length - 1) {
                    // lower 1
                    if (lower1 == 0)
                        index &= 2;
                    // lower 0
                    if (lower0 == 0)
                        index |= 1;

                    if (dots != 2) {
                        // upper 1
                        if (upper1 == 0)
                            index &= 1;
                        // upper 0
                        if (upper0 == 0)
                            index |= 2;
                    }
                }

                next = index;

                if ((next & 1) == 1)
                    lower0 = 1;
                else
                    lower1 = 1;
                if ((next & 2) == 2)
                    upper0 = 1;
                else
                    upper1 = 1;

                result[i] = sequence[next];
            }
            return result;
        }

        /**
         * Uniform over st..max inclusive, e.g. 500 and 700 gives 500 to 700; it needs st <= max,
         * or Random.nextInt throws on the non-positive bound.
         */
        private int randomize(int st, int max) {
            if (st == max)
                return st;
            Random r = new Random();
            return r.nextInt(max - st + 1) + st;
        }

        void initWith(GazeConfig config) {
            update(config);
            this.myDots = randomize(dots, dotsMax);
            // A sequence given in the config is kept; only a missing one is drawn, with myDots
            // entries.
            if (sequence == null)
                sequence = getGazeSequence(this.myDots);
        }

        boolean isUltra() {
            return ultraFrameInterval > 0;
        }

        /**
         * Redrawn for each gaze run; flower and loader durations are drawn only when both bounds
         * are set, otherwise they become null.
         */
        void reset() {
            myTicks = randomize(waveTicks, waveTicksMax);
            myTickInterval = randomize(waveTickInterval, waveTickIntervalMax);
            if (flowerDuration != null && flowerDurationMax != null)
                myFlowerDuration = randomize(flowerDuration, flowerDurationMax);
            else
                myFlowerDuration = null;
            if (loaderDuration != null && loaderDurationMax != null)
                myLoaderDuration = randomize(loaderDuration, loaderDurationMax);
            else
                myLoaderDuration = null;
        }
    }


}
