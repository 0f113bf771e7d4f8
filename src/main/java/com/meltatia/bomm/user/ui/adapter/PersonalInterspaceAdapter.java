/*
 * Shows the current user's own released events as a dated timeline. isShow scans the whole list
 * once and records the positions where the calendar day changes, so only the first event of each
 * day shows the day and month labels. convert picks one of four image layouts by URL count and
 * fills in the spread-rate ring and the counts. Because showPosition is keyed by list position,
 * isShow has to run again whenever mDatas changes; the constructor calls it only once.
 */
package com.meltatia.bomm.user.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.meltatia.bomm.R;
import com.meltatia.bomm.common.adapter.CommonAdapter;
import com.meltatia.bomm.common.adapter.ViewHolder;
import com.meltatia.bomm.common.util.ImageCache;
import com.meltatia.bomm.common.util.ImageSize;
import com.meltatia.bomm.common.widgets.RoundProgressBar;
import com.meltatia.bomm.user.model.MonthDay;
import com.meltatia.bomm.user.model.PersonalReleaseEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PersonalInterspaceAdapter extends CommonAdapter<PersonalReleaseEvent> {
    
    private RoundProgressBar roundProgressBar;
    
    /**
     * Maps a list position to the month and day of the first event in each run of same-day events.
     */
    private HashMap<Integer, MonthDay> showPosition;
    /**
     * While isShow scans, these hold the date of the previous item.
     */
    private String year = "", month = "", day = "";
    
    public PersonalInterspaceAdapter(Context context, ArrayList<PersonalReleaseEvent> datas, int layoutId) {
        super(context, datas, layoutId);
        // showPosition must exist before any row is bound, because convert reads it without a null
        // check.
        isShow();
        System.out.println(showPosition);
    }
    
    //判断哪个应该显示日期
    public void isShow() {
        System.out.println("调用了===================");
        // A fresh map is built on each call, so positions from an earlier list do not survive.
        showPosition = new HashMap<Integer, MonthDay>();
        Date date = new Date();
        // SimpleDateFormat uses the device's default time zone, so day boundaries follow local
        // time.
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String[] strs = null;
        // 每次从第一项重新比较，第一项总显示日期
        year = month = day = "";
        for (int i = 0; i < mDatas.size(); i++) {
            // getCreateTime must be epoch milliseconds as a decimal string; anything else makes
            // parseLong throw NumberFormatException.
            date.setTime(Long.parseLong(mDatas.get(i).getCreateTime()));
            strs = sim.format(date).split("-");
            // Each item is compared only with the one just before it. Example: positions 0 and 1
            // on one day and position 2 on the next give keys 0 and 2. If the list is unsorted and
            // a day shows up again later, that position gets a label too.
            if (!strs[0].equals(year) || !strs[1].equals(month) || !strs[2].equals(day)) {
                showPosition.put(i, new MonthDay(strs[1], strs[2]));
            }
            // These are updated for every item, not just the labelled ones, so the next comparison
            // is always with the neighbour.
            year = strs[0];
            month = strs[1];
            day = strs[2];
        }
    }
    
    @Override
    public void convert(ViewHolder holder, PersonalReleaseEvent t) {
        // One URL, two and three each have their own layout. The default branch reads four URLs,
        // so it expects at least four.
        switch (t.getEventUrls().size()) {
        case 1:
            // Each branch sets all four containers, because a recycled row may still show another
            // layout.
            holder.setVisible(R.id.rl_list_item_release_four, false);
            holder.setVisible(R.id.rl_list_item_release_three, false);
            holder.setVisible(R.id.rl_list_item_release_two, false);
            holder.setVisible(R.id.rl_list_item_release_one, true);
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(0) + ImageSize.getReleaseOne(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_one_one), ImageCache.getDisplayImageOptions());
            break;
        case 2:
            holder.setVisible(R.id.rl_list_item_release_two, true);
            holder.setVisible(R.id.rl_list_item_release_four, false);
            holder.setVisible(R.id.rl_list_item_release_three, false);
            holder.setVisible(R.id.rl_list_item_release_one, false);
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(0) + ImageSize.getReleaseTwo(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_two_one), ImageCache.getDisplayImageOptions());
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(1) + ImageSize.getReleaseTwo(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_two_two), ImageCache.getDisplayImageOptions());
            break;
        case 3:
            holder.setVisible(R.id.rl_list_item_release_two, false);
            holder.setVisible(R.id.rl_list_item_release_four, false);
            holder.setVisible(R.id.rl_list_item_release_three, true);
            holder.setVisible(R.id.rl_list_item_release_one, false);
            // The first image of the three-image layout is requested with the two-image size
            // suffix, and the other two with the three-image suffix.
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(0) + ImageSize.getReleaseTwo(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_three_one), ImageCache.getDisplayImageOptions());
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(1) + ImageSize.getReleaseThree(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_three_two), ImageCache.getDisplayImageOptions());
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(2) + ImageSize.getReleaseThree(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_three_three), ImageCache.getDisplayImageOptions());
            break;
        default:
            holder.setVisible(R.id.rl_list_item_release_two, false);
            holder.setVisible(R.id.rl_list_item_release_four, true);
            holder.setVisible(R.id.rl_list_item_release_three, false);
            holder.setVisible(R.id.rl_list_item_release_one, false);
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(0) + ImageSize.getReleaseThree(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_four_one), ImageCache.getDisplayImageOptions());
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(1) + ImageSize.getReleaseThree(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_four_two), ImageCache.getDisplayImageOptions());
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(2) + ImageSize.getReleaseThree(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_four_three), ImageCache.getDisplayImageOptions());
            ImageCache.getImageLoader().displayImage(t.getEventUrls().get(3) + ImageSize.getReleaseThree(mContext), (ImageView) holder.getView(R.id.iv_item_release_image_four_four), ImageCache.getDisplayImageOptions());
            // The count is hidden first so that recycled rows reset. It is shown only for more
            // than four images; six URLs, for example, show 6 through the image_count format.
            holder.setVisible(R.id.tv_list_item_release_count, false);
            if (t.getEventUrls().size() > 4) {
                holder.setVisible(R.id.tv_list_item_release_count, true);
                holder.setText(R.id.tv_list_item_release_count, String.format(mContext.getResources().getString(R.string.image_count), t.getEventUrls().size()));
            }
            break;
        }
        //设置进度
        int progress = Integer.parseInt(t.getSpreadRate().substring(0, t.getSpreadRate().length() - 1));
        roundProgressBar = (RoundProgressBar) holder.getView(R.id.rpb_list_item_release_percent);
        roundProgressBar.setProgress(progress);
        // The label shows the raw string, suffix included, while the ring gets only the number.
        holder.setText(R.id.tv_list_item_release_spreading_rate, String.format(mContext.getResources().getString(R.string.spreading_rate_1), t.getSpreadRate()));
        holder.setText(R.id.tv_list_item_release_review_count, String.format(mContext.getResources().getString(R.string.review_count), t.getReviewCount()));
        holder.setText(R.id.tv_list_item_release_view_count, t.getViewCount());
        // The labels depend on the row's list position, so they match the map only while the
        // positions in mDatas are the ones isShow scanned.
        if (showPosition.containsKey(holder.getPosition())) {
            holder.setVisible(R.id.tv_list_item_release_day, true);
            holder.setVisible(R.id.tv_list_item_release_month, true);
            holder.setText(R.id.tv_list_item_release_day, showPosition.get(holder.getPosition()).getDay());
            String releaseMonth = showPosition.get(holder.getPosition()).getMonth();
            // Months "01" to "12" map to string resources. Any other value sets no text, so the
            // view keeps whatever it last showed.
            if (releaseMonth.equals("01")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.january));
            }else if (releaseMonth.equals("02")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.february));
            }else if (releaseMonth.equals("03")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.march));
            }else if (releaseMonth.equals("04")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.april));
            }else if (releaseMonth.equals("05")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.may));
            }else if (releaseMonth.equals("06")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.june));
            }else if (releaseMonth.equals("07")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.july));
            }else if (releaseMonth.equals("08")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.august));
            }else if (releaseMonth.equals("09")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.september));
            }else if (releaseMonth.equals("10")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.october));
            }else if (releaseMonth.equals("11")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.november));
            }else if (releaseMonth.equals("12")) {
                holder.setText(R.id.tv_list_item_release_month, mContext.getResources().getString(R.string.december));
            }
        }else {
            // Both labels are hidden for rows that are not the first of their day, so recycled
            // rows do not keep another row's date.
            holder.setVisible(R.id.tv_list_item_release_day, false);
            holder.setVisible(R.id.tv_list_item_release_month, false);
        }
    }

}
