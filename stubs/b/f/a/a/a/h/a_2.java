/* Stand-in for the file chooser's filter (see b.f.a.a.a.a_2): folders, and unless foldersOnly the
 * files with one of the extensions; hidden ones only when showHidden. */
package b.f.a.a.a.h;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class a_2 implements FileFilter {

    private final boolean foldersOnly;
    private final boolean showHidden;
    private final String[] extensions;

    public a_2(boolean foldersOnly, boolean showHidden, String[] extensions) {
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
