// Stand-in for the phone's hardware H.264 encoder under the streaming code (HwAvcEncoderV21 and its
// siblings look it up in android.media.MediaCodecList): a Robolectric shadow of MediaCodecList, named in
// robolectric.properties, over Robolectric's own ShadowMediaCodecList. The host lists no codecs; this
// one lists a phone's video/avc encoder taking a surface or NV12 frames, which MediaCodec.createByCodecName
// then opens as Robolectric's ShadowMediaCodec (it hands the buffers through). Its input surface is null
// on the host (an unshadowed native); only the encoder's start on the packer's forward event reads it.
package standin.device;

import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@Implements(MediaCodecList.class)
public class ShadowPhoneEncoder extends ShadowMediaCodecList {

    /** Asked once per list (again after each test's reset): puts the phone's encoder in first. */
    @Implementation
    protected static int native_getCodecCount() {
        int count = ShadowMediaCodecList.native_getCodecCount();
        if (count == 0) {
            addCodec(MediaCodecInfoBuilder.newBuilder()
                    .setName("OMX.qcom.video.encoder.avc")
                    .setIsEncoder(true)
                    .setIsVendor(true)
                    .setIsHardwareAccelerated(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                            .setIsEncoder(true)
                            .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatSurface,
                                    CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                            .build())
                    .build());
            count = ShadowMediaCodecList.native_getCodecCount();
        }
        return count;
    }
}
