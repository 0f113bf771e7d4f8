/*
 * Lays out the events the user has joined as square grid cells, each showing the event's first
 * image at a size chosen by ImageSize, with a label giving the event's total image count.
 */
package com.meltatia.bomm.user.ui.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.adapter.CommonAdapter;
import com.meltatia.bomm.common.adapter.ViewHolder;
import com.meltatia.bomm.common.util.ImageCache;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.util.OtherUtils;
import com.meltatia.bomm.user.model.ParticipationEvent;

import java.util.ArrayList;

/**
 * 作用：我的参与的Adapter
 */
public class ParticipationAdapter extends CommonAdapter<ParticipationEvent> {

    private int mWidth;

    public ParticipationAdapter(Context context, ArrayList<ParticipationEvent> datas, int layoutId) {
        super(context, datas, layoutId);
        
        //计算宽度
        int screenWidth = OtherUtils.getWidthInPx(mContext);
        // The side length is computed once, because the screen width does not change between rows.
        // Example: at 1080 px where 4 dp is 8 px and 8 dp is 16 px, the side is (1080-8)/2 - 16 =
        // 520.
        mWidth = (screenWidth - OtherUtils.dip2px(mContext, 4)) / 2 - OtherUtils.dip2px(context, 8);
    }
    
    @Override
    public void convert(ViewHolder holder, ParticipationEvent t) {
        
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWidth, mWidth);
        holder.getConvertView().setLayoutParams(lp);
        // Only the first URL is shown, so every event needs at least one URL. The ImageSize suffix
        // is added to the URL to request a smaller image.
        ImageCache.getImageLoader().displayImage(t.getEventUrls().get(0) + ImageSize.getComment(mContext), (ImageView) holder.getView(R.id.niv_item_grid_comment_image), ImageCache.getDisplayImageOptions());
        holder.setText(R.id.tv_item_grid_commnet_count, String.format(mContext.getResources().getString(R.string.image_count), t.getEventUrls().size()));
    }

}
