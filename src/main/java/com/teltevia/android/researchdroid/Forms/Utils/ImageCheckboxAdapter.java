/*
 * Shows a list of image options and tracks which option values are chosen, in a map keyed and
 * valued by the same string. When displayType equals IMAGE_CHECKBOX, images come from app assets
 * with separate selected and default files; otherwise they are loaded from URLs with Glide and
 * dimmed or swapped to show state. Taps update the map, redraw every row and notify the listener,
 * and getSelectedItems hands the map to callers.
 */
package com.teltevia.android.researchdroid.Forms.Utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltevia.android.researchdroid.Forms.interfaces.OnValueChangeListener;
import com.teltevia.android.researchdroid.Forms.widget.ImageCheckboxItemView;
import com.teltevia.android.researchdroid.R;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageCheckboxAdapter extends RecyclerView.Adapter<ImageCheckboxAdapter.MyViewHolder> {

    List<String> defaultValueList = new ArrayList<>();
    OnValueChangeListener mOnValueChangeListener;
    /**
     * True when the map holds at least one value; while false every row is drawn unselected
     * without consulting the map.
     */
    private Boolean valueSelected = false;
    private List<ImageCheckboxItemView> mImageItemList;
    private HashMap<String, String> selectedItems = new HashMap<>();
    public Context context;
    private String displayType;
    private Boolean isMulti;

    /**
     * isMulti chooses toggle behaviour for taps; a null or empty default list leaves nothing
     * selected.
     */
    public ImageCheckboxAdapter(List<ImageCheckboxItemView> mImageItemList, Context context, List<String> defaultValueList, Boolean isMulti, String displayType, OnValueChangeListener mOnValueChangeListener) {
        this.context = context;
        this.mOnValueChangeListener = mOnValueChangeListener;
        this.defaultValueList = defaultValueList;
        this.mImageItemList = mImageItemList;
        this.displayType = displayType;
        this.isMulti = isMulti;
        if (defaultValueList != null && !defaultValueList.isEmpty()) {
            updateSelectedItems();
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_checkbox_item_layout, parent, false);
        MyViewHolder mViewHolder = new MyViewHolder(mView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ImageCheckboxItemView mImageUrl = mImageItemList.get(position);

        // Three looks: selected uses the selected asset or the URL image at full opacity;
        // unselected uses the default asset, the separate unselected URL at full opacity, or the
        // main URL at half opacity when no unselected URL is given.
        if (valueSelected) {
            if (selectedItems.containsKey(mImageUrl.getItemValue())) {
                if (displayType.equals(FormConstants.IMAGE_CHECKBOX)) {
                    Drawable drawable = getImageFromAsset(mImageUrl.getSelImageId());
                    holder.image.setImageDrawable((drawable));
                } else {
                    context.getResources().getDrawable(R.drawable.highlight);
                    setUpGlide(context,mImageUrl.getImageURL(),holder.image,1f);
                }
            } else {
                if (displayType.equals(FormConstants.IMAGE_CHECKBOX)) {
                    Drawable drawable = getImageFromAsset(mImageUrl.getDefaultImageId());
                    holder.image.setImageDrawable(drawable);
                } else {
                    // An empty unselected URL means the main image is reused and dimmed to alpha
                    // 0.5.
                    if(mImageUrl.getUnSelImageURL().equals("")){
                        setUpGlide(context,mImageUrl.getImageURL(),holder.image,.5f);
                    }else{
                        setUpGlide(context,mImageUrl.getUnSelImageURL(),holder.image,1f);
                    }
                }
            }
        } else {

            // With nothing chosen every row takes the unselected look, matching the unselected
            // branch above.
            if (displayType.equals(FormConstants.IMAGE_CHECKBOX)) {

                Drawable drawable = getImageFromAsset(mImageUrl.getDefaultImageId());
                holder.image.setImageDrawable(drawable);
            } else {
                if(mImageUrl.getUnSelImageURL().equals("")){
                    setUpGlide(context,mImageUrl.getImageURL(),holder.image,.5f);
                }else{
                    setUpGlide(context,mImageUrl.getUnSelImageURL(),holder.image,1f);
                }

            }
        }

    }

    /**
     * Alpha is applied to the ImageView, so every URL-mode bind passes an explicit value (1 or
     * 0.5) to replace the level a recycled view carried.
     */
    public void setUpGlide(Context context, String url, ImageView imageView,Float t) {

        Glide.with(context)
                .load(url)
                .into(imageView);
        imageView.setAlpha(t);
    }


    @Override
    public int getItemCount() {
        return mImageItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;

        public MyViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.checkbox_item_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Multi mode toggles one value: with {a} chosen, tapping a gives {} and
                    // tapping b gives {a, b}.
                    if (isMulti) {
                        if (selectedItems.containsKey(mImageItemList.get(position).getItemValue())) {
                            selectedItems.remove(mImageItemList.get(position).getItemValue());
                        } else {
                            selectedItems.put(mImageItemList.get(position).getItemValue(), mImageItemList.get(position).getItemValue());
                        }
                    } else {
                        // Single mode: tapping the chosen item clears the selection and tapping
                        // another replaces it, so after a tap at most one value is held.
                        if (selectedItems.containsKey(mImageItemList.get(position).getItemValue())) {
                            selectedItems.clear();
                        } else {
                            selectedItems.clear();
                            selectedItems.put(mImageItemList.get(position).getItemValue(), mImageItemList.get(position).getItemValue());
                        }

                    }
                    // Derived from the map so that deselecting the last item returns all rows to
                    // the unselected look.
                    if (selectedItems.isEmpty()) {
                        valueSelected = false;
                    } else {
                        valueSelected = true;
                    }

                    // Every row is redrawn because a tap in single mode also changes the row that
                    // was chosen before; the listener then always receives true.
                    notifyDataSetChanged();
                    mOnValueChangeListener.OnChange(true);

                }
            });


        }
    }

    /**
     * Returns the live map, not a copy, so the caller sees later taps.
     */
    public HashMap<String, String> getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * Adds each default without clearing; in single mode several defaults can therefore be
     * preselected at once.
     */
    public void updateSelectedItems() {
        for (int i = 0; i < defaultValueList.size(); i++) {
            selectedItems.put(defaultValueList.get(i), defaultValueList.get(i));
            valueSelected = true;
        }
    }

    /**
     * Reads an asset as a drawable scaled from 240 dpi; returns null if the file cannot be opened
     * or read, and closes the stream whenever it was opened.
     */
    public Drawable getImageFromAsset(String resourcesUrl) {
        InputStream inputStream = null;
        Drawable image = null;
        try {
            inputStream = context.getAssets().open(resourcesUrl);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = 240;
            image = Drawable.createFromResourceStream(context.getResources(), null, inputStream, null, options);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;

    }

    /**
     * Looks a drawable up by name through getIdentifier; a name with no matching drawable yields
     * id 0, which getDrawable rejects with Resources.NotFoundException.
     */
    public Drawable getImageFromDrawable(String imageName) {


        String uri = "@drawable/" + imageName;
        int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
        Drawable res = context.getResources().getDrawable(imageResource);
        return res;

    }
}
