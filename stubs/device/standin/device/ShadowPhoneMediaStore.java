// Stand-in for the phone's media provider under MediaStore.scanFile, which Intent.migrateExtraStreamToClipData
// (inside startActivity, for an app targeting below 30) calls to turn a camera intent's file:// EXTRA_OUTPUT
// into a content link: a Robolectric shadow of android.provider.MediaStore, named in robolectric.properties,
// over Robolectric's own ShadowMediaStore. The host has no media provider to answer the scan; this one
// files each scanned file as a phone does, under an id of its own (the same file keeps its id), and answers
// its content link content://media/external/file/<id>.
package standin.device;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

@Implements(MediaStore.class)
public class ShadowPhoneMediaStore extends ShadowMediaStore {

    /** The scanned files' ids by path, in the order scanned (from 1), for the whole run. */
    private static final Map<String, Long> scanned = new HashMap<>();

    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        String path = file.getAbsolutePath();
        Long id = scanned.get(path);
        if (id == null) {
            id = scanned.size() + 1L;
            scanned.put(path, id);
        }
        return MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL, id);
    }
}
