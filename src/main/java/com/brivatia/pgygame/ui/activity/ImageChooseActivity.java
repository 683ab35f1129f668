/*
 * Lets the user pick an image from the device gallery and returns a cropped copy's path to the
 * caller. A background thread queries MediaStore for JPEG and PNG entries and groups them by
 * parent directory. It counts each folder's image files and picks the fullest folder as
 * currentDir. It then signals the main-thread handler, which fills the grid and builds the folder
 * popup. Choosing a folder in the popup rebuilds the grid. Tapping an image starts a crop with
 * request code 4, and onActivityResult returns the temp file's path under FILE_PATH.
 */
package com.brivatia.pgygame.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.modules.common.adapter.ImageGridAdapter;
import app.modules.common.popup.FolderPopup;
import app.modules.common.utils.ImageUtils;
import app.modules.common.utils.StoragePathUtils;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.base.BaseActivity;
import com.brivatia.pgygame.bean.ImageFolder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ImageChooseActivity extends BaseActivity implements FolderPopup.OnFolderSelectListener, ImageGridAdapter.OnImageClickListener {
    /**
     * Written by the crop in cropImage and read back in onActivityResult; both build the same path
     * in ImageUtils.getTempDir().
     */
    public static String TEMP_AVATAR_FILE_NAME = "temp_avatar_photo.jpg";
    public GridView gridView;
    /**
     * Largest image count seen during the scan; it starts at 0, so only a folder with at least one
     * image can become currentDir.
     */
    public int maxImageCount;
    public File currentDir;
    public TextView dirNameText;
    public TextView totalCountText;
    /**
     * Parent directories already turned into an ImageFolder, so each directory is listed once.
     */
    public HashSet<String> folderDirs = new HashSet<>();
    public ProgressDialog loadingDialog;
    public FolderPopup folderPopup;
    public int screenHeight;
    public RelativeLayout bottomLayout;
    public List<ImageFolder> folders = new ArrayList<>();
    public List<String> imageNames;

    public ImageGridAdapter imageAdapter;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch views after the background scan.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The scan may finish after the user has left; touching the dialog or views then is
            // skipped.
            if (isDestroyed()) {
                return;
            }
            loadingDialog.dismiss();
            // Null means the scan found no folder with a matching file.
            if (currentDir == null) {
                showToast(R.string.no_picture_scan);
                return;
            }
            loadImagesFromCurrentDir();
            initFolderPopup();

        }
    };

    private void scanImages() {
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        // Sorted by DATE_MODIFIED with no direction, so ascending; a folder's first image is its
        // earliest-modified entry.
        Cursor cursor = contentResolver.query(imageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
        String firstImage = null;
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            if (firstImage == null)
                firstImage = path;
            File parentFile = new File(path).getParentFile();
            if (parentFile == null) {
                continue;
            }
            String dirPath = parentFile.getAbsolutePath();
            // Directory already recorded; later images in it add nothing, because the count comes
            // from listing the directory, not from cursor rows.
            if (folderDirs.contains(dirPath)) {
                continue;
            }
            folderDirs.add(dirPath);
            ImageFolder imageFolder = new ImageFolder();
            imageFolder.setDir(dirPath);
            imageFolder.setFirstImagePath(path);

            // An unreadable directory is skipped after being marked as seen, so it never appears
            // in the popup.
            if (parentFile.list() == null)
                continue;
            int picSize = 0;
            String[] images = parentFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".jpg") || name.endsWith(".png")
                            || name.endsWith(".jpeg");
                }
            });
            if (images != null && images.length > 0) {
                picSize = images.length;
            }
            imageFolder.setCount(picSize);
            folders.add(imageFolder);
            // Strictly greater, so on a tie the folder found first stays current.
            if (picSize > maxImageCount) {
                maxImageCount = picSize;
                currentDir = parentFile;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        folderDirs = null;
        // The handler ignores the message content; any message means the scan is done.
        handler.sendEmptyMessage(0x110);

    }

    /**
     * Does nothing before the scan has built the popup.
     */
    private void showPopup(View view) {
        if (folderPopup != null) {
            folderPopup.setAnimationStyle(R.style.popup_upload_avatar_anim);
            folderPopup.showAsDropDown(bottomLayout, 0, 0);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // Dims the activity behind the popup; restoreWindowAlpha undoes this on dismiss.
            lp.alpha = 0.3f;
            this.getWindow().setAttributes(lp);
        }
    }

    private void restoreWindowAlpha() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 1f;
        this.getWindow().setAttributes(lp);
    }

    @SuppressLint("SetTextI18n")
    public final void loadImagesFromCurrentDir() {
        String[] images = currentDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
            }
        });
        if (images != null && images.length > 0) {
            imageNames = Arrays.asList(images);
            // Arrays.asList is backed by the array, so the reverse happens in place and the grid
            // starts from the end of the directory listing.
            Collections.reverse(imageNames);
        }
        imageAdapter = new ImageGridAdapter(ImageChooseActivity.this, imageNames, R.layout.gridview_image_choose, currentDir.getAbsolutePath());
        imageAdapter.setOnImageClickListener(ImageChooseActivity.this);
        gridView.setAdapter(imageAdapter);
        // Shows the number of names listed, which can differ from the folder count stored during
        // the scan.
        totalCountText.setText(imageNames.size() + getString(R.string.picture_unit));
        String currentImagePath = currentDir.getAbsolutePath();
        // Keeps the last path segment: "/storage/emulated/0/DCIM/Camera" gives "Camera".
        int currentIndex = currentImagePath.lastIndexOf("/");
        String dir = currentImagePath.substring(currentIndex + 1);
        dirNameText.setText(dir);
    }

    public final void loadImages() {
        if (!StoragePathUtils.hasSdCard(this)) {
            showToast(R.string.no_sd_find);
            return;
        }
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.loading));
        // The MediaStore query and directory listing run off the main thread; results return
        // through handler.
        new Thread(this::scanImages).start();
    }

    public final void bindListeners() {
        bottomLayout.setOnClickListener(this::showPopup);
    }

    public final void initFolderPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.listview_album_dir, null);
        // Popup height is 70% of the screen height from onCreate: 1920 px gives 1344 px.
        folderPopup = new FolderPopup(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7), folders, contentView);
        folderPopup.setOnDismissListener(ImageChooseActivity.this::restoreWindowAlpha);
        folderPopup.setOnFolderSelectListener(this);
        // Marks the starting folder as selected in the popup.
        folderPopup.setSelectedDir(currentDir.getAbsolutePath());

    }

    @Override
    public void onImageClick(String path) {
        cropImage(ImageUtils.getUri(new File(path), this));
    }

    private void cropImage(Uri srcUri) {
        File tempDir = ImageUtils.getTempDir();
        File out = new File(tempDir, TEMP_AVATAR_FILE_NAME);
        Uri dstUri = ImageUtils.getUri(out, this);
        // Passes request code 4, the value onActivityResult checks before reading the temp file.
        ImageUtils.cropImage(this, srcUri, dstUri, 4);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onFolderSelected(ImageFolder folder) {
        // The folder is listed again here, so the grid reflects the directory's current contents.
        currentDir = new File(folder.getDir());
        String[] images = currentDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
            }
        });
        if (images != null && images.length > 0) {
            imageNames = Arrays.asList(images);
        } else {
            // A new empty list keeps the reverse and the adapter working when the directory is
            // empty or unreadable.
            imageNames = new ArrayList<>();
        }
        Collections.reverse(imageNames);
        imageAdapter = new ImageGridAdapter(ImageChooseActivity.this, imageNames, R.layout.gridview_image_choose, currentDir.getAbsolutePath());
        imageAdapter.setOnImageClickListener(ImageChooseActivity.this);
        gridView.setAdapter(imageAdapter);
        // Uses the count stored at scan time, not the size of the new list.
        totalCountText.setText(folder.getCount() + getString(R.string.picture_unit));
        dirNameText.setText(folder.getName());
        folderPopup.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == RESULT_OK) {
            File tempDir = ImageUtils.getTempDir();
            File tempFile = new File(tempDir, TEMP_AVATAR_FILE_NAME);
            // If the crop left no file, the screen stays open and no result is set.
            if (tempFile.exists()) {
                Intent result = new Intent();
                result.putExtra("FILE_PATH", tempFile.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Read before the scan so initFolderPopup can size the popup from it.
        screenHeight = metrics.heightPixels;
        setContentView(R.layout.activity_image_choose);
        // Views must be found before loadImages, whose handler fills them.
        initListeners();
        loadImages();
        bindListeners();
    }

    @Override
    public void initListeners() {
        gridView = findViewById(R.id.gridview);
        dirNameText = findViewById(R.id.tv_choose_dir);
        totalCountText = findViewById(R.id.tv_total_count);
        bottomLayout = findViewById(R.id.rl_bottom);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}
