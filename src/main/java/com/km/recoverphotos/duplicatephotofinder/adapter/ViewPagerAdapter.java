/*
 * Supplies one square cell per image path for a Gallery-style strip, inflating a fresh view on
 * every call. Each cell shows its image through Glide and gets a border when its position equals
 * selectedPosition. Its checkbox ticks add or remove its path in checkedItems, the list passed in
 * by the caller, so the caller sees the changes directly.
 */
package com.km.recoverphotos.duplicatephotofinder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.bumptech.glide.Glide;
import com.km.recoverphotos.R;

import java.io.File;
import java.util.List;

public class ViewPagerAdapter extends BaseAdapter
{
	Context context;
	List<String> paths = null;
	LayoutInflater inflater;
	/**
	 * -1 means no cell gets the border; setSelectedPosition takes effect on the next bind.
	 */
	int selectedPosition = -1;
	private List<String> checkedItems;

	public ViewPagerAdapter(Context context, List<String> paths, List<String> checkedItems) {
		super();
		this.context = context;
		this.paths = paths;
		this.checkedItems = checkedItems;
	}

	@Override
	public int getCount() {
		return paths.size();
	}
	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemView = inflater.inflate(R.layout.viewpager_item, null);

		ImageView image = (ImageView) itemView.findViewById(R.id.imageView);
		FrameLayout frameLayout = (FrameLayout)itemView.findViewById(R.id.frame_layout_image);
		final AppCompatCheckBox checkBoxSelection = (AppCompatCheckBox)itemView.findViewById(R.id.checkboxSelected);
		Uri uri = Uri.fromFile(new File(paths.get(position)));

		Glide.with(context).load(uri).centerCrop().into(image);

		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		frameLayout.setBackgroundResource(R.drawable.ic_transparent);

		checkBoxSelection.setTag(paths.get(position));
		// The box is ticked before the change listener is attached, so restoring the state does
		// not add the path to checkedItems a second time.
		if (checkedItems!=null && checkedItems.contains(paths.get(position)))
		{
			checkBoxSelection.setChecked(true);
		}
		if(selectedPosition==position){

			frameLayout.setBackgroundResource(R.drawable.ic_border);

		}
		checkBoxSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Uses the path stored in the tag, which is the path this cell was bound to.
				if (isChecked){
					checkedItems.add((String)compoundButton.getTag());
				}
				else{
					checkedItems.remove((String)compoundButton.getTag());
				}
			}
		});

		// Width and height both come from the same dimension, making each cell square.
		itemView.setLayoutParams(new Gallery.LayoutParams(context.getResources().
				getDimensionPixelOffset(R.dimen.viewpager_margin), context.getResources()
				.getDimensionPixelOffset(R.dimen.viewpager_margin)));
		
		return itemView;
	}

	public List<String> getCheckedItems() {
		return checkedItems;
	}

	public void setCheckedItems(List<String> checkedItems) {
		this.checkedItems = checkedItems;
	}
}
