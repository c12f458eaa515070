// Stand-in for the SenseTime mobile SDK (no native library): stickers. Creating the handle and changing the sticker
// succeed (0); no sticker needs a trigger action (0); processTexture draws nothing and returns -1
// (not processed), so the caller keeps its input texture.
package com.sensetime.stmobile;

public class STMobileStickerNative {
    private String sticker;

    public int createInstance(String stickerZipPath) {
        sticker = stickerZipPath;
        return 0;
    }

    public int changeSticker(String stickerZipPath) {
        sticker = stickerZipPath;
        return 0;
    }

    public int getTriggerAction() {
        return 0;
    }

    public int processTexture(int textureIn, STHumanAction humanAction, int orientation, int width, int height,
                              boolean needsMirroring, int textureOut) {
        return -1;
    }

    public void destroyInstance() {
        sticker = null;
    }
}
