package sydavex.mds.clsumum;

/**
 * The file of the last photo asked from the camera (config.myPhotoPath).
 */
public class PhotoPath {

	private String _path;

	public void set_path(String _path) {
		this._path = _path;
	}

	public String get_path() {
		return _path;
	}
}
