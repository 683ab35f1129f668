/*
 * Backs a grid with image file names from one directory. getItem joins dirPath and a name into a
 * path, and getView loads that path with ImageLoader into the iv_image view. The same path is
 * handed to the click listener.
 */
package app.modules.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.util.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 一个目录下的图片网格：fileNames 为 dirPath 下的文件名，点击交出图片的完整路径
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> fileNames;
    private final int itemLayout;
    private final String dirPath;
    private OnImageClickListener listener;

    public interface OnImageClickListener {
        void onImageClick(String path);
    }

    public ImageGridAdapter(Context context, List<String> fileNames, int itemLayout, String dirPath) {
        this.context = context;
        this.fileNames = fileNames;
        this.itemLayout = itemLayout;
        this.dirPath = dirPath;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid rather than failing.
        return fileNames == null ? 0 : fileNames.size();
    }

    @Override
    public String getItem(int position) {
        return new File(dirPath, fileNames.get(position)).getPath();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused. The click listener is replaced on every bind, so it carries
        // the path of the current position rather than the view's earlier one.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        String path = getItem(position);
        // itemLayout is expected to contain a view with id iv_image.
        ImageLoader.load(context, path, view.findViewById(R.id.iv_image));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onImageClick(path);
            }
        });
        return view;
    }
}
