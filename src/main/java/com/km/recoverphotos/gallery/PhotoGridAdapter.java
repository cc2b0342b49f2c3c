/*
 * Backs a grid of photo thumbnails in which a photo can be ticked or opened in a preview. The
 * adapter is the click listener for three views in each cell. Each view carries its Photo as a
 * tag, so a click acts on that photo. A tick flips the photo's selection, passes the new selected
 * count to the hosting ScanActivity, and redraws the grid. A click on the touch area opens a
 * PreviewDialog. Selection lives in the shared Photo objects, not in the views.
 */
package com.km.recoverphotos.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.km.recoverphotos.PreviewDialog;
import com.km.recoverphotos.R;
import com.km.recoverphotos.ScanActivity;

import java.util.ArrayList;

/**
 * The activity passed in must be a ScanActivity, because onClick casts it to one to report
 * selection counts.
 */
public class PhotoGridAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<Photo> photos;

    public PhotoGridAdapter(Activity activity, ArrayList<Photo> photoList) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        photos = photoList;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A null view means no cell is being recycled. Only then are the child views looked up and
        // listeners attached, and the holder is stored as the view's tag for reuse.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_row, null);

            holder = new ViewHolder();
            holder.thumbnail = ((ImageView) view
                    .findViewById(R.id.image));
            holder.touchArea = ((ImageView) view
                    .findViewById(R.id.imagefortouch));

            holder.touchArea.setOnClickListener(this);

            holder.noneCheck = ((ImageView) view
                    .findViewById(R.id.image_none));
            holder.noneCheck.setOnClickListener(this);

            holder.selectedCheck = ((ImageView) view
                    .findViewById(R.id.image_selected));
            holder.selectedCheck.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Photo photo = photos.get(i);

        // clickable views carry their photo as tag
        holder.touchArea.setTag(photo);

        holder.noneCheck.setTag(photo);

        holder.selectedCheck.setTag(photo);

        // The check overlay's visibility is reset on every bind. A recycled cell would otherwise
        // keep the previous photo's tick.
        if (photo.getSelected())
            holder.selectedCheck.setVisibility(View.VISIBLE);
        else
            holder.selectedCheck.setVisibility(View.INVISIBLE);


        // Glide is called on every bind, including for recycled cells, so the thumbnail always
        // matches the current photo.
        Glide.with(activity).load(photo.getPath()).centerCrop()
                .into(holder.thumbnail);

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Both check views act the same way, so a tap on the empty or the ticked mark flips
            // the photo's selection.
            case R.id.image_none:
                Photo photo = (Photo) view.getTag();

                if (photo.getSelected())
                    photo.setSelected(false);
                else
                    photo.setSelected(true);

                ((ScanActivity) activity).updateRecoverButton(getSelectedPhotos().size());
                // Redrawing runs getView again, which shows or hides each selected check from the
                // updated flags.
                notifyDataSetChanged();

                break;

            case R.id.image_selected:
                Photo photo2 = (Photo) view.getTag();
                if (photo2.getSelected())
                    photo2.setSelected(false);
                else
                    photo2.setSelected(true);

                ((ScanActivity) activity).updateRecoverButton(getSelectedPhotos().size());
                notifyDataSetChanged();
                break;

            case R.id.imagefortouch:
                showPreview((Photo) view.getTag());
                break;
            default:
                break;
        }

    }

    /**
     * Opens a full-width, content-height preview for the tapped photo.
     */
    private void showPreview(Photo photo) {
        PreviewDialog previewDialog = new PreviewDialog(activity, photo);

        Window window = previewDialog.getWindow();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(window.getAttributes());

        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // requestWindowFeature must come before the dialog's content is set, which PreviewDialog
        // does in onCreate during show().
        previewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        previewDialog.setCancelable(true);
        previewDialog.show();
        // The width and height copied into wlp are applied to the dialog's window after it is
        // shown.
        window.setAttributes(wlp);
    }

    /**
     * Builds a new list on each call, in grid order, and returns an empty list when photos is
     * null.
     */
    public ArrayList<Photo> getSelectedPhotos() {

        ArrayList<Photo> selectedPhotos = new ArrayList<>();

        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getSelected())
                    selectedPhotos.add(photos.get(i));
            }
        }
        return selectedPhotos;
    }

    /**
     * Only the flags change here; notifyDataSetChanged is not called, so the ticks on screen stay
     * until the grid is redrawn.
     */
    public void clearSelection() {
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).getSelected())
                    photos.get(i).setSelected(false);
            }
        }
    }

    @Override
    public Object getItem(int i) {
        return photos.get(i);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return i;
    }

    /**
     * Caches a cell's child views so that recycled cells skip findViewById.
     */
    private static class ViewHolder {
        public ImageView thumbnail;
        public ImageView touchArea;
        public ImageView noneCheck;
        public ImageView selectedCheck;
    }
}
