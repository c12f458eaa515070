/*
 * Adds to AnimConfig an array of frames, each pairing a frame string with an int time.
 */
package com.elvivio.boluojie.entity;

public class AnimFrameConfig extends AnimConfig {

    private AnimFrame[] frames;

    /**
     * Non-static inner class, so creating an AnimFrame needs an enclosing AnimFrameConfig
     * instance.
     */
    public class AnimFrame{
        private String frame;
        private int time;

        public String getFrame() {
            return frame;
        }

        public void setFrame(String frame) {
            this.frame = frame;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

    public AnimFrame[] getFrames() {
        return frames;
    }

    public void setFrames(AnimFrame[] frames) {
        this.frames = frames;
    }
}
