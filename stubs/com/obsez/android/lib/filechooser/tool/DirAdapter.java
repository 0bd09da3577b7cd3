/* Stand-in for the file chooser's list adapter (see ChooserDialog): the parent entry "..", then the
 * folder's folders and the files the filter lets through, by name. */
package com.obsez.android.lib.filechooser.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirAdapter extends ArrayAdapter<File> {

    private final FileFilter filter;
    private File parent;

    public DirAdapter(Context context, FileFilter filter) {
        super(context, android.R.layout.simple_list_item_1);
        this.filter = filter;
    }

    public void show(File folder) {
        clear();
        List<File> entries = new ArrayList<>();
        File[] files = folder.listFiles(filter);
        if (files != null) {
            entries.addAll(Arrays.asList(files));
        }
        entries.sort((x, y) -> x.isDirectory() != y.isDirectory()
                ? (x.isDirectory() ? -1 : 1) : x.getName().compareToIgnoreCase(y.getName()));
        parent = folder.getParentFile();
        if (parent != null) {
            entries.add(0, parent);
        }
        addAll(entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        TextView view = (TextView) super.getView(position, convertView, group);
        File file = getItem(position);
        view.setText(file == parent ? ".." : file.getName());
        return view;
    }
}
