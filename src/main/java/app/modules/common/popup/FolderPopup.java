/*
 * Popup listing image folders as name-and-count rows in single-choice mode. A tap hands the folder
 * at that position to the listener. setSelectedDir checks the row whose dir matches. Row labels
 * are built once in the constructor from the same list, so row i shows folders.get(i).
 */
package app.modules.common.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivatia.pgygame.R;
import com.brivatia.pgygame.bean.ImageFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册目录弹窗（布局 listview_album_dir）：每行为“目录名 (图片数)”，当前目录为选中项
 */
public class FolderPopup extends PopupWindow {
    private final List<ImageFolder> folders;
    private final ListView listView;
    private OnFolderSelectListener listener;

    public interface OnFolderSelectListener {
        void onFolderSelected(ImageFolder folder);
    }

    public FolderPopup(int width, int height, List<ImageFolder> folders, View contentView) {
        // The last argument makes the popup focusable, so it takes touches and the back key.
        super(contentView, width, height, true);
        this.folders = folders;
        // 有背景时点击弹窗外才会关闭
        setBackgroundDrawable(new ColorDrawable());
        List<String> names = new ArrayList<>();
        for (ImageFolder folder : folders) {
            // Example: a folder named Camera holding 12 images reads Camera (12).
            names.add(folder.getName() + " (" + folder.getCount() + ")");
        }
        listView = contentView.findViewById(R.id.lv_dir);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(contentView.getContext(), android.R.layout.simple_list_item_single_choice, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onFolderSelected(folders.get(position));
            }
        });
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedDir(String dir) {
        for (int i = 0; i < folders.size(); i++) {
            // Every matching row is checked, and in single-choice mode each check clears the
            // previous one, so the last match stays checked. No match leaves the current check as
            // it was.
            if (folders.get(i).getDir().equals(dir)) {
                listView.setItemChecked(i, true);
            }
        }
    }
}
