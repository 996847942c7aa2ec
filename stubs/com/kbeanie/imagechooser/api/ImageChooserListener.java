/* Stand-in for the kbeanie image chooser library (not served by any registry): only the members this project calls. */
package com.kbeanie.imagechooser.api;

/** Told by ImageChooserManager.submit how a pick ended. */
public interface ImageChooserListener {
    /** The picked image, copied to a file of the chooser's folder. */
    void onImageChosen(ChosenImage image);

    void onError(String reason);
}
