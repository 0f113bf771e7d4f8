/*
 * Sizes each image cell of a row's inner grid as a square whose side depends on the screen width
 * and the number of URLs, then loads the URL into it through the shared ImageCache loader.
 */
package com.meltatia.bomm.user.ui.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.adapter.CommonAdapter;
import com.meltatia.bomm.common.adapter.ViewHolder;
import com.meltatia.bomm.common.util.ImageCache;
import com.meltatia.bomm.common.util.OtherUtils;

import java.util.ArrayList;

public class OthersInterspaceGridAdapter extends CommonAdapter<String> {

    /**
     * Field initializers run after super(), so mContext must already be set by the CommonAdapter
     * constructor for this call to work.
     */
    private int screenWidth = OtherUtils.getWidthInPx(mContext);
    private int mWidth;

    public OthersInterspaceGridAdapter(Context context, ArrayList<String> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, String t) {
        // Example with a 1080 px screen where 4 dp is 12 px: one image gives 1080, two give
        // (1080-12)/2 = 534, and three or more give (1080-12)/3 = 356. The integer division drops
        // any remainder.
        switch (mDatas.size()) {
        case 1:
            mWidth = screenWidth;
            break;
        case 2:
            mWidth = (screenWidth - OtherUtils.dip2px(mContext, 4)) / 2;
            break;
        default:
            mWidth = (screenWidth - OtherUtils.dip2px(mContext, 4)) / 3;
            break;
        }
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(mWidth, mWidth);
        holder.getConvertView().setLayoutParams(lp);
        ImageCache.getImageLoader().displayImage(t, (ImageView) holder.getView(R.id.niv_grid_item_iamge), ImageCache.getDisplayImageOptions());
    }
}
