/*
 * Shows a grid of the images chosen for a release, followed by an "add" tile while fewer than 9
 * are chosen. It reads the image list from the activity's releases field on every call. Delete
 * mode, switched by setIsShowDelete, shows each image's delete button and plays a shake animation.
 * A delete removes the image from releases and from PhotoPickerActivity.mSelectList, then shifts
 * the captions in PhotoPickerActivity.release so they stay aligned. Deleting the only remaining
 * image asks for confirmation and then destroys the activity.
 */
package com.meltatia.bomm.event.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.PhotoPickerActivity;
import com.meltatia.bomm.common.util.ImageLoader;
import com.meltatia.bomm.common.util.OtherUtils;
import com.meltatia.bomm.event.activity.EditReleaseActivity;
import com.meltatia.bomm.event.pojo.Release;

import java.util.ArrayList;

public class SelectedImageGridAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private EditReleaseActivity activity;
    private boolean isShowDelete = false;//是否显示删除按钮 
    private int mWidth;
    private String tempPath;
    public SelectedImageGridAdapter(Context context, ArrayList<Release> mDatas, EditReleaseActivity activity) {
    	this.activity = activity;
        this.context = context;
        // Tile side is the screen width minus 4dp and 60dp, split into 5. On a 1080px screen where
        // those margins are 12px and 180px, it is 888/5 = 177px by integer division.
        int width= OtherUtils.getWidthInPx(context)- OtherUtils.dip2px(context, 4)-OtherUtils.dip2px(context, 60);
        mWidth=width/5;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
    	// One extra cell holds the add tile. For example, 3 images give 4 cells, while 9 images
    	// give exactly 9 cells and no add tile.
    	return activity.releases.size()!=9 ? activity.releases.size()+1 : 9;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_published_grida, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.item_grida_image);
            holder.delImage=(ImageView) convertView.findViewById(R.id.iv_delimg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         
        // Applied on every bind so reused views stay square at the computed size.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWidth, mWidth);
        convertView.setLayoutParams(lp);
        // The cell just past the last image is the add tile.
        if (position ==  activity.releases.size()) {
            holder.image.setImageBitmap(BitmapFactory.decodeResource(
                    activity.getResources(), R.drawable.icon_addpic_unfocused));
            //图片达到9张时:隐藏+按钮;
            if(position == 9){  
                holder.image.setVisibility(View.GONE);  
            }  
        } else {
        	ImageLoader.getInstance().display(activity.releases.get(position).getPath(), holder.image, mWidth, mWidth);
        }
        //判断是否显示删除按钮 
        if(isShowDelete&&position!= activity.releases.size()){
            holder.delImage.setVisibility(View.VISIBLE);
            //添加删除图片的动画  
            Animation shake = AnimationUtils.loadAnimation(context, R.anim.anim);  
            shake.reset();
            // Keeps the animation's final transform on the view after the shake ends.
            shake.setFillAfter(true);
            convertView.startAnimation(shake); 
        }else{ 
            holder.delImage.setVisibility(View.GONE);
            // A reused view may still be shaking from delete mode, so its animation is cleared
            // here.
            convertView.clearAnimation();  //清除删除图片的动画  
        } 
        //为删除图片填加删除事件入口 
        holder.delImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The path is read before removal because mSelectList is updated by path, not by
            	// position.
            	tempPath = activity.releases.get(position).getPath();
            	//判断是否只剩最后一张
            	if(PhotoPickerActivity.mSelectList.size()==1){
            		new AlertDialog.Builder(context)
                    .setMessage(R.string.cancle_release_message)
                    .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            //删除该图片
            				activity.releases.remove(position);
            				PhotoPickerActivity.mSelectList.remove(tempPath);
            				activity.updateAdapter();
            				// The captions after the removed photo move up a slot, and a blank slot
            				// goes to the end, so the captions stay with their photos.
            				PhotoPickerActivity.release.remove(position);
            				PhotoPickerActivity.release.add("");
            				//销毁activity
            				activity.destroyActivity();
            			}
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                    }
                    }).show();
            	}else{
                   //正常执行删除操作          
                    activity.releases.remove(position);
                    PhotoPickerActivity.mSelectList.remove(tempPath);
                    activity.updateAdapter();//adapter中更新图片列表  
                    // Captions shift up to keep each caption with its photo. For example, captions
                    // [a, b, c] with position 1 deleted become [a, c, ""].
                    PhotoPickerActivity.release.remove(position);
                    PhotoPickerActivity.release.add("");
            	}
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        View background;
        ImageView delImage;//删除按钮 
    }
    /**
     * notifyDataSetChanged rebinds every tile so delete buttons and animations match the new mode.
     */
    public void setIsShowDelete(boolean isShow){  
        isShowDelete = isShow;  
        notifyDataSetChanged();  
    }
    /**
     * 判断是否处于删除状态
     */
    public boolean getShowDelete(){
    	return isShowDelete;
    }
}
