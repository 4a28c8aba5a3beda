/*
 * Feeds the folder list. Each row shows one path from FolderFragment.displayedPaths, with its
 * display name, a "new" mark and a video count. The count comes from finding that path in
 * folderPaths and reading the entry at the same index in folderFiles, so the two arrays must line
 * up index by index. The adapter keeps no copy of its data and reads the fragment's lists on every
 * call, so any change to them shows the next time the list asks for rows.
 */
package com.velvilix.videomaster.fragment;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilix.util.StorageUtil;
import com.velvilix.videomaster.R;
import com.velvilix.videomaster.XPlayerApp;

public final class FolderAdapter extends BaseAdapter {

  public FolderAdapter(FolderFragment folderfragment,Context context)
  {
    super();
    folderFragment = folderfragment;
    this.context = context;
  }

  final FolderFragment folderFragment;
  private Context context;

  public final int getCount() {
     // The row count is the size of displayedPaths only; folderPaths can hold more or fewer
     // entries.
     return folderFragment.displayedPaths.size();
  }

  public final Object getItem(int i) {
     return folderFragment.displayedPaths.get(i);
  }

  public final long getItemId(int i) {
     // The row position is used as the id, so ids move whenever displayedPaths changes.
     return i;
  }

  public final View getView(int i, View view, ViewGroup viewgroup) {
    FolderViewHolder folderViewHolder = null;
    // A new row inflates folder_layout and stores its child views in a FolderViewHolder tag. A
    // recycled row reads that tag back instead of looking the views up again.
    if (view == null){
       view = folderFragment.getActivity().getLayoutInflater()
			.inflate(R.layout.folder_layout, null);
       folderViewHolder = new FolderViewHolder(folderFragment);
       folderViewHolder.thumb = ((ImageView) view.findViewById(R.id.thumb));
       folderViewHolder.nameView = ((TextView) view.findViewById(R.id.name));
       folderViewHolder.countView = ((TextView) view.findViewById(R.id.count));
       folderViewHolder.newIconView = ((ImageView) view.findViewById(R.id.new_videofolder_icon));
       view.setTag(folderViewHolder);
    }else{
      folderViewHolder = (FolderViewHolder) view.getTag();
    }
     // Only the external storage root whose last segment is "0", such as "/storage/emulated/0",
     // gets the R.string.enternal_path label. Every other path shows just its file name.
     if ((Environment.getExternalStorageDirectory().getAbsolutePath().equals(folderFragment.displayedPaths.get(i)))&&StorageUtil.getFileName((String)folderFragment.displayedPaths.get(i)).equals("0")){
         folderViewHolder.nameView.setText(folderFragment.getActivity().getString(R.string.enternal_path));
     }else{
         folderViewHolder.nameView.setText(StorageUtil.getFileName((String)folderFragment.displayedPaths.get(i)));
     }
     // Tagged folders (new or grown since the snapshot) show the "new" mark.
     folderViewHolder.newIconView.setVisibility(XPlayerApp.getActiveTags().contains(folderFragment.displayedPaths.get(i)) ? View.VISIBLE : View.GONE);
     // This is a linear search of folderPaths. For a matching index j the count text is
     // vidieo_count filled with folderFiles[j].length; for example, 5 files fill in 5.
     for(int j = 0;j<folderFragment.folderPaths.length;j++){
    	 if(((String)folderFragment.displayedPaths.get(i)).equals(folderFragment.folderPaths[j])){
    		 folderViewHolder.countView.setText(folderFragment.getString(R.string.vidieo_count,new Integer[]{Integer.valueOf(folderFragment.folderFiles[j].length)}));
    	 }
     }
     return view;
  }
}
