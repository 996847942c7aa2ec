/* Stand-in for the kbeanie image chooser library (not served by any registry): only the members this project calls. */
package com.kbeanie.imagechooser.api;

/** An image the chooser has copied to a file. */
public class ChosenImage {
    private final String mFilePathOriginal;

    public ChosenImage(String filePathOriginal) {
        mFilePathOriginal = filePathOriginal;
    }

    /** The absolute path of the copied image, full size. */
    public String getFilePathOriginal() {
        return mFilePathOriginal;
    }
}
