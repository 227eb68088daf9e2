package sydavex.mds.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import sydavex.mds.clsumum.config;

/**
 * Base of the visit screens that take photos. The camera writes the photo into a new file in the
 * pictures folder, whose path is kept in config.myPhotoPath; the result comes back to the
 * fragment's onActivityResult with request code 11111.
 */
public class CameraTaken extends Fragment {

    static final int REQUEST_TAKE_PHOTO = 11111;

    public void dispatchTakePictureIntent() {
        try {
            File adir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MDS");
            adir.mkdirs();
            File afoto = File.createTempFile("MDS_" + config.Tglsekarang() + "_", ".jpg", adir);
            config.myPhotoPath.set_path(afoto.getAbsolutePath());
            Intent aintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            aintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(afoto));
            startActivityForResult(aintent, REQUEST_TAKE_PHOTO);
        } catch (IOException ex) {
            Toast.makeText(getActivity(), "Image Capture Failed " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void addPhotoToGallery() {
        Intent aintent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        aintent.setData(Uri.fromFile(new File(config.myPhotoPath.get_path())));
        getActivity().sendBroadcast(aintent);
    }
}
