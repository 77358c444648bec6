/*
 * Browses the file system in a dialog, lets the user step into folders and reports picked files or
 * folders to a callback. initDirectory must run before show(): it sets currentPath and builds
 * fileList, an ordered array of names where folders are wrapped in angle brackets and ".." leads
 * when a parent exists. show() turns that array into typed list items and builds the dialog.
 * Tapping a folder reloads the list and rebuilds the dialog, while tapping a file calls the
 * callback. The sort, suffix, directory-only and file-first settings are read while the list is
 * built, so they must be set before initDirectory.
 */
package com.belsaro.mdc.android.gui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsaro.android.materialdialogs.dialog.CustomDialog;
import com.belsaro.android.materialdialogs.dialog.CustomDialogBuilder;
import com.belsaro.mdc.android.R;
import com.belsaro.mdc.android.app.AppGuiCustomization;
import com.belsaro.mdc.android.gui.dialog.callback.FileChooserDialogCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileChooserDialog {

    public static final int SORTED_BY_NAME = 1;
    public static final int SORTED_BY_SIZE = 2;
    public static final int SORTED_BY_DATE = 3;

    /**
     * Default title value; when the title equals it, show() puts the current path in the title bar
     * instead.
     */
    public static final String TITLE_PATH = "%PATH%";

    /**
     * One of the SORTED_BY_ constants; any other value makes getFileList throw once two or more
     * files are compared.
     */
    private int fileSortedBy = SORTED_BY_NAME;
    /**
     * Suffixes a file name must end with, matched case-insensitively; null accepts every readable
     * file.
     */
    private String[] fileEndsWith = null;
    private String title = TITLE_PATH;
    private boolean showDirectoryOnly = false;
    private boolean listFileFirst = false;
    private boolean showHiddenFiles = false;
    private FileChooserDialogCallback fileDialogListener = null;

    private final Activity activity;
    private LayoutInflater inflater = null;
    private CustomDialog mDialog = null;

    /**
     * Display order of names for show(), with folders written as "<name>"; rebuilt by
     * loadDirFileList.
     */
    private String[] fileList;
    private File currentPath;
    /**
     * Entry for the parent folder; getChosenFile maps it to the parent of currentPath.
     */
    private static final String PARENT_DIR = "..";

    public FileChooserDialog(Activity activity) {

        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A path that does not exist is replaced by the external storage root before loading.
     */
    public void initDirectory(File path) {
        if (!path.exists())
        {
            path = Environment.getExternalStorageDirectory();
        }
        loadDirFileList(path);
    }

    /**
     * Same fallback as the File overload, for a path given as a string.
     */
    public void initDirectory(String path) {
        File file = new File(path);
        if (!file.exists())
        {
            file = Environment.getExternalStorageDirectory();
        }
        loadDirFileList(file);
    }

    /**
     * Builds a fresh view and dialog from fileList each time; it is called again after every
     * folder change.
     */
    public void show() {

        // Setup View
        View dialogView = inflater.inflate(R.layout.dialog_file_chooser, null);
        final ListView fileListView = (ListView) dialogView.findViewById(R.id.fileListView);
        TextView txtCurrentPath = (TextView) dialogView.findViewById(R.id.txtCurrentPath);

        FileArrayItemAdapter fileArrayItemAdapter = new FileArrayItemAdapter(this.activity, R.layout.row_dialog_file_chooser);

        for (String fileName : fileList) {
            int type = FileArrayItem.TYPE_FILE;
            // Folders arrive as "<name>", so the brackets are stripped and the type set; e.g.
            // "<docs>" becomes folder "docs".
            if (fileName.startsWith("<")) {
                int len = fileName.length();
                fileName = fileName.substring(1, len - 1);
                type = FileArrayItem.TYPE_FOLDER;
            }

            // Dot names are kept only when hidden files are shown, except "..", which also starts
            // with a dot and is always kept.
            if ((fileName.startsWith(".") && showHiddenFiles) || !fileName.startsWith(".") || fileName.equalsIgnoreCase(PARENT_DIR)) {
                fileArrayItemAdapter.add(new FileArrayItem(type, fileName));
            }
        }

        fileListView.setAdapter(fileArrayItemAdapter);

        // Create and show the dialog
        CustomDialogBuilder builder = new CustomDialogBuilder(this.activity);
        builder.setAccentColor(AppGuiCustomization.getInstance().getAccentColor());
        builder.setView(dialogView);

        // Show title
        if (title.equals(TITLE_PATH)) {
            txtCurrentPath.setVisibility(View.GONE);
            builder.setTitle(currentPath.getPath());
        } else {
            txtCurrentPath.setVisibility(View.VISIBLE);
            builder.setTitle(title);
        }
        txtCurrentPath.setText(currentPath.getPath());

        // OK exists only in directory-only mode, where it reports the folder now on screen.
        if (showDirectoryOnly) {
            builder.setPositiveButton(this.activity.getString(R.string.lbl_ok), new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    fireDirectorySelectedEvent(currentPath); // Fire event and close the dialog if done successfully
                }
            });
        }

        builder.setNegativeButton(this.activity.getString(R.string.lbl_cancel), new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel(); dialogInterface.dismiss();
            }
        });

        // File click listener
        mDialog = builder.show();
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                FileArrayItem fileArrayItem = (FileArrayItem) fileListView.getItemAtPosition(which);
                String fileChosen = fileArrayItem.getFileName();
                File chosenFile = getChosenFile(fileChosen);

                // Entering a folder reports it as a selection and reloads the list for it. Then
                // this dialog is closed and a new one is opened for the new folder.
                if (chosenFile.isDirectory()) {
                    fireDirectorySelectedEvent(chosenFile);
                    loadDirFileList(chosenFile);
                    mDialog.cancel();
                    mDialog.dismiss();
                    show();
                }
                else fireFileSelectedEvent(chosenFile);
            }
        });
    }

    public void setFileChooserListener(FileChooserDialogCallback fdl) {
        fileDialogListener = fdl;
    }

    public void setFileEndsWith(String[] fileEndsWith) {
        this.fileEndsWith = fileEndsWith;
    }

    public void setFileSortedBy(int fileSortedBy) {
        this.fileSortedBy = fileSortedBy;
    }

    /**
     * Hides files and adds an OK button that picks the current folder; read by both
     * loadDirFileList and show().
     */
    public void setShowDirectoryOnly(boolean showDirectoryOnly) {
        this.showDirectoryOnly = showDirectoryOnly;
    }

    /**
     * Puts files before folders; ".." stays first either way.
     */
    public void setListFileFirst(boolean listFileFirst) {
        this.listFileFirst = listFileFirst;
    }

    /**
     * Read only in show(), so it can still change between initDirectory and show().
     */
    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    /**
     * Sets the title to show in dialog.
     * <li> %PATH% = The current path instead of name </li>
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Last results of getDirList and getFileList, stored alongside the returned arrays.
     */
    private String[] dirs;
    private String[] files;

    /**
     * Returns the readable non-folder names in currentPath that pass the suffix filter, sorted by
     * the chosen key; e.g. with suffixes {".csv"} the name "DATA.CSV" is accepted.
     */
    public String[] getFileList() {
        List<String> fileList = new ArrayList<String>();

        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String filename)
            {
                File sel = new File(dir, filename);
                if (!sel.canRead())
                    return false;
                if (sel.isDirectory())
                    return false;
                if (fileEndsWith != null)
                {
                    for (String extension : fileEndsWith)
                    {
                        if (filename.toLowerCase().endsWith(extension.toLowerCase()))
                            return true;
                    }
                    return false;
                }
                return true;
            }
        };
        // -------------------------------------------------------------------

        // Sort fileList
        File[] files = currentPath.listFiles(filter);
        // An unreadable directory yields no listing
        if (files == null)
            files = new File[0];
        // Size and date ties return 0 and other pairs order ascending, so smaller and older files
        // come first; names compare in lower case.
        Arrays.sort(files, new Comparator<File>()
        {
            public int compare(File file1, File file2)
            {
                switch (fileSortedBy)
                {
                    case SORTED_BY_NAME:
                        return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
                    case SORTED_BY_SIZE:
                    {
                        long file1Length = file1.length();
                        long file2Length = file2.length();
                        if (file1Length == file2Length)
                            return 0;
                        return (file1Length - file2Length <= 0) ? -1 : 1;
                    }
                    case SORTED_BY_DATE:
                    {
                        long file1Date = file1.lastModified();
                        long file2Date = file2.lastModified();
                        if (file1Date == file2Date)
                            return 0;
                        return (file1Date - file2Date <= 0) ? -1 : 1;
                    }
                    default:
                        throw new RuntimeException("Sort type was missing.");
                }
            }
        });
        // -------------------------------------------------------------------

        for (File file : files)
        {
            fileList.add(file.getName());
        }

        this.files = fileList.toArray(new String[fileList.size()]);
        return this.files;
    }

    /**
     * Returns readable subfolder names of currentPath in case-insensitive order, e.g. "b", "A",
     * "c" sorts to "A", "b", "c".
     */
    public String[] getDirList()
    {
        List<String> dirList = new ArrayList<String>();

        FilenameFilter filter = new FilenameFilter()
        {
            public boolean accept(File dir, String filename)
            {
                File sel = new File(dir, filename);
                if (!sel.canRead())
                    return false;
                return (sel.isDirectory());
            }
        };
        // -------------------------------------------------------------------

        // Sort dir
        String[] dirNames = currentPath.list(filter);
        // An unreadable directory yields no listing
        if (dirNames == null)
            dirNames = new String[0];
        Arrays.sort(dirNames, String.CASE_INSENSITIVE_ORDER);
        // -------------------------------------------------------------------
        for (String dirName : dirNames)
        {
            dirList.add(dirName);
        }

        this.dirs = dirList.toArray(new String[dirList.size()]);
        return this.dirs;
    }

    /**
     * The dialog closes only when a listener is set and returns true; otherwise it stays open for
     * another pick.
     */
    private void fireFileSelectedEvent(final File file) {
        if (fileDialogListener != null)
        {
            if (fileDialogListener.onFileSelected(file))
            {
                mDialog.cancel();
                mDialog.dismiss();
            }
        }
    }

    /**
     * Same close rule as for files, used both by OK and when a folder is entered.
     */
    private void fireDirectorySelectedEvent(final File directory)
    {
        if (fileDialogListener != null)
        {
            if (fileDialogListener.onDirectorySelected(directory))
            {
                mDialog.cancel();
                mDialog.dismiss();
            }
        }
    }

    /**
     * Sets currentPath and rebuilds fileList; for a path that does not exist the list is left
     * empty, without even "..". Folder names get angle brackets so show() can tell them from
     * files.
     */
    private void loadDirFileList(File path)
    {
        this.currentPath = path;
        List<String> fileList = new ArrayList<String>();
        if (path.exists())
        {
            // The root has no parent, so ".." is left out there.
            if (path.getParentFile() != null)
                fileList.add(PARENT_DIR);

            if (listFileFirst)
            {
                if (!showDirectoryOnly)
                {
                    String[] files = getFileList();
                    for (String file : files)
                    {
                        fileList.add(file);
                    }
                }

                for (String file : getDirList())
                {
                    fileList.add("<" + file + ">");
                }
            }
            else
            {
                for (String file : getDirList())
                {
                    fileList.add("<" + file + ">");
                }

                if (!showDirectoryOnly)
                {
                    String[] files = getFileList();
                    for (String file : files)
                    {
                        fileList.add(file);
                    }
                }
            }
        }

        this.fileList = fileList.toArray(new String[0]);
        if (this.fileList == null){
            this.fileList = new String[0];
        }
    }

    /**
     * ".." resolves to the parent, which exists because ".." is only listed when getParentFile is
     * non-null; other names resolve inside currentPath.
     */
    private File getChosenFile(String fileChosen)
    {
        if (fileChosen.equals(PARENT_DIR))
        {
            return currentPath.getParentFile();
        }
        else
        {
            return new File(currentPath, fileChosen);
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------
    // ----------------------------------------------------------------------------------------------------------------
    // ADAPTER
    // ----------------------------------------------------------------------------------------------------------------
    private class FileArrayItemAdapter extends ArrayAdapter
    {
        public FileArrayItemAdapter(Context context, int resource)
        {
            super(context, resource);
        }

        /**
         * Inflates a new row per call and picks the icon. ".." is stored as a file type because it
         * has no brackets, so the name check runs first to give it the folder icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FileArrayItem item = (FileArrayItem) getItem(position);

            View itemView = inflater.inflate(R.layout.row_dialog_file_chooser, null);

            ImageView imgIcon = (ImageView) itemView.findViewById(R.id.fileImg);
            TextView txtFilename = (TextView) itemView.findViewById(R.id.fileName);

            txtFilename.setText(item.getFileName());
            if (item.getFileName().equalsIgnoreCase(PARENT_DIR)) {
                imgIcon.setImageResource(R.drawable.ic_dialog_file_chooser_folder);
            } else if (item.getType() == FileArrayItem.TYPE_FILE) {
                imgIcon.setImageResource(R.drawable.ic_dialog_filechooser_file);
            } else if (item.getType() == FileArrayItem.TYPE_FOLDER){
                imgIcon.setImageResource(R.drawable.ic_dialog_file_chooser_folder);
            }

            return itemView;
        }
    }

    /**
     * A list entry holding the bare name plus whether it is a folder or a file.
     */
    private class FileArrayItem
    {
        public static final int TYPE_FOLDER = 1;
        public static final int TYPE_FILE = 2;

        private int type;
        private String fileName;

        public FileArrayItem(int type, String fileName)
        {
            this.type = type;
            this.fileName = fileName;
        }

        public int getType()
        {
            return type;
        }

        public String getFileName()
        {
            return fileName;
        }
    }
}
