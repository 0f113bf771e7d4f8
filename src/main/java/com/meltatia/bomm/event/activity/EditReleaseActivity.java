/*
 * Lets the user review the photos chosen in PhotoPickerActivity and give each one a caption before
 * publishing. init copies the static mSelectList paths and release captions into Release objects
 * shown in a grid. Tapping a cell shows that image and its caption in the large preview. Caption
 * edits are written back both to the current Release and to PhotoPickerActivity.release at
 * mPosition. Publishing hands the list to MainActivity, sets IsHint.release and closes this screen
 * and the picker, unless UploadUtil.isRelease shows an earlier upload still running.
 */
package com.meltatia.bomm.event.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.PhotoPickerActivity;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.common.util.UploadUtil;
import com.meltatia.bomm.event.adapter.SelectedImageGridAdapter;
import com.meltatia.bomm.event.pojo.Release;

import java.util.ArrayList;

public class EditReleaseActivity extends BaseActivity {
    @ViewInject(R.id.pll_page)
    private PercentRelativeLayout page;
    @ViewInject(R.id.gv_edit_release_image)
    private GridView gridView;
    @ViewInject(R.id.iv_edit_release_image)
    private ImageView image;
    @ViewInject(R.id.et_edit_release_describe)
    private EditText describe;
    private BitmapUtils bitmapUtils;
    private SelectedImageGridAdapter adapter;
    //所有包含图片信息的对象
    public ArrayList<Release> releases = new ArrayList<>();
    //图片在所有图片中的位置
    private int mPosition = 0;

    /**
     * A tap on the page background hides the delete badges.
     */
    @OnClick(R.id.pll_page)
    public void pageClick(View view) {
        adapter.setIsShowDelete(false);
    }


    @OnItemClick(R.id.gv_edit_release_image)
    public void onGridViewItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the cell just past the last image closes only this screen and leaves
        // PhotoPickerActivity open, unless nine images are selected. For example, with 3 images,
        // position 3 closes the screen and positions 0 to 2 load that image.
        if (position == releases.size() && position != 9) {
            appManager.finishActivity(EditReleaseActivity.class);
        } else {
            //加载选中的image
            mPosition = position;
            // mPosition is set before setText because setText fires the TextWatcher, which writes
            // the shown text into releases.get(mPosition). Setting it afterwards would copy this
            // caption onto the previously selected image.
            Release release = releases.get(position);
            bitmapUtils.display(image, release.getPath());
            describe.setText(release.getRelease());
        }
    }

    @OnItemLongClick(R.id.gv_edit_release_image)
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press on an image cell, not the cell past the end, turns on the delete badges.
        if (position != releases.size() && position != 9) {
            adapter.setIsShowDelete(true);
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before ViewUtils.inject, which needs the content view it sets. Inside it,
        // requestWindowFeature must also come before setContentView.
        initTitleBar();
        try {
            ViewUtils.inject(this);
        } catch (Exception e) {
        }
        // 获取BitmapUtils实例
        bitmapUtils = new BitmapUtils(this);
        //根据文字改变监听图片所对应的文字
        describe.addTextChangedListener(textWatcher);
        //加载已选中的图片信息
        init();
        if (releases.size() > 0) {
            //加载第一个image
            Release release = releases.get(0);
            bitmapUtils.display(image, release.getPath());
            describe.setText(release.getRelease());
        }
    }

    private void initTitleBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_edit_release);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.release_titlebar);
        RelativeLayout cancleRelease = (RelativeLayout) findViewById(R.id.rl_cancle);
        cancleRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleRelease();
            }
        });
        RelativeLayout release = (RelativeLayout) findViewById(R.id.rl_release);
        release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the static upload flag is set, publishing is refused and this screen stays
                // open.
                if (UploadUtil.isRelease){
                    ToastUtils.show(EditReleaseActivity.this, "上次发布还未完成");
                }else{
                    IsHint.release = true;
                    // MainActivity receives this same list object, not a copy.
                    MainActivity.releases = releases;
                    destroyActivity();
                }
            }
        });
    }

    //将输入的文字保存到当前图片
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The guard matters when updateAdapter empties the list and calls setText(""): without
            // it, get(mPosition) would throw on the empty list.
            if (releases.size() != 0) {
                releases.get(mPosition).setRelease(s.toString());
                // This keeps the picker's caption list in step, because init rebuilds captions
                // from it each time this screen opens.
                PhotoPickerActivity.release.set(mPosition, s.toString());
            }
        }
    };

    //加载已选中的图片信息
    private void init() {
        // PhotoPickerActivity.release must hold at least as many entries as mSelectList, since
        // both are read at index i.
        for (int i = 0; i < PhotoPickerActivity.mSelectList.size(); i++) {
            Release release = new Release();
            release.setChecked(false);
            release.setPath(PhotoPickerActivity.mSelectList.get(i));
            release.setRelease(PhotoPickerActivity.release.get(i));
            releases.add(release);
        }
        adapter = new SelectedImageGridAdapter(this, releases, this);
        gridView.setAdapter(adapter);
    }

    //更新图片适配器
    public void updateAdapter() {
        // Called after the list changes. The preview resets to image 0, with mPosition set before
        // setText for the same reason as in the item click.
        adapter.notifyDataSetInvalidated();
        if (releases.size() != 0) {
            //加载第一个image
            mPosition = 0;
            Release release = releases.get(mPosition);
            bitmapUtils.display(image, release.getPath());
            describe.setText(release.getRelease());
        } else {
            // With no images left, the preview and caption are cleared. The empty setText reaches
            // the TextWatcher, where the size guard stops it.
            bitmapUtils.display(image, null);
            describe.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it asks for confirmation first.
        cancleRelease();
    }

    //取消发布
    private void cancleRelease() {
        // Confirming closes this screen and the picker. Cancelling only dismisses the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.cancle_release_message)
                .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        destroyActivity();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    //销毁本页面
    public void destroyActivity() {
        // Both screens are closed, so the user leaves the whole selection flow.
        appManager.finishActivity(EditReleaseActivity.class);
        appManager.finishActivity(PhotoPickerActivity.class);
    }
}
