/* Stand-in for the file chooser's filter (see ChooserDialog): folders, and unless foldersOnly the
 * files with one of the extensions; hidden ones only when showHidden. */
package com.obsez.android.lib.filechooser.internals;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class ExtFileFilter implements FileFilter {

    private final boolean foldersOnly;
    private final boolean showHidden;
    private final String[] extensions;

    public ExtFileFilter(boolean foldersOnly, boolean showHidden, String[] extensions) {
        this.foldersOnly = foldersOnly;
        this.showHidden = showHidden;
        this.extensions = extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isHidden() && !showHidden) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        if (foldersOnly) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : extensions) {
            if (name.endsWith("." + extension.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
