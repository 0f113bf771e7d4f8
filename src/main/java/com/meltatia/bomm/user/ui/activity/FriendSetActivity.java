/*
 * Settings screen for another user, started with that user's id, nickname and relation type in its
 * extras. The relation type decides whether the add-friend row or the delete-friend button is
 * shown. Adding to the blacklist and deleting a friend each go through a confirm dialog, then a
 * network request whose reply comes back to the shared handler. Adding a friend and reporting just
 * open other screens with the user id. On resume, a shared static flag turns into a one-time
 * report-success toast.
 */
package com.meltatia.bomm.user.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.meltatia.bomm.R;
import com.meltatia.bomm.common.activity.BaseActivity;
import com.meltatia.bomm.common.activity.CustomTitleBar;
import com.meltatia.bomm.common.http.IsHint;
import com.meltatia.bomm.common.http.NetworkRequest;
import com.meltatia.bomm.common.util.ToastUtils;
import com.meltatia.bomm.event.activity.ReportListActivity;

/**
 * 好友设置界面
 */
public class FriendSetActivity  extends BaseActivity{

    /**
     * Relation code from the extras; only "S" and "F" change which views are shown.
     */
    private String relationType;

    private String nickName;

    /**
     * Id of the user being managed; every action here passes it on, and it stays null if the
     * extras lack it.
     */
    private String uId;

    // 添加好友
    @ViewInject(R.id.re_ufs_add_friend)
    private RelativeLayout addFriend;
    @OnClick(R.id.re_ufs_add_friend)
    public void addFriend(View view){
        // Only the user id goes to the apply screen, under the key "uId".
        Intent intent=new Intent(FriendSetActivity.this,FriendApplyActivity.class);//申请好友界面
        intent.putExtra("uId",uId);
        startActivity(intent);
    }

    // 添加黑名单
    @ViewInject(R.id.re_ufs_add_blacklist)
    private RelativeLayout addBlacklist;
    @OnClick(R.id.re_ufs_add_blacklist)
    public void addBlacklist(View view){
        // The request goes out only from the positive button; the negative button's listener is
        // empty, so cancelling just closes the dialog.
        new AlertDialog.Builder(FriendSetActivity.this)
                .setTitle(R.string.add_blacklist_title) //设置提示框的标题
                .setMessage(R.string.add_blacklist_message) //设置提示框的内容
                .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() { //设置确定按钮，并为这个按钮添加一个监听器
                    public void onClick(DialogInterface dialog, int which) {
                        //执行添加黑名单操作
                        NetworkRequest.addBlacklist(handler,uId,FriendSetActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //执行取消操作
            }
        }).show();

    }

    // 举报博主
    @ViewInject(R.id.re_ufs_report)
    private RelativeLayout report;
    @OnClick(R.id.re_ufs_report)
    public void report(View view){
        Intent intent=new Intent(FriendSetActivity.this,ReportListActivity.class);//举报列表界面
        // The report type is fixed to "user" and sent along with the target's id.
        intent.putExtra("reportType","user");
        intent.putExtra("uId",uId);
        startActivity(intent);
    }

    // 删除好友
    @ViewInject(R.id.btn_fs_delete_friend)
    private Button deleteFriend;
    @OnClick(R.id.btn_fs_delete_friend)
    public void deleteFriend(View view){

        // Follows the same confirm pattern as the blacklist dialog; the reply to the delete
        // request is handled under 1040.
        new AlertDialog.Builder(FriendSetActivity.this)
                .setTitle(R.string.delete_friend_title) //设置提示框的标题
                .setMessage(R.string.delete_friend_message) //设置提示框的内容
                .setPositiveButton(R.string.affirm, new DialogInterface.OnClickListener() { //设置确定按钮，并为这个按钮添加一个监听器
                    public void onClick(DialogInterface dialog, int which) {
                        //执行删除好友操作
                        NetworkRequest.deleteFriend(handler,uId,FriendSetActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //执行取消操作
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is used directly, so this screen must be started with extras. The nickname
        // is read first because the title bar call takes it.
        nickName=getIntent().getExtras().getString("nickName");
        CustomTitleBar.getTitleBar(this, R.layout.activity_friend_set,nickName);
        // Injection runs after the title bar call, which is given the layout whose ids the
        // @ViewInject fields refer to.
        ViewUtils.inject(this);
        uId=getIntent().getExtras().getString("uId");
        relationType=getIntent().getExtras().getString("relationType");
        // Both views keep their layout visibility unless the code matches: "F" (friend) shows
        // delete and "S" shows add. Any other value, including null, changes neither.
        if("S".equals(relationType)){
            addFriend.setVisibility(View.VISIBLE);
        }else if("F".equals(relationType)){ // F:朋友
            deleteFriend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 1038 is the add-blacklist reply and 1040 the delete-friend reply. For both, an empty body
     * shows nothing; for 1040, neither does a not-logged-in one.
     */
    Handler handler=new Handler(){
        public void handleMessage( android.os.Message msg) {
            switch (msg.what){
                // 添加博主为黑名单
                case 1038:
                    // msg.obj.toString() is called before the empty check, so the reply object
                    // must be non-null.
                    if (!TextUtils.isEmpty(msg.obj.toString())) {
                        // A not-logged-in reply is only printed to the console; the user sees no
                        // toast.
                        if(msg.obj.toString().contains("USER_NOT_LOGIN")){ // 用户没登录
                            System.out.println("用户没登录");
                        }else if(msg.obj.toString().contains("BLACK_ALREADY_EXIST")){ // 黑名单已存在
                            // An existing entry shows the same success text as a new one, so both
                            // outcomes look alike to the user.
                            ToastUtils.show(FriendSetActivity.this,getResources().getString(R.string.add_blacklist_success));
                        }else{ // 添加成功
                            ToastUtils.show(FriendSetActivity.this,getResources().getString(R.string.add_blacklist_success));
                        }

                    }
                    break;
                // 删除好友
                case 1040:
                    // Any non-empty reply without the not-logged-in marker counts as success and
                    // shows a fixed text.
                    if (!TextUtils.isEmpty(msg.obj.toString()) && !msg.obj.toString().contains("USER_NOT_LOGIN")) {
                        ToastUtils.show(FriendSetActivity.this,"删除成功");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // IsHint.reportUser is a static flag shared across screens. It is cleared before the
        // toast, so the message appears once each time the flag is set.
        if(IsHint.reportUser){
            IsHint.reportUser=false;
            ToastUtils.show(this, R.string.report_success);
        }
    }
}
